/*
 * Hosts the Cordova WebView that shows either the hall page or a game page. It passes activity
 * lifecycle, back key, activity result and permission callbacks on to the GameManager, ExcPlug and
 * HelperInterface helpers. onCreate stores the activity in the static instance, starts the helpers
 * in initSdk and asks GameManager to load the hall. createViews puts the WebView straight into the
 * content view in the hall. Elsewhere it places the WebView inside an inflated frame with back,
 * more-game and no-ads buttons. The static splash and toast helpers all go through instance, so
 * they need a live activity between onCreate and onDestroy.
 */
package com.example.hello;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.cymcdv.gamesupport.AdManager;
import com.ey.sdk.cymcdv.gamesupport.GameManager;
import com.ey.sdk.cymcdv.gamesupport.LocalManager;
import com.ey.sdk.cymcdv.gamesupport.ProductManager;
import com.ey.sdk.cymcdv.gamesupport.RemoteManager;
import com.ey.sdk.cymcdv.gamesupport.ReportManager;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;
import com.dalrevex.sdk.cymcdv.helper.HelperListener;

import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity
{
	/**
	 * Static handle used by hideSplash, showToast and showSplash; set at the start of onCreate and
	 * cleared in onDestroy.
	 */
	public static MainActivity instance;
	private WebView webView;
	/**
	 * The splash currently on screen; hideSplash clears it once its fade ends, unless showSplash
	 * has stored a newer one in the meantime.
	 */
	private static ImageView splashView;
	
	/**
	 * Last toast made by showToast, kept so it can be cancelled and at most one of these toasts is
	 * on screen at a time.
	 */
	static Toast toast;
	
	public boolean ready = true;
	/**
	 * The launch URL from config.xml, which GameManager loads for the hall.
	 */
	public String hallUrl;
	
	/**
	 * Wipes the WebView's cache, including disk files since the flag is true, plus back history
	 * and form data; does nothing once destroyWebView has set webView to null.
	 */
	private void clearWebCache()
	{
		if(webView != null)
		{
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
		}
	}
	
	/***隐藏开屏********/
	public static void hideSplash()
	{
		// Each call reports GameManager.showPendingInterstitial once: after the 500 ms fade ends, or
		// immediately when there is no splash.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (splashView != null)
				{
					// Captured so the end listener hides the view this animation ran on, even if
					// showSplash has since stored a new splashView.
					final ImageView fading = splashView;
					ObjectAnimator anim = ObjectAnimator.ofFloat(splashView, "alpha", 1f, 0f);
					anim.setDuration(500);
					anim.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							fading.setVisibility(View.GONE);
							GameManager.showPendingInterstitial();
							// Clears the field only if no newer splash replaced it, so a later
							// splash is left for its own hide call.
							if (splashView == fading) splashView = null;
						}
					});
					anim.start();
				}
				else {
					GameManager.showPendingInterstitial();
				}
			}
		});		
	}
	
	/**
	 * Runs during onCreate, before GameManager is asked to load the hall, and starts the helpers
	 * in this fixed order.
	 */
	private void initSdk()
	{
		ExcPlug.getInstance().init();
		LocalManager.initLocalData();
		//联盟Helper初始化
		HelperInterface.init(this,new HelperListener() {
			@Override
			public void callToCordova(String name, String data) {
				// Helper callbacks are forwarded by name and data to ExcPlug.sendCallback, which
				// links HelperInterface to the Cordova side.
				ExcPlug.getInstance().sendCallback(name, data);
			}
		});

		GameManager.init();
		
		RemoteManager.initRemoteManager();
		
		//商品初始化
		ProductManager.requestProducts();
		//广告初始化
		AdManager.init();
	}

	//调用系统分享来分享文本
	public void shareText(String shareText)
	{
		Log.d(TAG,"shareTextAndImage:"+shareText);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The shared text is followed by a newline and a store link built from this app's package
		// name, so "hi" becomes two lines with the link on the second.
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText+"\n"+"https://play.google.com/store/apps/details?id="+this.getPackageName());
		try{
			startActivity(Intent.createChooser(shareIntent,"How would you like to share?"));
			JSONObject udMap = new JSONObject();
			udMap.put("scene", "hall");
			udMap.put("ue_action", "share");
			// Reached only if the chooser started and the JSON was built without throwing;
			// otherwise the failure goes to ReportManager instead of a share event.
			HelperInterface.reportEvent("ue",udMap.toString());
		}catch (Exception e){
			Log.e(TAG,"shareTextAndImage"+e);
			ReportManager.reportError(TAG,"shareTextAndImage",e.toString());
		}
	}
	
	/******系统方法******/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    
		Log.d(TAG, "dispatchKeyEvent: "+event.getKeyCode()+"  action:"+event.getAction());
	    // In the hall, back shows the exit panel or exits; anywhere else it returns to the hall.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	        //对返回键进行操作
			if(GameManager.isHallScene()){
				if(GameManager.keyBackPanelEnabled){
					ExcPlug.getInstance().showKeyBackPanel();
				}else{
					exitGame();
				}
			}
			else
			{
				GameManager.loadHallUrl("back_home_keyBack");
			}
	        // Returning false without calling super keeps the back press from the default Activity
	        // handling; the matching ACTION_UP still goes to super below.
	        return false;
	    }
	    //由于Activity中的dispatchKeyEvent()回调方法优先于此方法执行,在Activity.dispatchKeyEvent()方法中判断了
	    // 事件类型是否是按键事件,是的话调用Activity.onKeyDown()等.
	    return super.dispatchKeyEvent(event);
	}

	@Override
	protected void loadConfig()
	{
		super.loadConfig();
		// Taken after super.loadConfig so that launchUrl has already been filled in.
		hallUrl = launchUrl;
	}

	@Override
	//新增按钮
	protected void createViews()
	{
		webView = (WebView)appView.getEngine().getView();
		
		Log.d(TAG, "settingBeforeLoadUrlIntoView");
		
		ViewGroup frameLayout = findViewById(android.R.id.content);
		
		// A View can have only one parent, so the engine view is detached first; adding it while
		// still attached would throw.
		if(appView.getView().getParent() != null)
		{
			((ViewGroup)appView.getView().getParent()).removeView(appView.getView());
		}
		if(GameManager.isHallScene()){
			// Index 0 keeps the WebView beneath views added to the content later, such as the
			// splash from showSplash.
			frameLayout.addView(appView.getView(), 0);
		}else{
			View view = null;
			// Only an explicit portrait request picks the portrait layout; every other requested
			// orientation, unspecified included, uses the landscape one.
			if(this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){	
				view = getLayoutInflater().inflate(R.layout.custom_layout, frameLayout, false);
			}else{
				view = getLayoutInflater().inflate(R.layout.custom_layout_land, frameLayout, false);
			}
			// The inflated frame also goes to index 0; the findViewById calls below then find its
			// container and buttons through the activity.
			frameLayout.addView(view,0);
			FrameLayout wv_container = findViewById(R.id.wv_container);
			wv_container.setVisibility(View.VISIBLE);
			wv_container.addView(appView.getView());
			appView.getView().requestFocusFromTouch();
			//返回大厅
			Button back_hall = findViewById(R.id.back_hall_button);
			back_hall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GameManager.loadHallUrl("back_home_btn");
					HelperInterface.phoneVibrate("4");
				}
			});
			//进入小游戏
			Button more_game = findViewById(R.id.more_game_button);
			// Hidden but still given a listener, so making it visible is enough to reach
			// loadTopMoreGame.
			more_game.setVisibility(View.GONE);
			more_game.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GameManager.loadTopMoreGame();
					HelperInterface.phoneVibrate("4");
				}
			});
			//屏蔽广告
			Button screenAdsButton = findViewById(R.id.ads_button);
			screenAdsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HelperInterface.phoneVibrate("4");
					ProductManager.buyNoAds();
				}
			});
		}
	}
	
	/****销毁WebView**/
	public void destroyWebView()
	{
		// Callbacks and cache are cleared while webView is still set; clearWebCache does nothing
		// after the fields below are set to null.
		ExcPlug.getInstance().clearCallBack();
		clearWebCache();
		
		if(appView != null)
		{
			appView.handleDestroy();
			((ViewGroup)webView.getParent()).removeView(webView);
			//销毁后置空，避免空指针异常
			appView = null;
			// With webView null, onPause and clearWebCache skip the WebView from here on.
			webView = null;
		}
	}
	
	//退出游戏
	public void exitGame()
	{	
		ExcPlug.getInstance().callExitGame();
		
		// Ends the whole process, so no code after this call and no further lifecycle callbacks
		// such as onDestroy run.
		System.exit(0);
	}
		
	//重写Activity
	/******系统方法******/
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
		HelperInterface.onActivityResult(i, j, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the static helpers already have an activity for any call
		// made while Cordova sets up.
		instance = this;
		
		super.onCreate(savedInstanceState);
		
		/**
		 * 获取配置的 params 参数
		 */
		Bundle bundle = getIntent().getExtras();
		boolean cdvStartInBackground = false;
		if(null != bundle)
		{
			cdvStartInBackground = bundle.getBoolean("cdvStartInBackground", false);
		}
		if(cdvStartInBackground)
		{
			// When the cdvStartInBackground extra is true, the task moves behind other apps while
			// the setup below still runs.
			moveTaskToBack(true);
		}

		Log.d(TAG, "onCreate: ");
		initSdk();
		//应用启动
		GameManager.loadHallUrl("app_start");
	}

	@Override
	public void onDestroy()
	{
		if(!GameManager.isHallScene()){
			// Only a game page counts as a running game, so closing from the hall sends no
			// game-end report.
			ReportManager.reportGameEnd(GameManager.currentItem,"apptivity_ondestroy");
		}
		HelperInterface.onDestroy();
		// From here on the static helpers have no activity to post to.
		instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "onKeyDown: "+keyCode);
		// Acts only once ExcPlug.initFlag is set; before that the key goes to the default handling
		// in super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && ExcPlug.initFlag)
		{
			//退出游戏
			exitGame();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		//通知游戏接口
		ExcPlug.getInstance().pauseGame();
		super.onPause();

		HelperInterface.onPause();
		Log.d(TAG, "onPause: ----");
		// Skipped after destroyWebView; otherwise pauses the WebView's processing while the
		// activity is in the background.
		if(webView != null) {
			webView.onPause();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Log.d(TAG, "activity onRequestPermissionsResult");
		// The helpers see the permission result before the Cordova handling in super.
		HelperInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		HelperInterface.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HelperInterface.onResume();
		//应用游戏回到前台
		ExcPlug.getInstance().resumeGame();
	}

	@Override
	protected void onStart()
	{
		// HelperInterface is told before super.onStart, while onStop tells it after super.onStop.
		HelperInterface.onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		HelperInterface.onStop();
	}
	/********显示Toast*************/
	public static void showToast(final String text, final String duration)
	{
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int iDuration = Toast.LENGTH_SHORT;
				// Any value other than "long" gives a short toast.
				if(duration.equals("long"))
					iDuration = Toast.LENGTH_LONG;
				if(toast != null)
					toast.cancel();
				toast = Toast.makeText(instance, text, iDuration);
				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		});
	}
	
	
	/**
	 * Adds a full-screen splash above the current content through instance; unlike hideSplash and
	 * showToast it does not post to the UI thread, so it has to be called on it.
	 */
	public static void showSplash(boolean showEffect)
	{
		Log.d(TAG, "showSplash: ");
		splashView = new ImageView(instance);
		splashView.setImageResource(R.drawable.loading_slogan);
		splashView.setScaleType(ImageView.ScaleType.FIT_XY);
		instance.addContentView(splashView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
		
		if(showEffect)
		{
			if(splashView != null && splashView.getVisibility() == View.VISIBLE)
			{
				// With showEffect, the splash zooms from 1x to 1.25x on both axes over 4000 ms;
				// the two animators start together and run in parallel.
				ObjectAnimator anim1 = ObjectAnimator.ofFloat(splashView, "scaleX", 1f, 1.25f);
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(splashView, "scaleY", 1f, 1.25f);
				anim1.setDuration(4000);
				anim2.setDuration(4000);
				anim1.start();
				anim2.start();
			}
			else
			{
				Log.e(TAG, "loading_slogan view is null or not visible");
			}
		}
	}
	/**
	 * Static because the static methods log with it too.
	 */
	public static String TAG = "MainActivity";
}
