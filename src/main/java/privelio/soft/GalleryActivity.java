/*
 * Shows a full-screen, swipeable pager of photos whose URLs, start index and name arrive in the
 * launching Intent. Each page inflates its own layout and asks the shared image loader to fill it.
 * Every completed load advances a counter that now and then asks the Prm object for an ad, and the
 * Prm callback falls back to a second ad call when none is available. The options menu loads the
 * page currently shown again and either sets it as the wallpaper or writes it as a JPEG to the
 * public Pictures folder. Loads still pending are stopped when the screen stops.
 */
package privelio.soft;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.xdtaagud.eoffjwik123379.AdListener;
import com.xdtaagud.eoffjwik123379.Prm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class GalleryActivity extends BaseActivity {
	private String[] imageUrls;
	private DisplayImageOptions options;
	private ImageViewPager pager;
	Random random;
	String girlName;
		
	private final int MENU_WALLPAPER = 1;
	private final int MENU_SAVE = 2;
	private final int MENU_GROUP = Menu.NONE;
	
	private int countForAd = 0;
	boolean showStartAppBanner = true;
	Prm Airpush;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView, so this call and the fullscreen
		// flags come ahead of setting the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// hide panel free
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);
		Bundle extras = getIntent().getExtras();
		// The URL array drives both the page count and the menu actions; the name becomes the
		// title and the prefix of saved file names.
		imageUrls = extras.getStringArray(Extra.IMAGES);
		int pagerPosition = extras.getInt(Extra.IMAGE_POSITION, 0);
		girlName = extras.getString(Extra.GIRLNAME);

		// These options are shared by every page: images are cached in memory and on disc, decoded
		// as RGB_565 (two bytes per pixel instead of four), and subsampled by an integer factor to
		// fit the view.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.image_for_empty_url)
				.cacheInMemory().bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
		random = new Random();
				
		pager = (ImageViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// This is set after the adapter so the index falls inside its page range; it is the grid
		// position the caller tapped.
		pager.setCurrentItem(pagerPosition);
		
		setTitle(girlName);
		
		// The listener field is already set here, because field initializers run when the activity
		// is constructed, before onCreate.
		if(Airpush==null){
			Airpush = new Prm(GalleryActivity.this, adCallbackListener, false);
		}
	}
		
	 /**
	  * Only the no-ad callback does anything: it turns to showFlowBanner as a second try. The
	  * other events are ignored.
	  */
	 AdListener adCallbackListener = new AdListener() {
			
			@Override
			public void onSmartWallAdShowing() {}
			
			@Override
			public void onSmartWallAdClosed() {}
			
			@Override
			public void onSDKIntegrationError(String arg0) {}
			
			@Override
			public void onAdError(String arg0) {}
			
			@Override
			public void noAdAvailableListener() {
				showFlowBanner();
			}
			
			@Override
			public void onAdCached(AdType arg0) {}
	};

	//вывод smartwallsApps
	private void showAds(int procent){
		// nextInt(100) yields 0 to 99, so procent is a chance in percent. For example, showAds(4)
		// passes for the four values 0 to 3, which is 4 calls in 100 on average.
		if(random.nextInt(100)<procent) {
			Log.v(log_tag,"start smartwallAds");
			Airpush.runSmartWallAd();
		}
	};

	/**
	 * The null check covers callbacks that arrive while the Prm field is unset.
	 */
	private void showFlowBanner(){
		if(Airpush!=null)
			Airpush.run360Ad(GalleryActivity.this, 0, false, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items share one group and are told apart in onOptionsItemSelected by the ids 1 and
		// 2.
		menu.add(MENU_GROUP, MENU_WALLPAPER, Menu.NONE, R.string.install_wallpaper);
		menu.add(MENU_GROUP, MENU_SAVE, Menu.NONE, R.string.save_foto);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case MENU_WALLPAPER:
				Log.i(log_tag, "Click Install Wallpaper");
				final Context context = getBaseContext();
				// The image is fetched again through the loader, which may answer from its cache.
				// The wallpaper is set only in the completion callback, and this listener leaves
				// failures unhandled, so a failed load changes nothing and shows no message.
				imageLoader.loadImage(imageUrls[pager.getCurrentItem()], new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
						try {
							context.setWallpaper(loadedImage);
							Toast.makeText(context, getText(R.string.success), Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							e.printStackTrace();
							Log.v(log_tag, "error set wallpaper - " + e.getMessage ());
						}
					}
				});
				break;
			case MENU_SAVE:
				final Context context2 = getBaseContext();
				// The page index is captured now because the user may swipe before the load
				// finishes. It also forms the file name, so saving the same page twice overwrites
				// one file.
				final int current = pager.getCurrentItem();
				imageLoader.loadImage(imageUrls[current], new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						try 
						{
							// For example, girlName "Model" and current 3 give
							// Pictures/Model3.jpg.
							String Path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + girlName + current + ".jpg";
							Log.v(log_tag,Path);
							FileOutputStream fos = new FileOutputStream(Path);
							// Quality 100 is the highest JPEG setting, and JPEG keeps no alpha
							// channel.
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
							Toast.makeText(context2, getText(R.string.saved) + Path, Toast.LENGTH_SHORT).show();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(context2, getText(R.string.filenotfound), Toast.LENGTH_SHORT).show();
						} catch (IOException e) {
							Toast.makeText(context2, getText(R.string.ioexception), Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		// This cancels the loader's pending tasks, so their callbacks don't run for a screen that
		// is no longer visible.
		imageLoader.stop();
		super.onStop();
	}
	
	/**
	 * Each page's view is its own key: instantiateItem returns the inflated layout,
	 * isViewFromObject compares with equals, and destroyItem removes that same view from the
	 * pager.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;
		
		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		
		@Override
		public void finishUpdate(View container) {
		}
		
		@Override
		public int getCount() {
			return images.length;
		}
		
		@Override
		public Object instantiateItem(View view, int position) {
			// A fresh layout is inflated for each page with no parent, because it is added to the
			// pager further down.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			
			imageLoader.displayImage(images[position], imageView, options,
					new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							String message = null;
							// Only the three named failure types get a message; any other type
							// leaves message null.
							switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								default:
									break;
							}
							Toast.makeText(GalleryActivity.this, message, Toast.LENGTH_SHORT).show();
							
							spinner.setVisibility(View.GONE);
							// A failed page shows the platform delete icon in place of the photo.
							imageView.setImageResource(android.R.drawable.ic_delete);
						}
						
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							Animation anim = AnimationUtils.loadAnimation(GalleryActivity.this, R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
							// This counts completed loads across all pages, cached ones included.
							// At the 8th load showAds(4) runs once. At the 21st the counter
							// returns to 0, so the next load counts as 1 and the cycle gives one 4
							// percent chance every 21 loads.
							countForAd++;
							if(countForAd == 8){
								showAds(4);
							}
							if(countForAd == 21){
								countForAd = 0;
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
			
			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		
		@Override
		public Parcelable saveState() {
			// No state is saved, so restoreState has nothing to read.
			return null;
		}
		
		@Override
		public void startUpdate(View container) {
		}
	}
}
