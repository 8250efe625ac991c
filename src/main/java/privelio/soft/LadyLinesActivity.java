/*
 * Shows a paged grid of album covers built from a JSON file that JsonReader parses and serves one
 * page at a time. On create it counts launches in preferences, copies bundled assets into the
 * files directory without overwriting, reads the local data.json and, on success, postDownload
 * builds the grid adapter and page label. tryDownload fetches a version number; when it is above
 * the stored VERSION, DownloadFiless downloads, parses and saves the JSON and records the new
 * version, otherwise the local file is read again. The page buttons move currentpage and refresh
 * imageUrls from the reader, and taps on covers, page buttons and the random gallery each roll a
 * chance to show an ad.
 */
package privelio.soft;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.xdtaagud.eoffjwik123379.AdListener;
import com.xdtaagud.eoffjwik123379.Prm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class LadyLinesActivity extends BaseActivity{

	private final String log_tag = "Lines";
	/**
	 * Holds the files directory with a trailing separator until onCreate appends data.json after
	 * CopyAssets; CopyAssets needs the directory form, and everything after it uses the full file
	 * path.
	 */
	private String fileJSON = "";
	/**
	 * Zero-based index of the page the grid shows; countpage is taken from the reader after each
	 * load.
	 */
	private int currentpage = 0;
	private int countpage = 0;
	final int DIALOG_RATEAPP = 1;
	final String COUNT_START = "count_start";
	final String SHOW_RATE_DIALOG = "show_rate_dialog";
	final String VERSION = "version";
	/**
	 * Number of earlier launches, read before the stored counter is incremented.
	 */
	int count_start = 0;
	int showMoreAppsCount = 0;
	
	boolean showAd = true;
	boolean showRateDialog = true;
	
	/**
	 * Assigned by DownloadVer right after it starts DownloadFiless; the download's onPostExecute
	 * runs later on the UI thread, so the value is already set when it is saved as VERSION.
	 */
	int versionJsonFileOnline = 0;
	boolean showStartAppBanner = true;
	
	int countOpenGallery = 0;

	SharedPreferences sPref;
	SharedPreferences.Editor ed;
	Random random;
	
	// загрузчик JSON-файла
	private JsonReader js;
	
	// JSON-файл
	File jsonfile;

	// URL адреса пикчей
	private String[] imageUrls;
	// настройки отображения картинок
	private DisplayImageOptions options;
	// адаптер для заполнения сетки картинками
	private ImageAdapter AlbumCoverAdapter;

	// сетка в которой мы будет расставлять наши изображения
	public GridView girlview;
	ProgressBar progressdownload;
	TextView pageText;
	TextView warningText;
	Button restartDownload;
	// рекламный SDK
	Prm Airpush;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
						
		// пути до нашего файла
		fileJSON = getFilesDir() + File.separator;		
		
		// The counter is read before it is written back plus one, so the first launch sees 0 and
		// the rate dialog appears only from the second launch on, until SHOW_RATE_DIALOG is
		// cleared. Example: the third launch reads 2 and stores 3.
		sPref = getPreferences(MODE_PRIVATE);
		count_start = sPref.getInt(COUNT_START, 0);
		showRateDialog = sPref.getBoolean(SHOW_RATE_DIALOG, true);
		ed = sPref.edit();
		ed.putInt(COUNT_START, count_start + 1);
		ed.commit();
		if (showRateDialog && count_start > 0)
			showDialog(DIALOG_RATEAPP);
		
		random = new Random();
		// загрузка JSON в память
		js = JsonReader.getInstance();
		// файл с JSON
		jsonfile = new File(fileJSON + "data.json");
        
		progressdownload = (ProgressBar) findViewById(R.id.progressdownload);
		
		girlview = (GridView) findViewById(R.id.girlview);
		warningText = (TextView) findViewById(R.id.warningtext);
		restartDownload = (Button) findViewById(R.id.restartDownload);
		
        // The ad object is created only once per activity instance; adCallbackListener is a field
        // initializer, so it already exists here.
        if (Airpush == null)
            Airpush = new Prm(LadyLinesActivity.this, adCallbackListener, false);		

		// копируем assets папку в нашу директорию файлов
		CopyAssets();
		// Must follow CopyAssets, which builds each destination path by appending an asset name to
		// the directory path.
		fileJSON = fileJSON + "data.json";
		// читаем данные из локального файла
		DownloadOffline();
	}

	// функция для копирования файлов из ассетов в директорию приложения, чтобы там с ними возиться в дальнейшем
    private void CopyAssets() {
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        // Each asset in the root folder is copied once. A file of the same name in the files
        // directory, such as a downloaded data.json, is kept. A failed copy is logged and the loop
        // moves on to the next file.
        for(String filename : files) {
            if(new File(fileJSON + filename).exists())
                continue;
            InputStream in = null;
            OutputStream out = null;
            try {
              in = assetManager.open(filename);   // Входной поток
              out = new FileOutputStream(fileJSON + filename);
              Log.v(log_tag, fileJSON + filename);
              copyFile(in, out);
              in.close();
              in = null;
              out.flush();
              out.close();
              out = null;
              
            } catch(Exception e) {
                Log.e("tag", e.getMessage());
            }       
        }
    }
    
    // функция для записи файлов ассета в директорию файлов
    private void copyFile(InputStream in, OutputStream out) throws IOException {
      // Copies in 1024-byte chunks until read returns -1, writing only the count actually read so
      // the last partial chunk is not padded; the caller closes both streams.
      byte[] buffer = new byte[1024];
      int read;
      while((read = in.read(buffer)) != -1){
        out.write(buffer, 0, read);
      }
    }
    
    // читаем данные из локального JSON-файла
    private void DownloadOffline(){
    	// A result of 0 means the file was parsed; any other value shows the notInternet toast and
    	// leaves the grid as it was.
    	int returnResult = js.readJSONFile(fileJSON);
    	if(returnResult == 0){
			postDownload();					
		}else{
			// если не удался разбор файла, то покажем сообщение
			Toast.makeText(getApplicationContext(), getString(R.string.notInternet), Toast.LENGTH_SHORT).show();
		}
    }
       
    /**
     * nextInt(100) yields 0..99, so procent is a chance in percent: showAds(12) shows the wall ad
     * when the draw is 0..11, 12 times in 100; 0 never shows it and 100 or more always does.
     */
    private void showAds(int procent){
    	if(random.nextInt(100) < procent){
	    	Log.v(log_tag, "start smartwallAds");
	    	Airpush.runSmartWallAd();
	    }
    }
    
    /**
     * Used as the fallback when the SDK reports that no smart wall ad is available.
     */
    private void showFlowBanner(){
    	if(Airpush != null){
    		Airpush.run360Ad(LadyLinesActivity.this, 0, false, null);
    	}
    }
    
    /**
     * This builds a new adapter and click listener on each call. Every load puts the reader back on
     * page 0, so currentpage goes back to it too.
     */
    private void postDownload() {    	
		currentpage = 0;
		pageText = (TextView) findViewById(R.id.current_page);
		imageUrls = js.getAllCoverAlbum();
		
		// The options are read by the adapter on every getView, so each load rebuilds them
		// together with the adapter.
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.wait_image)
        .showImageForEmptyUri(R.drawable.image_for_empty_url)
        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
		
		// The adapter reads the imageUrls field at call time, so the page buttons only need to
		// reassign it and call notifyDataSetChanged.
		this.AlbumCoverAdapter = new ImageAdapter(LadyLinesActivity.this); 
		girlview.setAdapter(this.AlbumCoverAdapter);

		// когда произошел клик на пикчи
		girlview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// A 2 percent chance of an ad on each cover tap.
				showAds(2);
				countOpenGallery++;
				showMoreAppsCount = 0;
				Intent girlInfoIntent = new Intent(LadyLinesActivity.this, GirlInfo.class);
				// The position is the index within the current page, and the photo list passed
				// along is the one the reader gives for that cover.
				girlInfoIntent.putExtra(Extra.IMAGE_POSITION, position);
				girlInfoIntent.putExtra(Extra.IMAGES, js.getAllCoverFoto(position));
				startActivity(girlInfoIntent);
			}
		});
		countpage = js.getCountPage();
		// The label is one-based: with currentpage 0 and countpage 5 it reads page 1 of 5, using
		// the localized words.
		pageText.setText(getString(R.string.page) + " " + (currentpage + 1) + " " + getString(R.string.of) + " " + countpage);
    }
    
    /**
     * Serves the covers of the current page: the count is imageUrls length at call time, and
     * getItem returns null, so only positions and ids identify cells.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;
        public ImageAdapter(Context context) {
            this.context = context;
        }

        public int getCount() {
            return imageUrls.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View gridView;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // A recycled cell is reused as is; only its text and image are replaced below.
            if (convertView == null) {
                // разметка ячейки сетки
                gridView = inflater.inflate(R.layout.item_grid_image, null);
            } else {
                gridView = convertView;
            }
            final ImageView imageView = (ImageView) gridView.findViewById(R.id.image);
            TextView textView = (TextView) gridView.findViewById(R.id.album_name);
            // The name comes from the reader by position, so it matches imageUrls only while both
            // refer to the same page.
            textView.setText(js.getName(position));
            
            // The stub image shows while loading; the fade-in runs only once a bitmap has arrived.
            imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(LadyLinesActivity.this, R.anim.fade_in);
					imageView.setAnimation(anim);
					anim.start();
				}
			});
           
            return gridView;
        }

    }

    // Функция скачивает файл
    private class DownloadFiless extends AsyncTask<String, Integer, Void> {
    	String plain;
    	boolean isError = false;
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();

			// The grid stays hidden and the retry button stays visible until onPostExecute sees a
			// successful download.
			girlview.setVisibility(GridView.INVISIBLE);
    		progressdownload.setVisibility(ProgressBar.VISIBLE);
    		warningText.setVisibility(TextView.VISIBLE);
    		warningText.setText(R.string.downloading);
    		restartDownload.setVisibility(Button.VISIBLE);
		}
    	
        @Override
        protected Void doInBackground(String... sUrl) {
        	
            int count;
            
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                
                InputStream input = new BufferedInputStream(url.openStream());
                // Opening the stream empties any existing data.json before anything is fetched; on
                // failure onPostExecute deletes the file so a partial one is not read later.
                final OutputStream output = new FileOutputStream(fileJSON);

                // The whole body is kept in memory so the same bytes can be parsed and then
                // written to the file.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                
                while ((count = input.read(data)) != -1) {
                    content.write(data, 0, count);
                }
                
                // сохраним JSON в переменной
                plain = new String(content.toByteArray());
                
                // получим все картинки
                js.loadJsonArray(plain);
                                
                // сохраним JSON в файле
                output.write(content.toByteArray());
                output.flush();

                output.close();
                input.close();

            } catch (Exception e) {
                Log.v(log_tag, "Error downloadess file - " + e.getMessage());
                isError = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {
        	
        	// On failure the file is removed and VERSION is reset to 0, so the next tryDownload
        	// treats any positive server version as newer; the progress bar goes away, but the
        	// grid stays hidden and the retry button stays visible.
        	if(isError){
        		jsonfile.delete();
        		ed = sPref.edit();
				ed.putInt(VERSION, 0);
				ed.commit();
				warningText.setText(R.string.notInternet);
				progressdownload.setVisibility(ProgressBar.GONE);
        		return;
        	}
        	
        	girlview.setVisibility(GridView.VISIBLE);
			progressdownload.setVisibility(ProgressBar.GONE);
			warningText.setVisibility(TextView.GONE);
			restartDownload.setVisibility(Button.GONE);
			
			// The new version is recorded only after a successful download, never on the error
			// path.
			ed = sPref.edit();
			ed.putInt(VERSION, versionJsonFileOnline);
			ed.commit();
				
        	// Rebuilds the adapter and page label from the freshly loaded data.
        	postDownload();
        }
    }
    
    // загрузка версии
    private class DownloadVer extends AsyncTask<String, Void, Integer> {
        /**
         * Stays 0 when the fetch fails or the body is not a plain integer.
         */
        int result = 0;

        @Override
        protected Integer doInBackground(String... sUrl) {
        	String plain;
            try {
                
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                
                InputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int count = 0;
                               
                while ((count = input.read(data)) != -1) {
                    content.write(data, 0, count);
                }
                
                // номер версии JSON-файла на сервере
                plain = new String(content.toByteArray());
                input.close();
                result = Integer.valueOf(plain);
                
            } catch (Exception e) {
                Log.v(log_tag, "Error downloades ver file - " + e.getMessage());
            }
            
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
        	// Example: server 7 with stored 5 starts the download, while stored 7 reads the local
        	// file; a failed fetch gives 0, which never exceeds a stored value of 0 or more, so it
        	// also falls back to the local file.
        	if(result > sPref.getInt(VERSION, 0)){
        		Log.v(log_tag, "Update version");
				DownloadFiless downloadFiless = new DownloadFiless();
				downloadFiless.execute(getString(R.string.url_json));
				versionJsonFileOnline = result;
        	}else{
        		Log.v(log_tag, "Version equals");
        		DownloadOffline();
        	}
        }
    }
    
	// переключить страничку
	public void nextPageClick(View v) {
		showAds(12);
		showMoreAppsCount = 0;
		// Moves only while a next page exists: with countpage 3 it goes 0 to 1 and 1 to 2, and at
		// 2 nothing changes. The ad roll above happens either way.
		if (countpage > (currentpage + 1)) {
			currentpage++;
			// переключаем велосипед на следующую страничку
			js.switchPage(currentpage);
			pageText.setText(getString(R.string.page) + " " + (currentpage + 1) + " " + getString(R.string.of) + " " + countpage);
			// получаем адреса обложек новой странички
			imageUrls = js.getAllCoverAlbum();
			// обновляем отображение сетки
			AlbumCoverAdapter.notifyDataSetChanged();
			// Scrolls the grid back to the first cover of the newly shown page.
			girlview.setSelection(0);
			girlview.requestFocusFromTouch();
			girlview.setSelection(0);
		}
	}

	// открыть галерею со случайными фотками
	public void randomPageClick(View v) {
		showMoreAppsCount = 0;
		showAds(25);
		Intent girlInfoIntent = new Intent(LadyLinesActivity.this, GalleryActivity.class);
		// The gallery name is RANDOMGIRL followed by a number from 0 to 99.
		girlInfoIntent.putExtra(Extra.GIRLNAME, Extra.RANDOMGIRL + random.nextInt(100));
		girlInfoIntent.putExtra(Extra.IMAGE_POSITION, 0);
		// случайные фотки
		girlInfoIntent.putExtra(Extra.IMAGES, js.getRandomFoto());
		// Re-selects currentpage in the reader after getRandomFoto, keeping the reader on the page
		// the grid shows.
		js.switchPage(currentpage);
		startActivity(girlInfoIntent);
	}

	/**
	 * Online, it checks the server version first; offline, it reads the existing local file or
	 * asks for a connection when there is none.
	 */
	public void tryDownload(View v) {

		warningText.setText(R.string.downloading);
		// проверим находимся мы в сети или не нужно и проверим если есть свежий json файл на сервере
		if (isOnline()) {
			DownloadVer downloadVer = new DownloadVer();
			downloadVer.execute(getString(R.string.url_ver));
		} else {
			if (jsonfile.exists()) {
				DownloadOffline();
			} else {
				warningText.setText(R.string.need_internet);
			}
		}
	}
    
	// переключить страничку
	public void previousPageClick(View v) {
		showAds(12);
		showMoreAppsCount = 0;
		// Stops at page 0; the ad roll above still happens on every press.
		if (currentpage > 0) {
			currentpage--;
			// переключаем велосипед на предыдущую страничку
			js.switchPage(currentpage);
			pageText.setText(getString(R.string.page) + " " + (currentpage + 1) + " " + getString(R.string.of) + " " + countpage);
			// получаем адреса обложек новой странички
			imageUrls = js.getAllCoverAlbum();
			// обновляем отображение сетки
			AlbumCoverAdapter.notifyDataSetChanged();
			girlview.setSelection(0);
			girlview.requestFocusFromTouch();
			girlview.setSelection(0);
		}
	}
	
    
    // проверсти подключен ли интернет
 	public boolean isOnline() {
 		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
 		// No active network is treated as offline, as is a network that exists but is not
 		// connected.
 		NetworkInfo nInfo = cm.getActiveNetworkInfo();
 		if (nInfo != null && nInfo.isConnected()) {
 			Log.v("status", "ONLINE");
 			return true;
 		}
 		else {
 			Log.v("status", "OFFLINE");
 			return false;
 		}
 	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the rate dialog is built here; both of its buttons share myClickListener.
		if (id == DIALOG_RATEAPP) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.title_rate);
			adb.setMessage(R.string.text_rate);
			adb.setIcon(R.drawable.ic_launcher);
			adb.setNegativeButton(R.string.no_rate, myClickListener);
			adb.setPositiveButton(R.string.yes_rate, myClickListener);
			return adb.create();
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Of all the callbacks, only noAdAvailableListener acts, falling back to the 360 banner.
	 */
	AdListener adCallbackListener = new AdListener() {

		@Override
		public void onSmartWallAdShowing() {

		}

		@Override
		public void onSmartWallAdClosed() {

		}

		@Override
		public void onSDKIntegrationError(String arg0) {

		}

		@Override
		public void onAdError(String arg0) {

		}

		@Override
		public void onAdCached(AdType arg0) {

		}

		@Override
		public void noAdAvailableListener() {
			showFlowBanner();
		}
	};
	
    DialogInterface.OnClickListener myClickListener = new Dialog.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button is handled: it opens the store page and clears
			// SHOW_RATE_DIALOG so the dialog stops appearing; the negative button just closes it,
			// and it returns on the next launch.
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=privelio.soft"));
				startActivity(intent);
				ed = sPref.edit();
				ed.putBoolean(SHOW_RATE_DIALOG, false);
				ed.commit();
				break;
			}
		}
	};

	public void onAdClickListener() {
		
	}

	public void onAdExpandedListner() {
		
	}

	public void onAdLoadedListener() {
		
	}

	public void onAdLoadingListener() {
		
	}

	public void onCloseListener() {
		
	}

	/**
	 * The only ad callback in this group that does anything; the others are empty.
	 */
	public void onErrorListener(String arg0) {
		Log.v(log_tag, "Error Ad + " + arg0);
	}

}
