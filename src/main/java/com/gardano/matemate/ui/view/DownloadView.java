/*
 * Shows download progress as a bar above a message line, inflated from download_layout with
 * Helvetica typefaces from FontLoader. The bar starts indeterminate with the default download
 * text. setProgress switches it to a determinate bar once a value from 1 to 100 arrives.
 * setMessage updates the TextView only when the text actually differs.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardano.android.nycsubwaymap.R;
import com.gardano.matemate.storage.FontLoader;

public class DownloadView extends LinearLayout {

	private ProgressBar progressBar;
	private TextView messageView;
	private String message;
	private boolean indeterminate;
	
	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		message = "";
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.download_layout, this, true);
		
		progressBar = (ProgressBar)findViewById(R.id.download_progress);
		messageView = (TextView)findViewById(R.id.download_message);
		messageView.setTypeface(FontLoader.getHelvetica());
		TextView noteView = (TextView)findViewById(R.id.download_note);
		noteView.setTypeface(FontLoader.getHelveticaBold());
		
		// Start with an indeterminate progress bar until a progress value arrives.
		progressBar.setIndeterminate(true);
		indeterminate = true;
		setMessage(getContext().getString(R.string.download_default));
	}
	
	public final void setProgress(int progress)
	{
		// Values outside 0 to 100 are dropped. A value of 0 puts the bar back into indeterminate
		// mode, so 0 shows the busy animation and 40 shows a bar at 40.
		if (progress < 0 || progress > 100)
			return;
		boolean newIndeterminate = progress == 0;
		if (newIndeterminate != indeterminate)
		{
			indeterminate = newIndeterminate;
			progressBar.setIndeterminate(indeterminate);
		}
		progressBar.setProgress(progress);
	}
	
	public final void setMessage(String message)
	{
		// message must not be null, because equals is called on it. The first call from the
		// constructor compares against the initial empty string.
		if (!message.equals(this.message))
		{
			this.message = message;
			messageView.setText(message);
		}
	}


}
