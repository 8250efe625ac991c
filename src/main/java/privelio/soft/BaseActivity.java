/*
 * Common base for the screens, giving each one a fixed log tag and the shared image loader.
 */
package privelio.soft;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	final public String log_tag = "Lady Lines";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
