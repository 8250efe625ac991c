package privelio.soft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does (the Application of the manifest, then the
 * launcher activity) and prints what the first screen shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName());
		System.out.println(((TextView) activity.findViewById(R.id.current_page)).getText());
		GridView grid = activity.findViewById(R.id.girlview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_name);
			System.out.println("cell " + (i + 1) + ": " + name.getText());
		}
	}
}
