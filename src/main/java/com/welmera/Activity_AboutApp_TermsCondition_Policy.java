/*
 * Shows either an about-app page or a privacy-policy page in a WebView, picked by the boolean
 * "isApp" intent extra, under a custom action bar whose title matches the page and whose back
 * arrow closes the screen. onCreate reads the flag first, then calls setactionbar and setData,
 * which both branch on it. Each page URL is the host from Config.getServerHost plus a path chosen
 * by page and language.
 */
package com.welmera;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmera.util.Config;

public class Activity_AboutApp_TermsCondition_Policy extends ActionBarActivity implements View.OnClickListener{

	WebView webViewText;
	public TextView navigation_title,txtUserName,txtSubcategory;
	public ImageView navigation_back_button,menuicon,imgSubcategory;
	public RelativeLayout userLinear,rlImageLayout,rlImage;
	public EditText edSearchText;
	/**
	 * Defaults to false, so a launch without extras shows the privacy policy.
	 */
	boolean isApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_condition);
		webViewText = (WebView)findViewById(R.id.webDocument);
		// The flag has to be set here, before setactionbar and setData, because both read it to
		// choose the title and the page.
		if(getIntent().getExtras()!=null){
			isApp = getIntent().getBooleanExtra("isApp", false);
		}
		setactionbar();
		setData();
	}
	
	public void setactionbar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layout);
		actionBar.setCustomView(v);
		// The custom view's parent is cast to Toolbar, which works only after setCustomView has
		// attached it; zero insets let the bar layout span the full width.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout userImage = (RelativeLayout)v.findViewById(R.id.rlImage);
		userImage.setVisibility(View.GONE);
		navigation_title = (TextView) v.findViewById(R.id.navigation_title);
		// The AllCaps filter shows whichever title is set in upper case.
		navigation_title.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		if(isApp){
			navigation_title.setText(getString(R.string.TextAbtApp));			
		}else{
			navigation_title.setText(R.string.policy);
		}
		
		menuicon = (ImageView)v.findViewById(R.id.menuicon);
		txtUserName = (TextView)v.findViewById(R.id.txtUserName);
		// These lookups use the activity's own layout rather than the inflated action bar view.
		userLinear = (RelativeLayout)findViewById(R.id.linearUserName);
		edSearchText = (EditText)findViewById(R.id.edSerchCategory);
		rlImageLayout = (RelativeLayout)findViewById(R.id.rlCircleImage);
		txtSubcategory = (TextView)findViewById(R.id.txtCtaegoryName);
		imgSubcategory = (ImageView)findViewById(R.id.imgUserImage);
		menuicon.setVisibility(View.GONE);
		ImageView pencil = (ImageView)findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);
		navigation_back_button = (ImageView) v.findViewById(R.id.navigation_back_button);
		// Mirror the back arrow for the right-to-left language
		if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("ar")){
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setVisibility(View.VISIBLE);
		rlImage = (RelativeLayout)v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);
		// The back arrow routes to onClick, which finishes the activity.
		navigation_back_button.setOnClickListener(this);
	}
	
	/**
	 * Only the language key "en" gets the /en path; any other key falls through to /ar, so with
	 * isApp true and the key "fr" this loads the host plus "/mobile/aboutus/ar".
	 */
	private void setData(){
		if(isApp){
			if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")){
				webViewText.loadUrl(Config.getServerHost(getApplicationContext(), "http://portal.example") + "/mobile/aboutus/en");
			}else{
				webViewText.loadUrl(Config.getServerHost(getApplicationContext(), "http://portal.example") + "/mobile/aboutus/ar");
			}
		}else{
			if(Config.getLanguageKey(getApplicationContext()).equalsIgnoreCase("en")){
				webViewText.loadUrl(Config.getServerHost(getApplicationContext(), "http://portal.example") + "/mobile/privacy_policy/en");
			}else{
				webViewText.loadUrl(Config.getServerHost(getApplicationContext(), "http://portal.example") + "/mobile/privacy_policy/ar");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back button id is handled; clicks on any other view do nothing.
		switch (v.getId()) {
		case R.id.navigation_back_button:
			finish();
			break;

		default:
			break;
		}
	}
}
