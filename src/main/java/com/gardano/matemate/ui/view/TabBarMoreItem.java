package com.gardano.matemate.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Adds no behaviour; layout attributes pass straight to RelativeLayout.
 */
public class TabBarMoreItem extends RelativeLayout
{
	public TabBarMoreItem(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}
}
