// Stand-in for the ad SDK, which no registry serves: it has no ads, so a wall ad request reports
// that none is available and the 360 banner shows nothing.
package com.xdtaagud.eoffjwik123379;

import android.app.Activity;

public class Prm {
	private final AdListener listener;

	public Prm(Activity activity, AdListener listener, boolean caching) {
		this.listener = listener;
	}

	public void runSmartWallAd() {
		listener.noAdAvailableListener();
	}

	public void run360Ad(Activity activity, int delay, boolean cached, Object extras) {
	}
}
