/*
 * Handles in-app products through the SDK helper: it requests the product list, stores it once it
 * parses, starts purchases and reacts to their results. onProductResult fills the static products
 * map keyed by id, and only the first successful parse counts. buyNoAds reports the click and then
 * goes through pay. When the helper reports a successful no-ads purchase, onPaySuccess turns popup
 * ads off in storage, hides the banner and hides the ads button. getSigningHash returns the app's
 * first signing certificate as colon-separated hex, for use by the integrity check.
 */
package com.ey.sdk.cymcdv.gamesupport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.Button;

import com.example.hello.MainActivity;
import com.example.hello.R;
import com.ey.sdk.base.common.log.Log;
import com.dalrevex.sdk.cymcdv.helper.HelperInterface;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductManager {

    /**
     * Keyed by product id; when the list repeats an id, the later entry replaces the earlier one.
     */
    private static Map<String, ProductInfo> products = new HashMap<>();
    public static boolean noAdsPurchased = false;
    private static boolean purchasePending = false;
    /**
     * Set only after a full parse, so a failed, empty or broken result leaves room for a later
     * callback to fill the map.
     */
    private static boolean productsLoaded = false;
    public static void requestProducts() {
        HelperInterface.reqProductInfo();
    }
    /**
     * The helper receives a JSON object with the product id and an empty name; a JSON error is
     * logged and reported, and no purchase starts.
     */
    public static void pay(String proid) {
        try {
            JSONObject CPUserInfo = new JSONObject();
            CPUserInfo.put("productId", proid);
            CPUserInfo.put("productName", "");
            HelperInterface.pay(CPUserInfo.toString());
        } catch (JSONException e) {
            Log.e("ProductManager", "pay:" + e);
            ReportManager.reportError("ProductManager", "pay:", e.toString());
        }
    }

    public static String getSigningHash(Context context) {
        try {
            PackageInfo packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageinfo.signatures;
            if (signatures.length > 0) {
                Signature sig = signatures[0];

                // The digest algorithm name is the Base64-decoded text of
                // RemoteManager.getConfigKey(), and only the first signature is hashed.
                MessageDigest md = MessageDigest.getInstance(new String(android.util.Base64.decode(RemoteManager.getConfigKey(), android.util.Base64.DEFAULT)));
                md.update(sig.toByteArray());
                byte[] digest = md.digest();

                StringBuilder hexString = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    String hex = Integer.toHexString(0xFF & digest[i]);
                    // Single-digit hex values are left-padded, so the bytes {0x0A, 0xFF} produce
                    // "0A:FF" after the upper-casing below.
                    if (hex.length() < 2) {
                        hexString.append(0);
                    }
                    hexString.append(hex);
                    if (i != digest.length - 1) {
                        hexString.append(":");
                    }
                }

                return hexString.toString().toUpperCase();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A missing package, an unknown algorithm or an empty signature list all end here with an
        // empty string.
        return "";
    }

    public static void buyNoAds() {
        purchasePending = true;
        ReportManager.reportNoAdsClick();
        String noAdsProductId = "iap.no_popup_ad";
        pay(noAdsProductId);
    }

    public static void onProductResult(boolean suc) {
        // Once a list has loaded, later results are ignored, even successful ones.
        if(productsLoaded){
            return;
        }
        if (suc) {
            String res = HelperInterface.getProductInfo();
            Log.d("ProductManager", "onProductResult:" + res);
            // A null or empty list returns without setting productsLoaded.
            if (res == null || res.isEmpty()) {
                return;
            }
            try {
                JSONArray products_json = new JSONArray(res);
                for (int i = 0; i < products_json.length(); i++) {
                    JSONObject res_obj = products_json.getJSONObject(i);
                    String id = res_obj.getString("id");
                    ProductInfo productInfo = new ProductInfo(
                            id,
                            res_obj.getString("name"),
                            res_obj.optString("desc", ""),
                            res_obj.optInt("type", 1),
                            res_obj.optString("price"),
                            res_obj.optString("priceCurrencyCode")
                    );
                    products.put(id, productInfo);
                    if (id.equals("iap.no_popup_ad")) {
                        noAdsPurchased = true;
                    }
                }
                // If an entry is malformed, the catch skips this line, but the products added
                // before it stay in the map.
                productsLoaded = true;
            } catch (JSONException e) {
                Log.e("ProductManager", "getProductList:" + e);
                ReportManager.reportError("ProductManager", "getProductList", e.toString());
            }
        }
    }


    /**
     * Only the no-ads product is acted on; results for other ids are only logged. A missing
     * productId or state field throws and is reported.
     */
    public static void onPaySuccess(String data) {
        try {
            JSONObject res_obj = new JSONObject(data);
            String proid = res_obj.getString("productId");
            boolean state = res_obj.getBoolean("state");
            Log.d("ProductManager", "onPaySuc-proid:" + proid);
            Log.d("ProductManager", "onPaySuc-state:" + state);
            if (proid.equals("iap.no_popup_ad")) {
                // The pending flag clears on both success and failure.
                purchasePending = false;
                if (state) {

                    MainActivity.showToast("The purchase is successful,\n and the advertisement is permanently removed.", "short");
                    // Turning the popup switch off makes the AdManager gates refuse popup ads from
                    // now on; the banner and the ads button are also removed at once.
                    LocalManager.setPopupAdSwitch(false);
                    HelperInterface.hideBanner();
                    Button adsButton = MainActivity.instance.findViewById(R.id.ads_button);
                    if (adsButton != null) {
                        adsButton.setVisibility(View.GONE);
                    }

                } else {
                    MainActivity.showToast("Failed to get product.", "short");
                }

            }
        } catch (JSONException e) {
            Log.e("ProductManager", "onPaySuc:" + e);
            ReportManager.reportError("ProductManager", "onPaySuc:", e.toString());
        }
    }
}
