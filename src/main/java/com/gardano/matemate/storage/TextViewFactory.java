/*
 * Builds a single-line label that ellipsizes at the end, sits bottom-left and draws white text in
 * bold Helvetica from FontLoader, which may still be null if the Application instance is not yet
 * available.
 */
package com.gardano.matemate.storage;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.gardano.android.dbuilibrary.view.DBAutoSizeTextView;

public final class TextViewFactory {

    public static TextView createLabelView(Context context, String fontName) {

        DBAutoSizeTextView labelView = new DBAutoSizeTextView(context, FontLoader.getHelveticaBold(), fontName);
        labelView.initialize();
        labelView.setSingleLine(true);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        labelView.setTextColor(Color.WHITE);
        return labelView;
    }
}
