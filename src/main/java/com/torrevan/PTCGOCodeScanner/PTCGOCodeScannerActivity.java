/*
 * Keeps a running list of scanned codes in a private text file and shows it in the text view. The
 * scan button launches the ZXing scanner. Each result returns through onActivityResult, saveScan
 * appends it to both the file and the view, and the scanner is launched again. Other buttons
 * delete the file, share its text through a send intent, or open WebRedeemView either for sign-in
 * or with every saved line as a code to redeem. The file, the text view and the reader and writer
 * fields are shared state, and onCreate creates the file if absent and loads it into the view
 * before any button can be used.
 */
package com.torrevan.PTCGOCodeScanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class PTCGOCodeScannerActivity extends Activity  {

	Button scanButton;
	Button deleteButton;
	Button emailButton;
	Button loginButton;
	Button submitButton;
	TextView myText;
	FileWriter fileWrite;
	FileReader fileRead;
    File scanFile;
    /**
     * Compared in onActivityResult: a scan arriving under this request code is sent to
     * verification instead of being saved.
     */
    int SUBMIT_REQUEST_CODE = 45;
	String verifyURL = "https://www.pokemontcg.com/redeem/verify?code=";
    String redeemURL = "https://www.pokemontcg.com/redeem/process";
    String loginURL = "https://www.pokemontcg.com";
    private AdView mAdView;
    
	
    
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.main);
	    
	    mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder()
        .build();
	    mAdView.loadAd(adRequest);
	    
	    myText = (TextView) findViewById(R.id.textView1);
	    
	    scanButton = (Button) findViewById(R.id.scanButton);
	    scanButton.setOnClickListener(makeScan);	    
	    
	    deleteButton = (Button) findViewById(R.id.deleteButton);
	    deleteButton.setOnClickListener(deleteScans);
	    
	    emailButton = (Button) findViewById(R.id.emailButton);
	    emailButton.setOnClickListener(emailScans);	
	    
	    loginButton = (Button) findViewById(R.id.loginButton);
	    loginButton.setOnClickListener(login);
	    
	    submitButton = (Button) findViewById(R.id.submitButton);
	    submitButton.setOnClickListener(submitScan);
	    
	    // createNewFile does nothing when the file already exists, so scans from earlier sessions
	    // are kept and getSavedScans then shows them.
	    scanFile = new File(getFilesDir(), "PTCGOCodes.txt");
	    try {
			scanFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	    getSavedScans();
	    
	}

	public View.OnClickListener login = new View.OnClickListener(){

		public void onClick(View v) {
			Intent redeemView = new Intent(PTCGOCodeScannerActivity.this, WebRedeemView.class);
	    	redeemView.putExtra("url", loginURL);
	        startActivity(redeemView);
		}
	};
	
	
	/**
	 * Shares the whole file as plain text, then appends a marker line, so a later share still
	 * holds the old scans above the marker.
	 */
	public View.OnClickListener emailScans = new View.OnClickListener(){

		public void onClick(View v) {
    		Intent intent = new Intent(Intent.ACTION_SEND);
    		intent.setType("text/plain");
    		intent.putExtra(Intent.EXTRA_SUBJECT, "PTCGO Codes");
    		intent.putExtra(Intent.EXTRA_TEXT, getSavedScans());
    		startActivity(intent);
    		// saveScan adds its own newline after the one in this text, so an empty line follows
    		// the marker.
    		saveScan("Above Scans emailed. Below are new scans.\n");
		}
	};

	public View.OnClickListener deleteScans = new View.OnClickListener(){
		
		public void onClick(View v) {
			// Only the file and the view are cleared; the next saveScan recreates the file because
			// FileWriter creates a missing file.
			scanFile.delete();
			myText.setText("");
		}
	};

	
	public View.OnClickListener makeScan = new View.OnClickListener(){
		
		public void onClick(View v){
		IntentIntegrator integrator = new IntentIntegrator(PTCGOCodeScannerActivity.this);
	    integrator.initiateScan();
		}
	};
	
	public View.OnClickListener submitScan = new View.OnClickListener(){
		
		public void onClick(View v){
			// one code per line of the saved scans
			String[] codes = ((String) myText.getText()).split("\n");
			Intent redeemView = new Intent(PTCGOCodeScannerActivity.this, WebRedeemView.class);
			redeemView.putExtra("url", redeemURL);
			redeemView.putExtra("codes", codes);
			startActivity(redeemView);
		}
	};
	
	/**
	 * Reads the whole file into a char buffer sized from the file length, replaces the view's text
	 * with it and returns the same text for sharing.
	 */
	public String getSavedScans(){
		try {
			fileRead = new FileReader(scanFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		long size = scanFile.length();
	    Log.v("file length", Integer.toString((int) size));
	    char[] scanResult = new char[(int) size];
	    Log.v("chars length", Integer.toString(scanResult.length));
		try {
			fileRead.read(scanResult);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String displayText = new String(scanResult);
	    myText.setText(displayText);
	    try {
			fileRead.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return displayText;
	}
	
	/**
	 * Opens the file in append mode for one line, then mirrors that line onto the view, so the
	 * view matches the file without a reread.
	 */
	public void saveScan(String scanResult){

		try {
			fileWrite = new FileWriter(scanFile, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			try {
				fileWrite.write(scanResult + "\n");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		    try {
				fileWrite.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    myText.setText(myText.getText() + scanResult +"\n");

	}
	
	
	
	/**
	 * Dashes are removed before the code joins the verification query, e.g. ABCD-EFGH becomes
	 * ABCDEFGH, and the page opens in whatever app handles ACTION_VIEW.
	 */
	public void submitScan(String scanResult){
		scanResult = scanResult.replaceAll("-", "");
		Intent submit = new Intent(Intent.ACTION_VIEW);
		submit.setData(Uri.parse(verifyURL + scanResult));
		startActivity(submit);
	}
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	  // parseActivityResult gives null for results that are not from the scanner, and getContents
	  // is null when the user cancels; either case ends the scan loop.
	  IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
	  if (scanResult != null && scanResult.getContents() != null) {
	    String contents = scanResult.getContents();
	    if (requestCode == SUBMIT_REQUEST_CODE) {
    	    submitScan(contents);
	    }
	    else {
	    saveScan(contents);
	    	    
	    // keep scanning until the user cancels
	    scanButton.performClick();
	    }
	  }
}
}
