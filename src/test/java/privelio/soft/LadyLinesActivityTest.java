/*
 * Tests the main screen against the local content server: paging through the bundled catalogue;
 * the update button's download, reread and failure paths; offline behaviour; and the rating offer.
 * Each test gets a fresh temporary folder and server, and a new activity is created before each
 * test. The static helpers (the server rule, waitFor, click and cell) are shared by the gallery
 * and person tests.
 */
package privelio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LadyLinesActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Rule
	public ContentServerRule served = new ContentServerRule();

	private LadyLinesActivity activity;

	/** Runs the content server around each test and then clears the shared image loader. */
	static class ContentServerRule extends ExternalResource {
		/**
		 * Not final, so a test can stop it and start another server on the same port; after() then
		 * stops whichever server is current.
		 */
		HttpServer server;

		@Override
		protected void before() throws IOException {
			// Serves the shipped files on the port that the app's links name.
			server = ContentServer.start(ContentServer.PORT, ContentServer.FILES);
		}

		@Override
		protected void after() {
			server.stop(0);
			// The loader outlives the test's app; the next test starts it anew, as a new process would.
			ImageLoader.getInstance().destroy();
		}
	}

	@Before
	public void startApp() {
		activity = Robolectric.setupActivity(LadyLinesActivity.class);
	}

	/** Lets the main looper run until done holds, while background work goes on. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds. The condition is checked before each sleep,
		// so one that already holds costs nothing.
		for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
			Thread.sleep(50);
			// Runs the main-looper tasks that background work has posted, such as callbacks that
			// update views.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a timeout fails with an assertion instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	/** Clicks the view that shows the given text, as a user would. */
	static void click(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match; if no view shows the text, get(0) throws
		// IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	static View cell(Activity activity, int grid, int position) {
		GridView view = activity.findViewById(grid);
		// Builds a new cell from the adapter rather than finding a laid-out child, so any position
		// can be read.
		return view.getAdapter().getView(position, null, view);
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.current_page)).getText().toString();
	}

	private String name(int position) {
		return ((TextView) cell(activity, R.id.girlview, position).findViewById(R.id.album_name)).getText().toString();
	}

	private String warning() {
		return ((TextView) activity.findViewById(R.id.warningtext)).getText().toString();
	}

	private File dataFile() {
		return new File(activity.getFilesDir(), "data.json");
	}

	private int storedVersion() {
		// Gives −1 when no version has been stored.
		return activity.getPreferences(Context.MODE_PRIVATE).getInt("version", -1);
	}

	@Test
	public void opensFirstPageOfBundledCatalogueWithCovers() throws Exception {
		// The bundled catalogue has two pages, the first holding 11 persons.
		assertEquals("Page 1 of 2", label());
		assertEquals(11, ((GridView) activity.findViewById(R.id.girlview)).getAdapter().getCount());
		assertEquals("Anna", name(0));
		assertEquals("Polina", name(10));
		// A cover that has loaded fades in.
		View cover = cell(activity, R.id.girlview, 0).findViewById(R.id.image);
		waitFor(() -> cover.getAnimation() != null);
	}

	@Test
	public void pagesForwardAndBackAndStopsAtTheEnds() {
		// Previous on page 1 and next on the last page both leave the page as it is.
		click(activity, R.string.previous);
		assertEquals("Page 1 of 2", label());
		click(activity, R.string.next);
		assertEquals("Page 2 of 2", label());
		assertEquals("Kira", name(0));
		click(activity, R.string.next);
		assertEquals("Page 2 of 2", label());
		assertEquals("Kira", name(0));
		click(activity, R.string.previous);
		assertEquals("Page 1 of 2", label());
		assertEquals("Anna", name(0));
	}

	@Test
	public void newerVersionOnServerDownloadsAndShowsTheCatalogue() throws Exception {
		click(activity, R.string.update);
		// The served version is newer than the bundled one, so the download replaces the catalogue
		// with three pages and stores version 2.
		waitFor(() -> label().equals("Page 1 of 3"));

		assertEquals("Alisa", name(0));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.girlview).getVisibility());
		assertEquals(2, storedVersion());
		// The saved file must match the served data.json character for character.
		assertEquals(Files.readString(new File(ContentServer.FILES, "data.json").toPath()),
				Files.readString(dataFile().toPath()));
		// The next start keeps the downloaded catalogue.
		activity = Robolectric.setupActivity(LadyLinesActivity.class);
		assertEquals("Page 1 of 3", label());
	}

	@Test
	public void sameVersionRereadsLocalFileFromPageOne() throws Exception {
		// Stores the version the server holds, 2, so update rereads the local file and returns to
		// page 1 instead of downloading.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("version", 2).commit();
		click(activity, R.string.next);

		click(activity, R.string.update);
		waitFor(() -> label().equals("Page 1 of 2"));
		assertEquals("Anna", name(0));
		click(activity, R.string.next);
		assertEquals("Page 2 of 2", label());
	}

	@Test
	public void failedDownloadDeletesFileAndStoresVersionZero() throws Exception {
		// Swaps in a server whose folder holds only ver, set to 3. The version check then finds a
		// newer catalogue, but data.json answers 404.
		served.server.stop(0);
		File folder = temp.newFolder();
		Files.writeString(new File(folder, "ver").toPath(), "3");
		served.server = ContentServer.start(ContentServer.PORT, folder);
		activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("version", 1).commit();

		click(activity, R.string.update);
		waitFor(() -> warning().equals(activity.getString(R.string.notInternet)));
		assertFalse(dataFile().exists());
		assertEquals(0, storedVersion());
		// With no catalogue, the grid is hidden and the warning is shown instead.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.girlview).getVisibility());
	}

	@Test
	public void offlineReadsLocalFileOrAsksForInternet() throws Exception {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// No active network makes the activity treat itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		try (FileOutputStream out = new FileOutputStream(dataFile())) {
			// A file that exists but is not complete JSON. Offline with such a file present,
			// update answers with the notInternet toast.
			out.write("{\"Pages\":".getBytes());
		}
		click(activity, R.string.update);
		assertEquals(activity.getString(R.string.notInternet), ShadowToast.getTextOfLatestToast());

		dataFile().delete();
		click(activity, R.string.update);
		// Offline with no file at all, the warning text asks for a connection instead.
		assertEquals(activity.getString(R.string.need_internet), warning());
	}

	@Test
	public void offersRatingFromTheSecondStartUntilAccepted() {
		// The first start offers no rating.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		LadyLinesActivity second = Robolectric.setupActivity(LadyLinesActivity.class);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining starts no activity, and the offer comes back on the next start.
		assertNull(shadowOf(second).getNextStartedActivity());

		LadyLinesActivity third = Robolectric.setupActivity(LadyLinesActivity.class);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(offer, again);
		assertTrue(again.isShowing());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(third).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=privelio.soft", store.getDataString());

		Robolectric.setupActivity(LadyLinesActivity.class);
		// After acceptance no new dialog appears, so the latest one is still the accepted one.
		assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
	}
}
