/*
 * Adds nothing to ViewPager but the constructor that layout inflation calls, so all paging
 * behaviour is inherited unchanged.
 */
package privelio.soft;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pages through photos. Before turning a page ViewPager asks the view under the finger whether it
 * can still scroll that way, so a zoomed TouchImageView pans first.
 */
public class ImageViewPager extends ViewPager {
	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
