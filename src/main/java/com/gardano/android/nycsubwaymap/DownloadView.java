/*
 * Shows download status as a progress bar and a message line inflated into this layout. It starts
 * in an indeterminate preparing state. setProgress toggles indeterminate mode by whether progress
 * is zero, and the cached flag and message let repeated calls skip redundant widget updates.
 */
package com.gardano.android.nycsubwaymap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DownloadView extends LinearLayout  {
	
	private ProgressBar progressBar;
	private TextView messageView;
	
	private boolean indeterminate;
	private String currentMessage = "";
	
	public DownloadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    // Inflate the view from the layout resource.
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.old_downloading_view, this, true);

    // Keep references to the bar and message inside
    progressBar = (ProgressBar)findViewById(R.id.dlv_pb_progress);
    messageView = (TextView)findViewById(R.id.dlv_tv_message);

    showPreparing();
	}
	


	public final void showPreparing(){
		
		// Show indeterminate progress and preview message
		progressBar.setIndeterminate(true);
		indeterminate = true;
    setMessage("Preparing download...");
    
	}
	
	public final void setProgress(int progress){
	
		if (progress < 0) return;
		// Negative values are ignored and zero means indeterminate: 0 spins the bar, 40 sets 40,
		// and 150 switches to determinate but leaves the bar's value as it was.
		boolean ind = (progress == 0);
		if (ind != indeterminate){
			indeterminate = ind;
			progressBar.setIndeterminate(ind);
		}
		
		// Only update progress if between 0-100
		if (progress <= 100) progressBar.setProgress(progress);
		
	}

	public final void setMessage(String message){
	
		if (!message.equals(currentMessage)){
	  	currentMessage = message;
			messageView.setText(message);
		}
	
	}
	
	public final void detach(){
		
		if (getParent() != null) {
			((ViewGroup)getParent()).removeView(this);
		}
		
	}
	
	/**
	 * Writes text and bar directly, bypassing the message cache, and leaves a determinate, empty
	 * bar.
	 */
	public final void resetWithMessage(String message){
		currentMessage = message;
		messageView.setText(message);
		progressBar.setIndeterminate(false);
		progressBar.setProgress(0);
	}

	
}
