package com.ey.sdk.push.firebase;

public final class R {
	private R() {
	}

	/**
	 * 静态资源id
	 */
	public static final class drawable {
		private drawable() {
		}

		/**
		 * push图片资源
		 */
		public static int ic_notification = 0x7f0700d2;
	}
}
