package com.mg.lovedetector;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The layer over the gauge that holds the switch, inflated from activity_main. */
public class LayoutSwitch extends RelativeLayout {

	public LayoutSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
