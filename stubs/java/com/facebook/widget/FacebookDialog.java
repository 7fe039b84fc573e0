/*
 * Stand-in for the Facebook SDK 3 share dialog, a sign-in service that cannot be had here. It can
 * present only when the Facebook app is installed, so here it cannot.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class FacebookDialog {
	private final String mLink;

	private FacebookDialog(String link) {
		mLink = link;
	}

	public void present() {
		Log.i("FacebookStandIn", "share " + mLink);
	}

	public static class ShareDialogBuilder {
		private final Activity mActivity;
		private String mLink;

		public ShareDialogBuilder(Activity activity) {
			mActivity = activity;
		}

		public ShareDialogBuilder setLink(String link) {
			mLink = link;
			return this;
		}

		public ShareDialogBuilder setName(String name) {
			return this;
		}

		public boolean canPresent() {
			try {
				mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public FacebookDialog build() {
			return new FacebookDialog(mLink);
		}
	}
}
