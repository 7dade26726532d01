/*
 * Acts as the image getter and tag handler for Html.fromHtml when rendering an alert's HTML
 * content. For each image source it asks the bundle manager for a local file and decodes it into a
 * drawable sized to the bitmap. The same callback is handed to the bundle manager for every image,
 * so a file that arrives later makes ImageReadyCallback re-render the stored HTML into the stored
 * TextView. Unknown tags are ignored.
 */
package com.gardano.matemate.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.widget.TextView;

import com.gardano.matemate.Application;
import com.gardano.matemate.logging.AppLog;

import java.io.File;

import org.xml.sax.XMLReader;

final class AlertHtmlGetter implements Html.ImageGetter, Html.TagHandler {
	TextView textView;
	String html;
	private ImageReadyCallback callback;

	public AlertHtmlGetter(TextView textView, String html) {
		this.textView = textView;
		this.html = html;
	}
	@Override
	public Drawable getDrawable(String url) {
		BitmapDrawable retval = null;
		// Created lazily on the first image and then reused for every later image of this HTML.
		if (callback == null) {
			this.callback = new ImageReadyCallback(this);
		}

		AppLog.verbose("ServiceAlertAdapter","Getting image: " + url);

		File file = Application.getInstance().getBundleManager().getFile(url, callback);


		// A missing file or a failed decode leaves the result null, so no bitmap is shown for that
		// image yet.
		if (file != null) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bmp != null) {
				retval = new BitmapDrawable(bmp);
				// Bounds must be set because a drawable inside a text span is drawn at its bounds;
				// here they equal the bitmap's pixel size.
				retval.setBounds(0,0,bmp.getWidth(),bmp.getHeight());
			}
		}

		return retval;
	}

	@Override
	public void handleTag(boolean b, String s, Editable editable, XMLReader xmlReader) {
		// Noop!
	}
}
