/*
 * Checks the person screen that a tap on the main grid opens. Its name, city and album come from
 * the person on the page being shown, a loaded cover fades in, and tapping the name opens the
 * person's link. openPerson is shared with GalleryActivityTest, which carries on from the screen
 * it returns.
 */
package privelio.soft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GirlInfoTest {
	@Rule
	public LadyLinesActivityTest.ContentServerRule served = new LadyLinesActivityTest.ContentServerRule();

	/** Taps the grid cell of the person at position on the main screen's page and opens GirlInfo. */
	static GirlInfo openPerson(LadyLinesActivity main, int position) {
		GridView grid = main.findViewById(R.id.girlview);
		grid.performItemClick(LadyLinesActivityTest.cell(main, R.id.girlview, position), position, position);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Fails early if the tap started anything other than GirlInfo.
		assertEquals(GirlInfo.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GirlInfo.class, intent).setup().get();
	}

	@Test
	public void showsThePersonOfTheShownPageAndOpensTheirLink() throws Exception {
		LadyLinesActivity main = Robolectric.setupActivity(LadyLinesActivity.class);
		// On page 2, position 2 is Mila of Minsk with three photos in the served catalogue.
		LadyLinesActivityTest.click(main, R.string.next);
		GirlInfo info = openPerson(main, 2);

		Button name = info.findViewById(R.id.nameGirl);
		assertEquals("Mila", name.getText().toString());
		assertEquals("Minsk", ((TextView) info.findViewById(R.id.sity)).getText().toString());
		assertEquals(3, ((GridView) info.findViewById(R.id.album)).getAdapter().getCount());
		// An album cover that has loaded fades in.
		View cover = LadyLinesActivityTest.cell(info, R.id.album, 2);
		// Covers load in the background, so the test polls until the fade-in animation has been
		// set.
		LadyLinesActivityTest.waitFor(() -> cover.getAnimation() != null);

		name.performClick();
		// The name button starts an ACTION_VIEW intent holding the person's link, which the shadow
		// records.
		Intent browse = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://example.com/mila", browse.getDataString());
	}
}
