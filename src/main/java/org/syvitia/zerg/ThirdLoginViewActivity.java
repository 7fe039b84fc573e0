/*
 * Shows a third-party login page in a WebView and hands the finished result URL to native code.
 * onCreate clears all cookies, loads the URL passed in the "URL" extra and keeps a static
 * reference that onDestroy clears. While a page loads, the chrome client shows the progress bar.
 * It hides the bar when a known provider login page finishes. It closes the activity after passing
 * the URL on when a login-return or bind-return page finishes.
 */
package org.syvitia.zerg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import org.syvitia.vikingstrike_tw.R;

@SuppressLint("SetJavaScriptEnabled")
public class ThirdLoginViewActivity extends Activity {
	private boolean m_showDialog = false;
	public ProgressBar mProgressBar = null;
	private WebView m_wv;
	private Button mBtnBack;
	
	private View.OnClickListener onBack = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			finish();
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login_view);
		CookieSyncManager.createInstance(this);
	    CookieManager cookieManager = CookieManager.getInstance();
	    // Removing every cookie means the provider page does not reuse an earlier signed-in
	    // session.
	    cookieManager.removeAllCookie();
	    g_thirdLoginActivity = this;
		setCtrl();
		initData();
	}

	@Override
	protected void onDestroy() {
		g_thirdLoginActivity = null;
		super.onDestroy();
	}
	
    private WebChromeClient webChromeClient = new WebChromeClient(){  
		 public void onProgressChanged(WebView view, int progress) {
			 
			 // Only a fully loaded page is checked against the known URLs; partial progress just
			 // makes sure the bar is showing.
			 if (progress == 100) {
				 String urlTemp = view.getUrl();
				 Log.v("test", String.valueOf(urlTemp));
				 if (urlTemp != null) {
					 //Google
					 Log.v("test", urlTemp);
					 // The provider checks need the match after position 0, which holds for a full
					 // URL because the scheme comes first.
					 if (urlTemp.indexOf("accounts.google.com/ServiceLogin") > 0) {				 
						 if (mProgressBar != null) {
							 mProgressBar.setVisibility(View.GONE);
							 // Setting the field to null records that the bar was hidden, so the
							 // else branch looks it up again on the next load.
							 mProgressBar = null;	
						 }
					 } else if (
					 //Facebook
							 urlTemp.indexOf("www.facebook.com/login.php") > 0) {
						 if (mProgressBar != null) {
							 mProgressBar.setVisibility(View.GONE);
							 mProgressBar = null;	
						 }
					 } else if (urlTemp.indexOf("twitter.com/oauth/authenticate") > 0) {
						 //Twitter
						 if (mProgressBar != null) {
							 mProgressBar.setVisibility(View.GONE);
							 mProgressBar = null;	
						 }
					 } else if (urlTemp.indexOf("/account/login/return.php") >= 0) {
						 // The complete return URL goes to native code, which reads the login
						 // result from it before the activity closes.
						 ZergNativeHelp.nativeThridLoginResultReturn(urlTemp);
						 finish();
						 Log.v("test", urlTemp);
					 } else if (urlTemp.indexOf("account/return/bind_account.php") >= 0) {
						 ZergNativeHelp.nativeThrirdBindUrlResultReturn(urlTemp);
						 finish();
					 }
				 }
            } else {
				if (mProgressBar == null) {
					// Looks the bar up again because the provider branches set the field to null
					// after hiding it.
					mProgressBar = findViewById(R.id.progressBarId);
					mProgressBar.setVisibility(View.VISIBLE);
				}
            }
            super.onProgressChanged(view, progress);
		 }   
	};
	
	private WebViewClient webViewClient = new WebViewClient() {  
	    @Override  
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	        // Loading every link in this WebView keeps redirects here, so the return URLs are seen
	        // by the chrome client.
	        view.loadUrl(url);  
	        view.requestFocus();
	        return true;  
	    }  
	};

	private void setCtrl() {      
		m_wv = findViewById(R.id.wv);
		mProgressBar = findViewById(R.id.progressBarId);
		
	    m_wv.getSettings().setJavaScriptEnabled(true);
	    
        m_wv.setWebViewClient(webViewClient);
        m_wv.setWebChromeClient(webChromeClient);
        mBtnBack = findViewById(R.id.snsSetbackId); 
        mBtnBack.setOnClickListener(onBack);
	}
	
	private void initData() {
		String m_url= getIntent().getStringExtra("URL");
		// Without the extra the bar is shown, since the default is true.
		m_showDialog = getIntent().getBooleanExtra("showDialog", true);
		m_wv.loadUrl(m_url);
		if (m_showDialog) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private static ThirdLoginViewActivity g_thirdLoginActivity;

}
