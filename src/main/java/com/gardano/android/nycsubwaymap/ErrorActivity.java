/*
 * Shows an error screen and starts a DeleteFilesTask for the map flagged in the launching intent,
 * passing this activity as its RefreshListener. onRefresh hides the progress bar and shows the
 * buttons, optionally without the open-app button. Every button closes the screen: the open-app
 * button first relaunches NYCSubwayMap, and the email button first opens a plain-text send intent
 * to support.
 */
package com.gardano.android.nycsubwaymap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

public class ErrorActivity extends Activity implements View.OnClickListener, RefreshListener {

	private View rootView;
	private boolean hideReopenButton;
	
	/**
	 * Callback to display the more
	 * standard error display
	 */
	@Override
	public final void onRefresh() {
		findViewById(R.id.el_pb_progress).setVisibility(View.GONE);

		findViewById(R.id.el_ll_buttons).setVisibility(View.VISIBLE);
		if (hideReopenButton) {
			findViewById(R.id.el_btn_open_app).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()){
		case R.id.el_btn_open_app:
			Intent open = new Intent(this, NYCSubwayMap.class);
			startActivity(open);
			break;
		case R.id.el_btn_close_dialog:
			break;
		case R.id.el_btn_email:
			Intent email = new Intent(Intent.ACTION_SEND);
		  email.setType("plain/text");
		  email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@subwaymap.example"});
		  email.putExtra(Intent.EXTRA_SUBJECT, "NYCMate for Android");
		  startActivity(email);
			break;
		}
		// finish runs after every click, so the close button needs no case body of its own.
		finish();
	}
	
	public void onConfigurationChanged(Configuration newconfig){

		rootView.invalidate();
		super.onConfigurationChanged(newconfig);
	}
	
	protected void onCreate(Bundle b){
		super.onCreate(b);
		
		setContentView(R.layout.old_error_layout);
		
		rootView = findViewById(R.id.el_ll_root);

		// Attach click events
		findViewById(R.id.el_btn_close_dialog).setOnClickListener(this);
		findViewById(R.id.el_btn_email).setOnClickListener(this);
		findViewById(R.id.el_btn_open_app).setOnClickListener(this);

		setTitle("Whoops...");

		// Both extras fall back when absent: the open-app button stays shown and 0 goes to the
		// task.
		hideReopenButton = getIntent().getBooleanExtra("hide_reopen_button", false);
		int boolMapExists = getIntent().getIntExtra("bad_map", 0);
		// Start the background task for the bad map
		new DeleteFilesTask(this, boolMapExists, this).execute((Void)null);
		
	}

}
