package com.quadadex.tomwifi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the exception message that Notifications.sendStackTrace put in the intent.
 */
public class StackTraceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView message = new TextView(this);
		message.setText(getIntent().getStringExtra("message"));
		setContentView(message);
	}
}
