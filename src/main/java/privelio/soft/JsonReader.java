/*
 * Holds one parsed JSON document and answers questions about the persons on one of its pages at a
 * time. Data comes in through readJSONFile or loadJsonArray; both parse the text and select page
 * 0. switchPage moves to another page, and every per-person getter then reads index i from that
 * page's Person array. Each entry is expected to carry name, sity and url strings plus cover and
 * foto arrays of URLs. The shared instance exists only after initInstance, and the getters need a
 * successful load first, since personsArray starts null.
 */
package privelio.soft;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
	
	
	/**
	 * This stays null until initInstance runs; getInstance just returns it.
	 */
	private static JsonReader mInstance = null;
	private JSONObject jObject;
	/**
	 * This is the current page's Person array, replaced by the loads, switchPage and
	 * getRandomFoto.
	 */
	private JSONArray personsArray = null;
	private final String log_tag = "JsonReader";
	private int countpage;
	private Random rand;
	
	public static void initInstance()
	{
	    Log.d("MY","MySingleton::InitInstance()");
	    // Only the first call creates the instance, so later calls keep any data already loaded.
	    if (mInstance == null) 
	    {
	        // Create the instance
	        mInstance = new JsonReader();
	    }
	}
	
	/**
	 * The constructor is public, so instances other than the shared one can be made; they start
	 * with no data.
	 */
	public JsonReader()
	{
		
	}
	
	public static JsonReader getInstance() 
	{
	    Log.d("MY","JsonReader::getInstance()");
	    return mInstance;
	}
	
	/**
	 * Like the other getters, a JSONException (a missing key, or an index past the end) is printed
	 * and the default is returned: an empty string here, 0 for the counting getters.
	 */
	public String getName(int i){
		String returnString="";
		try {
			returnString = personsArray.getJSONObject(i).getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;	
	}
	
	public String getsity(int i){
		String returnString="";
		try {
			returnString = personsArray.getJSONObject(i).getString("sity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;	
	}
	
	public String geturl(int i){
		String returnString="";
		try {
			returnString = personsArray.getJSONObject(i).getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;	
	}
	
	public String getcover(int i,int number){
		String returnString="";
		try {
			returnString = personsArray.getJSONObject(i).getJSONArray("cover").getString(number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnString;	
	}
	
	public int getLengthCover(int i){
		int returnInt=0;
		try {
			returnInt = personsArray.getJSONObject(i).getJSONArray("cover").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnInt;	
	}

    public int getNumberPersons(){//Возвращяет кол-во моделей на страници

        return personsArray.length();
    }
	
	public int getLengthFoto(int i){
		int returnInt=0;
		try {
			returnInt = personsArray.getJSONObject(i).getJSONArray("foto").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnInt;	
	}
	
	public String getfoto(int i,int number){
		String returnString="";
		try {
			returnString = personsArray.getJSONObject(i).getJSONArray("foto").getString(number);
		} catch (JSONException e) {
			Log.v(log_tag, "error getFoto(i="+i + ",number = " + number );
			e.printStackTrace();
		}
		return returnString;	
	}

	/**
	 * This takes cover 0 of each person on the current page. A person whose cover is missing is
	 * skipped, so the result can be shorter than the page and its indexes may not match person
	 * indexes.
	 */
	public String[] getAllCoverAlbum(){
		List<String> links = new ArrayList<String>();
		for(int i = 0; i < personsArray.length();i++){
			try {
				links.add(personsArray.getJSONObject(i).getJSONArray("cover").getString(0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return links.toArray(new String[0]);
	}
	
	public String[] getAllCoverFoto(int numberGirl){
		List<String> links = new ArrayList<String>();
		try {
			// The cover array is read again on every pass. An error stops the loop, and the covers
			// gathered so far are returned.
			for(int i = 0; i < personsArray.getJSONObject(numberGirl).getJSONArray("cover").length();i++){
				links.add(personsArray.getJSONObject(numberGirl).getJSONArray("cover").getString(i));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return links.toArray(new String[0]);
	}

	
	/**
	 * Makes up to 400 rounds, each adding three different fotos of one randomly picked person, so
	 * the result holds at most 1200 URLs. Each round picks a random page and switches to it.
	 * Afterwards the current page is whichever one was picked last, not the one set before the
	 * call.
	 */
	public String[] getRandomFoto(){
		rand = new Random();
		
		// At least one page is required, because Random.nextInt(0) throws
		// IllegalArgumentException, which is not caught here.
		countpage = getCountPage();
		List<String> links = new ArrayList<String>();
		
		for(int l = 0;l<400;l++){
		try {
			int i = rand.nextInt(countpage);
			switchPage(i);
			// The person index is drawn from 0 to 10 whatever the page holds. An index past the
			// end of the page throws JSONException, and the break below then ends all rounds at
			// once.
			i = rand.nextInt(11);
			// The retry loops need at least 3 fotos per person to find distinct indexes, so a
			// person with fewer is passed over in this round.
			if(personsArray.getJSONObject(i).getJSONArray("foto").length() < 3)
				continue;
			int k1 = rand.nextInt(personsArray.getJSONObject(i).getJSONArray("foto").length());
			links.add(personsArray.getJSONObject(i).getJSONArray("foto").getString(k1));
			
			int k2 = rand.nextInt(personsArray.getJSONObject(i).getJSONArray("foto").length());
			while(k1==k2)
				k2 = rand.nextInt(personsArray.getJSONObject(i).getJSONArray("foto").length());
			links.add(personsArray.getJSONObject(i).getJSONArray("foto").getString(k2));
			
			// Each index is drawn again until it differs from the others. With exactly 3 fotos, k3
			// has one valid value out of three, so it takes three draws on average.
			int k3 = rand.nextInt(personsArray.getJSONObject(i).getJSONArray("foto").length());
			while((k3==k2) || (k3 == k1))
				k3 = rand.nextInt(personsArray.getJSONObject(i).getJSONArray("foto").length());
			links.add(personsArray.getJSONObject(i).getJSONArray("foto").getString(k3));
			
		} catch (JSONException e) {
			e.printStackTrace();
			break;
		}
		}
		return links.toArray(new String[0]);
	}
	
	public String[] getAllFoto(int numberGirl){
		List<String> links = new ArrayList<String>();
		try { 
			for(int i = 0; i < personsArray.getJSONObject(numberGirl).getJSONArray("foto").length();i++){
				links.add(personsArray.getJSONObject(numberGirl).getJSONArray("foto").getString(i));			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return links.toArray(new String[0]);
	}
		
	/**
	 * On a bad index the error is only logged, and the previous page stays selected.
	 */
	public void switchPage(int i){
		try {
			personsArray = jObject.getJSONArray("Pages").getJSONObject(i).getJSONArray("Person");
		} catch (JSONException e) {
			Log.v(log_tag, "Error switch page - " + e.getMessage());
			
			e.printStackTrace();
		}
	}
	
	public int getCountPage(){
		int number = 0;
		try {
			number = jObject.getJSONArray("Pages").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return number;
	}
	
	//return error (1-файл отсутсвует - 2-ошибка файла, 3 ошибка парсинга jsona )
	public int readJSONFile(String fileJSON){
		String jsonString = "";
		
		
		try{
			// readInternal returns null when the path doesn't exist, which gives code 1, just as a
			// FileNotFoundException does.
			InputStream is = readInternal(fileJSON);
			if (is == null) {
				Log.v(log_tag, "file not found - " + fileJSON);
				return 1;
			}
			
			final Writer writer = new StringWriter();
	        // The file is read as UTF-8 in chunks of up to 1024 characters into one string. The
	        // finally block closes the stream even if reading fails.
	        final char[] buffer = new char[1024];
	        try {
	            final Reader reader = new BufferedReader(	new InputStreamReader(is, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	 
	        jsonString = writer.toString();
	        jObject = new JSONObject(jsonString);
	        // A successful read selects page 0. If the text parses but has no Person array on page
	        // 0, code 3 is returned with jObject already replaced while personsArray keeps its old
	        // page.
	        personsArray = jObject.getJSONArray("Pages").getJSONObject(0).getJSONArray("Person");
		}catch(FileNotFoundException e){
			e.printStackTrace();
			Log.v(log_tag, "file not found - " + e.getMessage());
			return 1;
		}catch(IOException e){
			e.printStackTrace();
			Log.v(log_tag, "error - " + e.getMessage());
			return 2;
		}catch(JSONException e){ 
			e.printStackTrace();
			Log.v(log_tag,"error JSON parsing - " + e.getMessage());
			return 3;
		}
		return 0;
	}
	
	/**
	 * Returns an open stream that the caller must close, or null when the file is absent or can't
	 * be opened.
	 */
	public static InputStream readInternal(String filePath)
	{
		InputStream out = null;
		
	    File source = new File(filePath);
	    if(source.exists()) // если файлик существует
	    {
	        try {
				out = new FileInputStream(source);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} // получим его
	    }
	    return out;
	}
	
	/**
	 * This parses the same way as readJSONFile but from text already in memory. It returns 0 when
	 * loaded and 1 on any JSON error; on that error, a root that did parse has still replaced
	 * jObject.
	 */
	public int loadJsonArray(String plain){
		
		try{
			jObject = new JSONObject(plain);
		    personsArray = jObject.getJSONArray("Pages").getJSONObject(0).getJSONArray("Person");
			Log.v(log_tag, "load success");
		}catch(JSONException e){
			e.printStackTrace();
			Log.v(log_tag,"error load json array = " + e.getMessage());
			return 1;
		}
		return 0;
	}
}
