/*
 * Html tag handler that does nothing with any unknown tag, so such tags leave no trace in the
 * output.
 */
package com.gardano.matemate.ui.adapters;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

final class NoOpTagHandler implements Html.TagHandler {
	private ServiceAlertAdapter adapter;

	NoOpTagHandler(ServiceAlertAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

	}
}
