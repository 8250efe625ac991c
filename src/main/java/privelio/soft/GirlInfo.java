/*
 * Profile screen for one person on the page that JsonReader currently holds. It shows the name,
 * the city and the first cover picture, plus a grid of photo URLs taken from the launching Intent.
 * Tapping a grid cell opens GalleryActivity at that index with all of the person's photos, and
 * clickUrl opens the person's url entry in another app. The JsonReader instance must be created,
 * loaded and set to the same page the index came from before this screen starts.
 */
package privelio.soft;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class GirlInfo extends BaseActivity{
	
	ImageAdapter AlbumAdapter;
	private JsonReader js;
	private DisplayImageOptions options;
	int selectedGirl;
	private String[] imageUrls;
	
	boolean showStartAppBanner = true;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.girlsinfo);
        js = JsonReader.getInstance();
        Intent ladyIntent = getIntent();
        // This index is read against JsonReader's current page, not against a global list.
        selectedGirl = ladyIntent.getIntExtra(Extra.IMAGE_POSITION, 0);
        imageUrls = ladyIntent.getStringArrayExtra(Extra.IMAGES);
        
        // Grid cells show a wait image while loading, and IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4
        // and so on of full size.
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.wait_image)
		.showImageForEmptyUri(R.drawable.image_for_empty_url)
		.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.build();
        
        
        Button nameGirl = (Button)findViewById(R.id.nameGirl);
        TextView sity = (TextView)findViewById(R.id.sity);
        
        ImageView avatar = (ImageView)findViewById(R.id.avatar);
        GridView album = (GridView)findViewById(R.id.album);
        
        nameGirl.setText(js.getName(selectedGirl));
        sity.setText(js.getsity(selectedGirl));
        
        // Cover 0 is used as the avatar; if the person has no cover, getcover returns an empty
        // string.
        imageLoader.displayImage(js.getcover(selectedGirl, 0), avatar, options);

        setTitle(js.getName(selectedGirl));
        
        AlbumAdapter = new ImageAdapter();
        album.setAdapter(AlbumAdapter);
 
        album.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
        	public void onItemClick(
        		AdapterView<?> parent, android.view.View v, int position, long id) {
        		
        		Intent girlInfoIntent = new Intent(GirlInfo.this, GalleryActivity.class);
        		girlInfoIntent.putExtra(Extra.IMAGE_POSITION, position);
        		// The gallery gets the person's full foto list, and the tapped position becomes
        		// its starting page.
        		girlInfoIntent.putExtra(Extra.IMAGES, js.getAllFoto(selectedGirl) );
        		girlInfoIntent.putExtra(Extra.GIRLNAME, js.getName(selectedGirl) );
        		startActivity(girlInfoIntent);
        	}
       });
    }
        
    /**
     * This opens the person's url entry with ACTION_VIEW, so whichever app handles that link shows
     * it. The View argument is not used.
     */
    public void clickUrl(View v){
    	Intent intent = new Intent(Intent.ACTION_VIEW, 
		Uri.parse(js.geturl(selectedGirl)));
		
		startActivity(intent);
    }
	
    public class ImageAdapter extends BaseAdapter {
		
		public int getCount() {
			return imageUrls.length;
		}

		/**
		 * No data object is returned here; the grid's click listener works from the position
		 * alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			final ImageView imageView;
			// A recycled cell is reused as it is, and displayImage below binds it to the URL of
			// the new position.
			if (convertView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_grid_only_image, parent, false);
			} else {
				imageView = (ImageView) convertView;
			}

			imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(GirlInfo.this, R.anim.fade_in);

					view.setAnimation(anim);
					anim.start();
				}
			});
			
			return imageView;
		}
	}
}
