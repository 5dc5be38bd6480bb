/*
 * Stand-in for the ad SDK's AdController: ad services are not rebuilt here. It shows no ad and
 * says so in the log.
 */
package com.lnufrtbkdisycp;

import android.app.Activity;
import android.util.Log;

public class AdController {
	private final String sectionId;

	public AdController(Activity activity, String sectionId) {
		this.sectionId = sectionId;
	}

	public void loadAd() {
		Log.i("AdController", "stand-in: no ad shown for section " + sectionId);
	}
}
