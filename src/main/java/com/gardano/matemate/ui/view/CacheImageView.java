/*
 * Shows an image decoded from a file that the application's bundle manager looks up by key. The
 * file is drawn at once when loadImage gets one back that exists, or when onFile later receives
 * one. Both paths decode with BitmapFactory and use placeholderResId only if decoding fails and a
 * placeholder is set.
 */
package com.gardano.matemate.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardano.matemate.Application;
import com.gardano.matemate.FileListener;

import java.io.File;

public class CacheImageView extends ImageView implements FileListener {

    private int placeholderResId;

    private String imageKey;

    public CacheImageView(Context context) {
        super(context);
    }

    public CacheImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onFile(File file)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null)
            setImageBitmap(bitmap);
        else if (placeholderResId != 0)
            setImageResource(placeholderResId);
    }

    public final void loadImage(String key)
    {
        // Reloads only when the key changes. A null key, or no earlier key, always reloads, so
        // calling again with the same key does nothing.
        if (key == null || imageKey == null || !imageKey.equals(key))
        {
            imageKey = key;
            placeholderResId = 0;

            // Passes this view as the FileListener, so the manager can also hand a file to onFile
            // besides the one returned here.
            File file = Application.getInstance().getBundleManager().getFile(imageKey, this);
            if (file != null && file.exists())
            {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null)
                    setImageBitmap(bitmap);
                else if (placeholderResId != 0)
                    setImageResource(placeholderResId);
            } else if (placeholderResId != 0)
                setImageResource(placeholderResId);
        }
    }

}
