/*
 * Drives GalleryActivity under Robolectric against the local content server run by the shared
 * rule. It reaches the gallery either through the main screen, a person's album and a tapped cell,
 * or through an intent built directly. Helpers open the gallery, wait for loading pages, simulate
 * a drag and pick a menu item. The tests cover paging, zoomed panning, wallpaper, saving to a
 * file, a failed load and the random photo sets drawn by JsonReader. Photo checks rely on every
 * served photo being 90 pixels wide.
 */
package privelio.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * The four photo URLs the served catalogue links to; every random set must be drawn from
	 * exactly these.
	 */
	private static final List<String> PHOTOS = Arrays.asList("http://localhost:8765/p/red.png",
			"http://localhost:8765/p/green.png", "http://localhost:8765/p/blue.png", "http://localhost:8765/p/yellow.png");

	@Rule
	public LadyLinesActivityTest.ContentServerRule served = new LadyLinesActivityTest.ContentServerRule();

	private LadyLinesActivity main;

	@Before
	public void startApp() {
		// Creates, starts and resumes a fresh main screen before each test, so every test begins
		// on page 1.
		main = Robolectric.setupActivity(LadyLinesActivity.class);
	}

	/** Opens the person at personPosition, then taps their album cell at photoPosition. */
	static GalleryActivity openGallery(LadyLinesActivity main, int personPosition, int photoPosition) {
		// Goes through GirlInfo, so the gallery receives the same intent that a tap on the album
		// sends.
		GirlInfo info = GirlInfoTest.openPerson(main, personPosition);
		GridView album = info.findViewById(R.id.album);
		// performItemClick only calls the grid's listener; the view it passes is a fresh cell
		// built by the adapter.
		album.performItemClick(LadyLinesActivityTest.cell(info, R.id.album, photoPosition), photoPosition, photoPosition);
		// Robolectric records started activities without launching them, so the intent is taken
		// and the gallery is built from it by hand.
		Intent intent = shadowOf(info).getNextStartedActivity();
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	/** Waits until each page the pager holds is done loading, then checks that it shows a photo. */
	static void waitForPhotos(ImageViewPager pager) throws Exception {
		// Only the pages the pager has created so far are its children, so only those are waited
		// for and checked.
		LadyLinesActivityTest.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).findViewById(R.id.loading).getVisibility() != View.GONE) {
					return false;
				}
			}
			return true;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The photos are 90 pixels wide, the delete icon and the covers are not.
			TouchImageView photo = pager.getChildAt(i).findViewById(R.id.image);
			assertEquals(90, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void pagesThroughThePersonsPhotosFromTheTappedOne() throws Exception {
		GalleryActivity gallery = openGallery(main, 1, 1);
		ImageViewPager pager = gallery.findViewById(R.id.pager);
		// Person 1 has three photos, and the pager starts on the tapped one rather than the first.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		waitForPhotos(pager);
	}

	/** Drags a finger leftwards by distance, starting clear of the view's right edge. */
	static void dragLeft(View view, int distance) {
		// All events share one down time, as a single gesture does. Each move comes 20 ms and 20
		// pixels after the one before.
		long down = SystemClock.uptimeMillis();
		int x = view.getWidth() - 40, y = view.getHeight() / 2, t = 0;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// With distance 100 there are five moves of 20 pixels. A distance that is not a multiple
		// of 20 ends with a jump to x − distance in ACTION_UP.
		for (int moved = 20; moved <= distance; moved += 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + (t += 20), MotionEvent.ACTION_MOVE, x - moved, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + t, MotionEvent.ACTION_UP, x - distance, y, 0));
	}

	@Test
	public void zoomedPhotoPansInsteadOfTurningThePage() throws Exception {
		ImageViewPager pager = openGallery(main, 0, 1).findViewById(R.id.pager);
		// Runs pending layout, so the pager's children have positions.
		shadowOf(Looper.getMainLooper()).idle();
		TouchImageView photo = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge sits at the pager's scroll offset.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				photo = pager.getChildAt(i).findViewById(R.id.image);
			}
		}
		// As a pinch leaves it.
		photo.setScaleX(2);
		photo.setScaleY(2);
		dragLeft(pager, 100);
		assertEquals(1, pager.getCurrentItem());
		// At scale 2 the photo may move half its width either way. As long as that exceeds 100,
		// the whole drag is taken as a pan and the page stays at 1.
		assertEquals(-100, photo.getTranslationX(), 0.5f);

		// Once its right edge is in view the zoomed photo has no more to pan, and the page turns.
		dragLeft(pager, 200);
		// The further 200 pixels drive the translation to its bound, −width / 2. From there
		// canScrollHorizontally gives false, and the rest of the drag turns the pager to page 2.
		assertEquals(-photo.getWidth() / 2f, photo.getTranslationX(), 0.5f);
		assertEquals(2, pager.getCurrentItem());
	}

	/** Opens the gallery's menu with the menu key and taps the item with the given title. */
	static void chooseMenuItem(GalleryActivity gallery, int title) {
		View decor = gallery.getWindow().getDecorView();
		// A menu key press, down then up, makes the window create the options menu, which the
		// shadow can then return.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(gallery).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Matches on the title shown, so it finds the item whatever its id is. If no title
			// matches, nothing is performed.
			if (menu.getItem(i).getTitle().toString().equals(gallery.getString(title))) {
				menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			}
		}
	}

	@Test
	public void setsThePhotoOnScreenAsWallpaper() throws Exception {
		GalleryActivity gallery = openGallery(main, 1, 1);
		chooseMenuItem(gallery, R.string.install_wallpaper);

		WallpaperManager wallpapers = WallpaperManager.getInstance(gallery);
		// The bitmap is not there when the menu action returns, so waitFor keeps idling the looper
		// until the shadow holds one.
		LadyLinesActivityTest.waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Maria's second photo is the blue one.
		assertEquals(90, wallpaper.getWidth());
		assertEquals(Color.rgb(0x1e, 0x88, 0xe5), wallpaper.getPixel(45, 60));
		assertEquals(gallery.getString(R.string.success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savesThePhotoOnScreenUnderNameAndPageOrSaysWhyNot() throws Exception {
		GalleryActivity gallery = openGallery(main, 1, 2);
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The name is the person's name followed by the position passed in: Maria at position 2
		// gives Maria2.jpg.
		File saved = new File(pictures, "Maria2.jpg");
		chooseMenuItem(gallery, R.string.save_foto);
		LadyLinesActivityTest.waitFor(() -> saved.exists());
		// The toast is the saved text followed directly by the full file path.
		assertEquals(gallery.getString(R.string.saved) + saved, ShadowToast.getTextOfLatestToast());
		assertEquals(90, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		// A folder where the photo's file should be: the file can't be written.
		saved.delete();
		// A folder of the same name makes opening the file for writing fail, and the activity then
		// reports filenotfound.
		saved.mkdir();
		chooseMenuItem(gallery, R.string.save_foto);
		// Waits on the toast rather than the disk, since nothing new appears there.
		LadyLinesActivityTest.waitFor(() -> gallery.getString(R.string.filenotfound).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void photoThatFailsToLoadShowsReasonAndDeleteIcon() throws Exception {
		// A single URL that is expected to be missing from the served folder, for which the server
		// answers 404.
		Intent intent = new Intent(main, GalleryActivity.class)
				.putExtra(Extra.IMAGES, new String[] {"http://localhost:8765/p/none.png"});
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

		View page = ((ImageViewPager) gallery.findViewById(R.id.pager)).getChildAt(0);
		// The load fails in the background, and the reason arrives as a toast some time later.
		LadyLinesActivityTest.waitFor(() -> "Input/Output error".equals(ShadowToast.getTextOfLatestToast()));
		TouchImageView photo = page.findViewById(R.id.image);
		// Checks that the drawable was made from the platform delete icon rather than from any
		// photo.
		assertEquals(android.R.drawable.ic_delete, shadowOf(photo.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void randomPhotosComeInRoundsOfThreeAndKeepTheGridsPage() throws Exception {
		// Moves to page 2 first, so the test can check that random draws leave that page as it
		// was.
		LadyLinesActivityTest.click(main, R.string.next);
		Intent intent = null;
		for (int run = 0; run < 4; run++) {
			LadyLinesActivityTest.click(main, R.string.random);
			intent = shadowOf(main).getNextStartedActivity();
			assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getStringExtra(Extra.GIRLNAME).startsWith("RANDOMGIRL"));
			String[] photos = intent.getStringArrayExtra(Extra.IMAGES);
			// 1200 photos, checked below as 400 sets of three.
			assertEquals(1200, photos.length);
			for (int i = 0; i < photos.length; i += 3) {
				// Each set must come from PHOTOS and, by the next check, hold three different
				// photos.
				assertTrue(PHOTOS.containsAll(Arrays.asList(photos[i], photos[i + 1], photos[i + 2])));
				assertEquals(3, new HashSet<String>(Arrays.asList(photos[i], photos[i + 1], photos[i + 2])).size());
			}
			// The grid names its cells from the reader's page, which must still be page 2.
			assertEquals("Kira", ((TextView) LadyLinesActivityTest.cell(main, R.id.girlview, 0)
					.findViewById(R.id.album_name)).getText().toString());
		}
		// Opens the last random intent to check that the pager offers all 1200 photos and loads
		// the pages it holds.
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
		ImageViewPager pager = gallery.findViewById(R.id.pager);
		assertEquals(1200, pager.getAdapter().getCount());
		waitForPhotos(pager);
	}

	@Test
	public void randomPhotosPassOverPersonsWithFewerThanThree() throws Exception {
		// Only the first person has three photos; the other ten have two or none.
		StringBuilder persons = new StringBuilder("{\"foto\":[\"r\",\"g\",\"b\"]}");
		for (int i = 1; i < 11; i++) {
			// Odd i get two photos and even i none, five persons each.
			persons.append(i % 2 == 0 ? ",{\"foto\":[]}" : ",{\"foto\":[\"r\",\"g\"]}");
		}
		JsonReader reader = JsonReader.getInstance();
		// Replaces the shared reader's catalogue with a single page of these eleven persons.
		reader.loadJsonArray("{\"Pages\":[{\"Person\":[" + persons + "]}]}");
		// Drawn on another thread, so that a draw that never ends fails the test.
		String[] photos = Executors.newSingleThreadExecutor().submit(reader::getRandomFoto).get(30, TimeUnit.SECONDS);
		assertTrue(photos.length > 0);
		for (int i = 0; i < photos.length; i += 3) {
			// Every set must be r, g and b in some order, so only the first person can ever be
			// drawn.
			assertEquals(new HashSet<String>(Arrays.asList("r", "g", "b")),
					new HashSet<String>(Arrays.asList(photos[i], photos[i + 1], photos[i + 2])));
		}
	}
}
