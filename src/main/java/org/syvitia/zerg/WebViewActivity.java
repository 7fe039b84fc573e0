/*
 * Shows the page named by the URL intent extra in a WebView with JavaScript turned on, clearing
 * all cookies first so each visit starts without stored cookies. onCreate inflates the layout,
 * wires the view and its clients in setCtrl, then loads the page in initData. Links stay inside
 * the view, and the back button finishes the activity. The static g_webViewActivity points at the
 * live instance from onCreate until onDestroy.
 */
package org.syvitia.zerg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import org.syvitia.vikingstrike_tw.R;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	private static WebViewActivity g_webViewActivity;
	private WebView m_wv;
	private Button mBtnBack;
	private boolean m_showDialog = false;
	
	public ProgressBar mProgressBar = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_login_view);
		
		CookieSyncManager.createInstance(this);   
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie(); 
		
		g_webViewActivity = this;

		setCtrl();
		initData();
	}

	@Override
	protected void onDestroy() {
		g_webViewActivity = null;
		super.onDestroy();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setCtrl(){
		m_wv = this.findViewById(R.id.wv);
		mProgressBar = findViewById(R.id.progressBarId);
		WebSettings webSettings = m_wv.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		m_wv.setWebViewClient(webViewClient);
		m_wv.setWebChromeClient(webChromeClient);
		
		mBtnBack = this.findViewById(R.id.snsSetbackId);
		mBtnBack.setOnClickListener(onBack);
	}
	private void initData(){
		String m_url = this.getIntent().getStringExtra("URL");
		// showDialog defaults to true, so callers that omit it get the progress bar shown while
		// the first page loads.
		m_showDialog = this.getIntent().getBooleanExtra("showDialog", true);
		m_wv.loadUrl(m_url);
		if(m_showDialog)
			mProgressBar.setVisibility(View.VISIBLE);
	}
	
	private View.OnClickListener onBack = new View.OnClickListener() {
    	public void onClick(View v) {
    		WebViewActivity.this.finish();
    		return ;
    	}
    };

	private WebChromeClient webChromeClient = new WebChromeClient() {
	public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden and the field cleared. The null field is what tells the
			// next load below 100 to look the bar up again and show it.
			if (newProgress == 100) {
				if(mProgressBar !=null)
				{
					mProgressBar.setVisibility(View.GONE);
					mProgressBar=null;
				}
			}
			else
			{
				if(mProgressBar == null){
					mProgressBar = WebViewActivity.this.findViewById(R.id.progressBarId);
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	};

	private WebViewClient webViewClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// handing links to another app.
			view.loadUrl(url);
			view.requestFocus();
			return true;
		}
	};

}
