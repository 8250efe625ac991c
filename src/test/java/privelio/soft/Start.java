/*
 * Runs the app once under Robolectric as a launcher would, finding the launch activity from the
 * manifest instead of naming it, with the local content server running. It then prints the
 * application's class, the launched activity, the page label and whether each cell's cover loaded.
 * It is written as a test only so that Robolectric supplies the Android environment, and it
 * asserts nothing.
 */
package privelio.soft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the content server stand-in, then the app under Robolectric as Android does (the
 * Application of the manifest, then the launcher activity), and prints what the first screen
 * shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		HttpServer server = ContentServer.start(ContentServer.PORT, ContentServer.FILES);
		// Robolectric has already created the manifest's Application, so its onCreate has run
		// before the activity is built.
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		// A cover that has loaded fades in, so its view holds the animation.
		GridView grid = activity.findViewById(R.id.girlview);
		View[] cells = new View[grid.getAdapter().getCount()];
		for (int i = 0; i < cells.length; i++) {
			// Cells are built fresh from the adapter rather than taken from the laid-out grid, so
			// every position has one.
			cells[i] = grid.getAdapter().getView(i, null, grid);
		}
		// Waits up to 100 × 50 ms, about 5 seconds, then prints whatever has loaded by then.
		for (int wait = 0; wait < 100 && loaded(cells) < cells.length; wait++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println(app.getClass().getSimpleName() + " started " + launcher.getSimpleName());
		System.out.println(((TextView) activity.findViewById(R.id.current_page)).getText());
		for (int i = 0; i < cells.length; i++) {
			boolean loaded = cells[i].findViewById(R.id.image).getAnimation() != null;
			TextView name = cells[i].findViewById(R.id.album_name);
			System.out.println("cell " + (i + 1) + ": " + name.getText() + (loaded ? ", cover loaded" : ", no cover"));
		}
		server.stop(0);
	}

	private static int loaded(View[] cells) {
		// Counts the cells whose cover has an animation set, the sign that its image has arrived.
		int loaded = 0;
		for (View cell : cells) {
			if (cell.findViewById(R.id.image).getAnimation() != null) {
				loaded++;
			}
		}
		return loaded;
	}
}
