/*
 * Runs when a requested file becomes available: it parses the owner's HTML again, with the owner
 * as image getter and tag handler, and replaces the owner's TextView text with the result.
 */
package com.gardano.matemate.ui.adapters;

import android.text.Html;

import com.gardano.matemate.FileListener;

import java.io.File;

final class ImageReadyCallback implements FileListener {
	private AlertHtmlGetter owner;

	ImageReadyCallback(AlertHtmlGetter owner) {
		this.owner = owner;
	}

	@Override
	public void onFile(File file) {
		if (this.owner.textView != null) {
			this.owner.textView.setText(Html.fromHtml(owner.html,owner,owner));
		}
	}
}
