/*
 * Subclasses the platform absolute layout without adding behaviour, giving the constructors used
 * from code and from XML inflation.
 */
package com.gardano.android.dbuilibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's absolute layout: the platform's, under the library's name.
 */
public class AbsoluteLayout extends android.widget.AbsoluteLayout {

	public AbsoluteLayout(Context context) {
		super(context);
	}

	public AbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
