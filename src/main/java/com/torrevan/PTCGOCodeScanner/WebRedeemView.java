/*
 * Redeems codes on a web page one at a time, or shows the sign-in page when no codes are passed.
 * redeemCode places each code in a cookie and loads the address given in the url extra.
 * onPageFinished then advances counter and redeems the next code, so codes are handled strictly in
 * order and the activity closes after the last page finishes. Cookies are accepted and synced
 * while the activity is in front, so the web view keeps its session between loads.
 */
package com.torrevan.PTCGOCodeScanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class WebRedeemView extends Activity {
WebView mWebView;
private ProgressDialog dialog;
String [] codes;
CookieManager cookieManager;
/**
 * Index of the code in flight: 0 for the code loaded in onCreate, then raised by each finished
 * page. With three codes, finishes 1 and 2 load codes 1 and 2, and finish 3 shows "3 codes
 * redeemed!".
 */
int counter = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webredeemview);
		mWebView = (WebView) findViewById(R.id.webview);
		
		mWebView.setWebViewClient(new WebViewClient(){
		@Override
		public void onPageFinished(WebView mWebView, String url){
	            super.onPageFinished(mWebView, url);
	            counter++;
	            
	            if (codes != null){
		            if (counter < codes.length){
		            redeemCode(codes[counter].replaceAll("-", ""));
		            }
		            else {
		            	Toast.makeText(WebRedeemView.this, Integer.toString(codes.length) + " codes redeemed!", Toast.LENGTH_SHORT).show();
		            	finish();
		            }
	            }
	            else{
	            	// Without codes, only the first finished page reloads the same address once;
	            	// later finishes do nothing.
	            	if (counter == 1){
	            	mWebView.loadUrl(getIntent().getExtras().getString("url"));
	            	}
	            }
	       Log.d("onpagefinised", "done");	            
	    }
			});
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		CookieSyncManager.createInstance(WebRedeemView.this);
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		// Codes take priority over the url; without codes, only the exact sign-in address is
		// loaded, and any other url closes with an error.
		if(getIntent().hasExtra("codes")){
			//Get the extras (if there are any)
			Bundle extras = getIntent().getExtras();
			codes = extras.getStringArray("codes");
			// The caller sends a single empty string when nothing has been scanned, so an empty
			// first entry means no codes.
			if(!codes[0].equals("")){
			redeemCode(codes[counter].replaceAll("-", ""));
			}
			else{
				Toast.makeText(WebRedeemView.this, "You haven't scanned any codes yet.", Toast.LENGTH_LONG).show();
            	finish();
			}
			
		}
		else if (getIntent().getExtras().getString("url").equals("https://www.pokemontcg.com")){
			Bundle extras = getIntent().getExtras();
			mWebView.loadUrl(extras.getString("url"));
		}
		else{
			Toast.makeText(WebRedeemView.this, "Error.", Toast.LENGTH_LONG).show();
        	finish();
		}
	}
	
	
	@Override
	public void onResume() {
	        super.onResume();
	        CookieSyncManager.getInstance().startSync();
	    }
	@Override
	public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        
        // Leaving the activity mid-redemption closes the progress dialog.
        if(dialog != null){
        	dialog.dismiss();
        }
}
	/**
	 * Dismisses any earlier dialog so only one shows, stores the code as a secure site cookie,
	 * syncs the cookie store and pauses 100 ms, then loads the url extra; that page's finish
	 * drives the next code.
	 */
	public void redeemCode(String code)
	{
		if (dialog != null) {
		    dialog.dismiss();
		}
		dialog = ProgressDialog.show(WebRedeemView.this, "", "Redeeming codes. Please wait...", true);
		String cookiestr = "redemption_code=" + code + "; domain=www.pokemontcg.com; path=/; expires=Aug 13 2113 19:05:05; secure;";
		cookieManager.setCookie("https://www.pokemontcg.com", cookiestr);
		CookieSyncManager.getInstance().sync();
		SystemClock.sleep(100); 
		Log.d("cookies", cookieManager.getCookie("https://www.pokemontcg.com"));
		mWebView.loadUrl(getIntent().getExtras().getString("url"));
	}
}
