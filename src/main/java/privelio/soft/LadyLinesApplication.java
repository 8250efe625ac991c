/*
 * Sets up shared singletons once per process, before any activity runs.
 */
package privelio.soft;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Prepares the shared JSON reader and image loader before any activity asks for them.
 */
public class LadyLinesApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		JsonReader.initInstance();
		// The tests destroy the loader after each test, and this call gives the next run a fresh
		// one.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
