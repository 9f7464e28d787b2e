package com.talrinia.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ImageViewTouch that the imageview layout places on the sketch screen.
 */
public class ImageViewTouchAndDraw extends ImageViewTouch {

	public ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
