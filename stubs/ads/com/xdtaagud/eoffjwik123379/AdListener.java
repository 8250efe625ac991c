// Stand-in for the ad SDK's listener, which no registry serves: only the members the app calls.
package com.xdtaagud.eoffjwik123379;

public interface AdListener {
	enum AdType {}

	void onSmartWallAdShowing();

	void onSmartWallAdClosed();

	void onSDKIntegrationError(String message);

	void onAdError(String message);

	void noAdAvailableListener();

	void onAdCached(AdType type);
}
