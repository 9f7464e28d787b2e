package com.talrinia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the sketch screen; ImageActivity only shows bitmaps in it.
 */
public class ImageViewTouch extends ImageView {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
