package com.mg.lovedetector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The on/off switch image, inflated from activity_main. */
public class ImageViewSwitch extends ImageView {

	public ImageViewSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
