/*
 * Stand-in for the Facebook SDK 3 web dialog, a sign-in service that cannot be had here. show()
 * stands in for the user sending the request: the dialog completes with a generated "request" id
 * and to[0], to[1], ... set to the ids of the "suggestions" parameter.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	private final Bundle mParams;
	private final OnCompleteListener mListener;

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle params, OnCompleteListener listener) {
		super(context);
		mParams = params;
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		Bundle values = new Bundle();
		values.putString("request", String.valueOf(System.nanoTime()));
		String strSuggestions = mParams.getString("suggestions");
		if (!TextUtils.isEmpty(strSuggestions)) {
			String[] ids = strSuggestions.split(",");
			for (int i = 0; i < ids.length; i++) {
				values.putString("to[" + i + "]", ids[i]);
			}
		}
		dismiss();
		if (mListener != null) {
			mListener.onComplete(values, null);
		}
	}

	public static class Builder {
		private final Context mContext;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		public Builder(Context context, Session session, String action, Bundle params) {
			mContext = context;
			mParams = params;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParams, mListener);
		}
	}
}
