package privelio.soft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LadyLinesActivityTest {

	/** Clicks the button that shows the given text, as a user would. */
	static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	static String label(LadyLinesActivity activity) {
		return ((TextView) activity.findViewById(R.id.current_page)).getText().toString();
	}

	static String name(LadyLinesActivity activity, int position) {
		GridView grid = activity.findViewById(R.id.girlview);
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((TextView) cell.findViewById(R.id.album_name)).getText().toString();
	}

	@Test
	public void opensFirstPageOfBundledCatalogue() {
		LadyLinesActivity activity = Robolectric.setupActivity(LadyLinesActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Page 1 of 2", label(activity));
		assertEquals(11, ((GridView) activity.findViewById(R.id.girlview)).getAdapter().getCount());
		assertEquals("Anna", name(activity, 0));
		assertEquals("Polina", name(activity, 10));
	}

	@Test
	public void pagesForwardAndBackAndStopsAtTheEnds() {
		LadyLinesActivity activity = Robolectric.setupActivity(LadyLinesActivity.class);

		click(activity, R.string.previous);
		assertEquals("Page 1 of 2", label(activity));
		click(activity, R.string.next);
		assertEquals("Page 2 of 2", label(activity));
		assertEquals("Kira", name(activity, 0));
		click(activity, R.string.next);
		assertEquals("Page 2 of 2", label(activity));
		assertEquals("Kira", name(activity, 0));
		click(activity, R.string.previous);
		assertEquals("Page 1 of 2", label(activity));
		assertEquals("Anna", name(activity, 0));
	}
}
