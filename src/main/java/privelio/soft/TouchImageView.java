/*
 * Zooms by scaling the view itself with a pinch, held between 1 and 4, and pans it by moving its
 * translation with one-finger drags measured in screen pixels. Every pan is clamped so the zoomed
 * image never uncovers the view's bounds. onTouchEvent passes each event to the scale detector
 * first, then pans. canScrollHorizontally uses the same bound as panBy, so an enclosing pager
 * turns the page only once the photo's edge has been reached.
 */
package privelio.soft;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A photo that zooms with a pinch and, zoomed, pans with a drag. It scrolls horizontally while a
 * zoomed edge is still outside the view, which is what ViewPager asks before turning a page.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private final ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private int lastPointers;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Keeps the parent pager from taking over the gesture while a pinch is under way.
				getParent().requestDisallowInterceptTouchEvent(true);
				// Example: at scale 2 a factor of 3 would give 6, which is cut to MAX_SCALE 4.
				// Shrinking stops at 1, where there is no room to pan.
				float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				// Re-clamps the current translation to the new bound, which shrinks when zooming
				// out.
				panBy(0, 0);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Screen coordinates, since the view's own ones move with its zoom and pan.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && lastPointers == 1) {
			// Pans only when both this event and the one before had a single finger, so lifting
			// one finger of a pinch doesn't make the photo jump.
			panBy(event.getRawX() - lastX, event.getRawY() - lastY);
		}
		lastX = event.getRawX();
		lastY = event.getRawY();
		lastPointers = event.getPointerCount();
		return true;
	}

	private void panBy(float dx, float dy) {
		// A view scaled about its centre overhangs each side by (scale − 1) × width / 2. For a
		// width of 90 at scale 2 that is 45 pixels.
		float maxX = (getScaleX() - 1) * getWidth() / 2;
		float maxY = (getScaleY() - 1) * getHeight() / 2;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float maxX = (getScaleX() - 1) * getWidth() / 2;
		// Dragging left (direction > 0) stays possible while the translation is above −maxX, that
		// is, while the right edge still hangs outside. At scale 1, maxX is 0 and both directions
		// give false.
		return direction > 0 ? getTranslationX() > -maxX : getTranslationX() < maxX;
	}
}
