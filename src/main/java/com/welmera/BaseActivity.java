/*
 * Empty click handler and init hook for subclasses to override; calls made through super reach
 * these bodies and do nothing.
 */
package com.welmera;

import android.app.Activity;
import android.view.View;

/**
 * Superclass of the screens before sign-in (splash, welcome, sign-up and business
 * registration): they pass themselves as the click listener and call init and onClick through
 * super.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	protected void init() {
	}
}
