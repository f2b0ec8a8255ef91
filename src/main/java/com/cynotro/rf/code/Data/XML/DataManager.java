/*
 * Persists the app's project list as an encrypted file and manages the image files and preference
 * flags around each saved project. On reading, the file is read whole, decrypted with a key,
 * unwrapped from Java serialization as a single String, and parsed as XML into ApplicationXMLData.
 * Saving runs the same chain in reverse. The project save path assigns an id, places background,
 * screenshot or layer images under the application data path, records the project in
 * ApplicationXMLData, and writes it out. Demo project ids are kept in shared preferences as a JSON
 * array string.
 */
package com.cynotro.rf.code.Data.XML;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynotro.rf.code.Data.Help.DataCrypt;
import com.cynotro.rf.code.Data.Help.DataHelper;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds no instance state; every member is static, and the only mutable field is msConn.
 */
public class DataManager
{
	/**
	 * loadCallback calls exactly one of these per call; dataLoaded runs on the caller's thread.
	 */
	public static interface OnApplicationXMLDataLoaded
	{
		public void dataLoaded(ApplicationXMLData data);
		public void dataFailToLoad();
	}
	
	/**
	 * Reads only ApplicationXMLData-style data: default XStream security plus a wildcard allowing
	 * only types under com.cynotro.rf. The aliases must match the ones used when saving, or
	 * files written earlier will not parse.
	 */
	private static XStream createXStream()
	{
		XStream x = new XStream(new DomDriver());
		XStream.setupDefaultSecurity(x);
		x.allowTypesByWildcard(new String[] { "com.cynotro.rf.**" });
		x.alias("ApplicationXMLData", ApplicationXMLData.class);
		x.alias("HostelViewData", HostelViewData.class);
		return x;
	}
	
	/**
	 * Accepts only a top-level String: Java serialization reads strings without resolving a class,
	 * so any stream holding a serialized object reaches resolveClass and fails with
	 * InvalidClassException.
	 */
	private static ObjectInputStream createStringInputStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				throw new InvalidClassException(desc.getName(), "Unexpected class in data file");
			}
		};
	}
	
	/**
	 * Returns null when external storage is not available, after queueing a warning on the UI
	 * thread. Otherwise it never returns null: a missing file gives fresh data, and any read,
	 * decrypt or parse failure is reported and also yields fresh data, leaving the file in place.
	 */
	public static ApplicationXMLData load(final Activity context ,String key)
	{
		// GetApplicationDataPath is joined with fileName directly, so the separator must come from
		// one of the two.
		File file = new File(ViewHelper.GetApplicationDataPath() + ApplicationXMLData.fileName);
		
		XStream x = createXStream();
		
		ApplicationXMLData result = null;
		
		DataHelper.ExtStorageState st = DataHelper.getExtStorageState();
		
		if(st == DataHelper.ExtStorageState.NOT_AVAILABLE)
		{
			context.runOnUiThread(new Runnable()
			{
                @Override
                public void run() {
                    ViewHelper.showAlert
                    (
                        context,
                        context.getString(R.string.system_warning),
                        context.getString(R.string.system_flash_memory_unavailable));
                }
            });	
		}
		else
		{
			try
			{
				if (file.exists())
				{
					// Sized from the file length in one go; the whole encrypted file is held in
					// memory before decrypting.
					byte[] buf = new byte[(int) file.length()];
	                
	                FileInputStream inStream = new FileInputStream(file);
					try {
						inStream.read(buf);
					} finally {
						inStream.close();
					}
					
					// The key must be the one the file was saved with; the save path uses
					// getIMEICrypt for this.
					buf = DataCrypt.Decrypt(key, buf);
					
					ObjectInputStream stringIn = createStringInputStream(new ByteArrayInputStream(buf));
					String xmlData = (String) stringIn.readObject();
					stringIn.close();
					
					// Uses createXStream, so only com.cynotro.rf types plus the XStream defaults
					// are instantiated.
					result = (ApplicationXMLData) x.fromXML(xmlData);
				}
				else
				{
					result = new ApplicationXMLData();
				}
			}
			catch (Throwable e)
			{
				GAHelper.SendE(e, true);
			}
			
			if(result == null)
			{
				result = new ApplicationXMLData();
			}
			
			// Seeds four pack entries as false only when the map is empty, so existing entries,
			// including ones set to true, are kept.
			if(result._ack.size() == 0)
			{
				result._ack.put("pack_horror1", false);
				result._ack.put("pack_evil1", false);
				result._ack.put("pack_weapon1", false);
				result._ack.put("pack_halloween1", false);
			}
		}
		
		return result;
	}
	
	/**
	 * Exactly one callback fires. On a read failure the data file is deleted and only
	 * dataFailToLoad fires. When storage is not available, only dataFailToLoad is called, later on
	 * the UI thread.
	 */
	public static void loadCallback(final Activity context ,final OnApplicationXMLDataLoaded onApplicationXMLDataLoaded)
	{
		// Derives the key itself, so callers cannot choose a key here, unlike load.
		String key = ViewHelper.getIMEICrypt(context.getContentResolver());
		File file = new File(ViewHelper.GetApplicationDataPath() + ApplicationXMLData.fileName);
		
		XStream x = createXStream();
		
		ApplicationXMLData result = null;
		
		DataHelper.ExtStorageState st = DataHelper.getExtStorageState();
		
		if(st == DataHelper.ExtStorageState.NOT_AVAILABLE)
		{
			context.runOnUiThread(new Runnable()
			{
                @Override
                public void run() {
                    
                	ViewHelper.showAlert
                    (
                        context,
                        context.getString(R.string.system_warning),
                        context.getString(R.string.system_flash_memory_unavailable));
                	onApplicationXMLDataLoaded.dataFailToLoad();
                }
            });	
		}
		else
		{
			try
			{
				if (file.exists())
				{
					byte[] buf = new byte[(int) file.length()];
	                
	                FileInputStream inStream = new FileInputStream(file);
					try {
						inStream.read(buf);
					} finally {
						inStream.close();
					}
					
					buf = DataCrypt.Decrypt(key, buf);
					
					ObjectInputStream stringIn = createStringInputStream(new ByteArrayInputStream(buf));
					String xmlData = (String) stringIn.readObject();
					stringIn.close();
					
					result = (ApplicationXMLData) x.fromXML(xmlData);
				}
				else
				{
					result = new ApplicationXMLData();
				}
			}
			catch (Throwable e)
			{
				// Deletes the unreadable file so the next load starts from empty data instead of
				// failing again.
				if(file.exists())
				{
					file.delete();
				}
				onApplicationXMLDataLoaded.dataFailToLoad();
				GAHelper.SendE(e, true);
				return;
			}
			
			if(result == null)
			{
				result = new ApplicationXMLData();
			}
			
			if(result._ack.size() == 0)
			{
				result._ack.put("pack_horror1", false);
				result._ack.put("pack_evil1", false);
				result._ack.put("pack_weapon1", false);
				result._ack.put("pack_halloween1", false);
			}
			
			// Reached on success or when the file is absent; either way result is non-null here.
			onApplicationXMLDataLoaded.dataLoaded(result);
		}
	}
	
	/**
	 * Writes the XML as one serialized String, encrypts it with key, and overwrites the whole
	 * file. Read-only storage is not rejected here; the write throws and is reported instead.
	 * Returns whether the file was written.
	 */
	public static boolean saveAppDataToXML(final Activity context, ApplicationXMLData data, String key)
	{
		DataHelper.ExtStorageState st = DataHelper.getExtStorageState();
		
		if(st == DataHelper.ExtStorageState.NOT_AVAILABLE)
		{
			context.runOnUiThread(new Runnable()
			{
                @Override
                public void run() {
                    
                	ViewHelper.showAlert
                    (
                        context,
                        context.getString(R.string.system_warning),
                        context.getString(R.string.system_flash_memory_unavailable));
                }
            });	
			return false;
		}
		else
		{
			try
			{
				// mkdir creates only the last directory level, so the parent of the data path must
				// already exist.
				File directory = new File(ViewHelper.GetApplicationDataPath());
				directory.mkdir();
				
				File file = new File(ViewHelper.GetApplicationDataPath() + ApplicationXMLData.fileName);
				
				if (!file.exists())
				{
					file.createNewFile();
				}
				
				// Saving needs no type whitelist, but the two aliases must match createXStream or
				// saved files will not load.
				XStream x = new XStream(new DomDriver());
				x.alias("ApplicationXMLData", ApplicationXMLData.class);
				x.alias("HostelViewData", HostelViewData.class);
				
				String xmlData = x.toXML(data);
		
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
				// Wraps the XML String in Java serialization, which createStringInputStream then
				// unwraps on load.
				ObjectOutput out = new ObjectOutputStream(bos);
				out.writeObject(xmlData);
				out.close();
	
				byte[] buf = bos.toByteArray();
				
				buf = DataCrypt.Encrypt(key, buf);
				
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(buf);
				} finally {
					fos.close();
				}
				return true;
			}
			catch (Throwable e)
			{
				GAHelper.SendE(e, true);
				return false;
			}
		}
	}
	
	/**
	 * Mirrors the three results of getExtStorageState below.
	 */
	public static enum ExtStorageState
	{
		AVAILABLE_WRITEABLE,
		AVAILABLE_READONLY,
		NOT_AVAILABLE
	}
	
	/**
	 * Compares the bitmap's raw pixel bytes with free space on external storage. Example: rowBytes
	 * 4000 and height 3000 give 12,000,000 bytes, about 11.44 MB, so true needs more than that
	 * free. The divisions by 1048576 scale both sides equally, so the result is the same as
	 * comparing bytes.
	 */
	public static boolean AvailableSpace(final Bitmap image)
	{
		int rowBytes = image.getRowBytes();
		int height = image.getHeight();
		
		long size = rowBytes * height;
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		
		// Casts before multiplying so block size times block count is computed as a long.
		long bytesAvailable = (long)stat.getBlockSize() * stat.getAvailableBlocks();
		
		return ((float)size / 1048576f) < ((float)bytesAvailable / 1048576f);
	}
	
	/**
	 * Any state other than mounted or mounted read-only, such as removed or shared, counts as
	 * NOT_AVAILABLE.
	 */
	public static ExtStorageState getExtStorageState()
	{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			return ExtStorageState.AVAILABLE_WRITEABLE;
		}
		else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return ExtStorageState.AVAILABLE_READONLY;
		}
		else
		{
			return ExtStorageState.NOT_AVAILABLE;
		}
	}
	
	/**
	 * The name getters all start with a slash, so the data path is expected without a trailing
	 * separator.
	 */
	public static String GetScreenShotFilePath(int id)
	{
		return ViewHelper.GetApplicationDataPath() + DataManager.GetScreenShotFileName(id);
	}
	
	public static String GetCameraFilePath(int id)
	{
		return ViewHelper.GetApplicationDataPath() + DataManager.GetCameraFileName(id);
	}
	
	public static String GetCropFilePath(int id)
	{
		return ViewHelper.GetApplicationDataPath() + DataManager.GetCropFileName(id);
	}
	
	public static String GetLayerFileName(int id)
	{
		return "/layer" + id + ".jpg";
	}
	
	public static String GetScreenShotFileName(int id)
	{
		return "/screen" + id + ".jpg";
	}
	
	public static String GetCropFileName(int id)
	{
		return "/files/cropped" + id + ".jpg";
	}
	
	public static String GetCameraFileName(int id)
	{
		return "/files/camera" + id + ".jpg";
	}
	
	public static String GetPaintDataFileName(int id)
	{
		return "/paint" + id + ".jpg";
	}
	
	/**
	 * Writes a full-quality JPEG into a folder at the external storage root, then asks the media
	 * scanner to index it. Failures are reported, not thrown.
	 */
	public static void savePhoto(Context context, Bitmap bmp)
	{
		try
		{
			File imageFileFolder = new File(Environment.getExternalStorageDirectory(), "Rotten Friends");
			imageFileFolder.mkdir();
			
			Calendar c = Calendar.getInstance();
			// Fields are concatenated with no padding or separators, and Calendar.MONTH is
			// zero-based.
			String date = fromInt(c.get(Calendar.MONTH)) + fromInt(c.get(Calendar.DAY_OF_MONTH)) + fromInt(c.get(Calendar.YEAR)) + fromInt(c.get(Calendar.HOUR_OF_DAY)) + fromInt(c.get(Calendar.MINUTE)) + fromInt(c.get(Calendar.SECOND));
			
			File imageFile = new File(imageFileFolder, date + ".jpg");
			FileOutputStream out = new FileOutputStream(imageFile);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			
			scanPhoto(context, imageFile.toString());
		}
		catch (Throwable e)
		{
			GAHelper.SendE(e, true);
		}
	}
	
	public static String fromInt(int val)
	{
		return String.valueOf(val);
	}

	/**
	 * The newest scanPhoto call's connection; each call's client works on its own connection.
	 */
	static MediaScannerConnection msConn = null;
	
	/**
	 * Connects asynchronously. The client scans once connected and disconnects when the scan
	 * completes or when scanFile throws.
	 */
	public static void scanPhoto(Context context, final String imageFileName)
	{
		// A one-element array lets the anonymous client use this call's connection, even after a
		// later call replaces msConn.
		final MediaScannerConnection[] own = new MediaScannerConnection[1];
		own[0] = msConn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
			
			public void onMediaScannerConnected() {
				try
				{
					if(own[0].isConnected())
					{
						own[0].scanFile(imageFileName, null);
					}
				}
				catch (Throwable e)
				{
					own[0].disconnect();
					GAHelper.SendE(e, true);
				}
				Log.i("msClient obj  in Photo Utility","connection established");
			}

			public void onScanCompleted(String path, Uri uri) {
				own[0].disconnect();
				Log.i("msClient obj in Photo Utility","scan completed");
			}
		});

		own[0].connect();
	}
	
	/**
	 * Saves a whole project, or only a layer image when onlyLayer is true. Afterwards the
	 * screenshot is recycled, so callers must not use it again. Read-only storage gets the same
	 * warning as missing storage and saves nothing.
	 */
	public static void save(final HostelView view, Bitmap screenshot, final Activity context, boolean onlyLayer, ApplicationXMLData appData, boolean crop)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		DataHelper.ExtStorageState st = DataHelper.getExtStorageState();
		
		if(st == DataHelper.ExtStorageState.NOT_AVAILABLE)
		{
			context.runOnUiThread(new Runnable()
			{
                @Override
                public void run() {
                    
                	ViewHelper.showAlert
                    (
                        context,
                        context.getString(R.string.system_warning),
                        context.getString(R.string.system_flash_memory_unavailable));
                }
            });	
		}
		else if(st == DataHelper.ExtStorageState.AVAILABLE_WRITEABLE)
		{
			File fullpath = new File(ViewHelper.GetApplicationDataPath());
			fullpath.mkdirs();
			
			// A null appData is loaded from disk, so a call can pass the data it already holds to
			// avoid a second read.
			if(appData == null)
			{
				String key = ViewHelper.getIMEICrypt(context.getContentResolver());
				appData = DataManager.load(context, key);
			}
			
			int id = view.getId();
			
			if(appData != null)
			{
				// An id of 0 marks an unsaved project, which takes the next id. Example: getLastId
				// 7 gives id 8. Only such new projects can be marked as demo.
				if(id == 0)
				{
					id = appData.getLastId() + 1;
					
					if(StaticHelper.isDemoProjectsEnabled() && appData.getSise() > StaticHelper.DemoProjectsCount)
					{
						AddDemoId(prefs, id);
					}
				}
			}
			else
			{
				appData = new ApplicationXMLData();
				id = 1;
				
				if(StaticHelper.isDemoProjectsEnabled() && appData.getSise() > StaticHelper.DemoProjectsCount)
				{
					AddDemoId(prefs, id);
				}
			}
			
			// The id is set before any file names are built, so every file below uses the final
			// id.
			view.setId(id);
			
			if(!onlyLayer)
			{
				String bkg = view.getBackgroundFilePath();
				
				String path1 = ViewHelper.GetApplicationDataPath() + "/files/camera.jpg";
				String path2 = ViewHelper.GetApplicationDataPath() + GetCameraFileName(id);
				
				File fileFrom = new File(path1);
				File fileTo = new File(path2);

				File auxFile = new File(ViewHelper.GetApplicationDataPath() + "/files/");
				auxFile.mkdirs();
				
				// A background from elsewhere means any old camera image for this id is stale, so
				// it is deleted.
				if (ViewHelper.IsValidPath(bkg) && !bkg.equals(path2) && !bkg.equals(path1)) 
				{
					if (fileTo.exists()) 
					{
						fileTo.delete();
					}
				}
				else if (ViewHelper.IsValidPath(bkg)) 
				{
					// The background is the temporary camera.jpg or this id's own file. The
					// temporary file, if present, is moved to the per-id name and the view is
					// pointed at it.
					if (fileFrom.exists()) 
					{
						fileFrom.renameTo(fileTo);
						view.setBackgroundFilePath(path2);
					}
				} 
				else if(crop)
				{
					// With no valid background and crop set, the bundled drawable becomes the
					// background. inScaled false keeps its pixel size unchanged by screen density.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false; 
					
					Bitmap bkgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.main5, options);
					ViewHelper.SaveBitmapToFile(bkgBitmap, new File(path2));
					
					view.setBackgroundFilePath(path2);
					view.setWstype(HostelView.WORKSPACE_TYPE.FILE_PATH);
				}

				//saving screenshot
				ViewHelper.SaveBitmapToFile(screenshot, fullpath, GetScreenShotFileName(id));

				// The screenshot is written to disk before the project data is recorded and saved.
				appData.add(id, view.getData());
				
				// The view stays marked as changed when the data file could not be written.
				if (saveAppDataToXML(context, appData, ViewHelper.getIMEICrypt(context.getContentResolver())))
					view.setUpdated(false);
				
				GAHelper.SendEvent(context, "EditActivity", "EditEffects", "save: project saved");
				

				// The demo label is drawn after the screenshot file was written. So only the copy
				// saved to the gallery by savePhoto carries it.
				if(StaticHelper.isDemoProjectsEnabled() && IsDemoProject(prefs, id))
				{
					HostelView.MakeDemoLabel(screenshot);
				}
				
				DataManager.savePhoto(context, screenshot);
			}
			else
			{
				// Layer mode writes only the layer image and passes its path on. No project data
				// or screenshot is saved.
				ViewHelper.SaveBitmapToFile(screenshot, fullpath, GetLayerFileName(id));
				ItemBoardWorkspace.setFilePath(fullpath + GetLayerFileName(id));
			}
			
			// Counts width times height times 4 bytes. Example: 800 by 600 gives 1,920,000.
			StaticGraphicManager.getRuntime().trackAlloc(screenshot.getWidth() * screenshot.getHeight() * 4);
			
			screenshot.recycle();
			System.gc();
		}
		else
		{
			context.runOnUiThread(new Runnable()
			{
                @Override
                public void run() {
                    
                	ViewHelper.showAlert
                    (
                        context,
                        context.getString(R.string.system_warning),
                        context.getString(R.string.system_flash_memory_unavailable));
                }
            });	
		}
	}
	
	public static void save(HostelView v, Activity a, boolean onlyLayer, ApplicationXMLData appData, boolean crop)
	{
		save(v, v.getScreenshot(a), a, onlyLayer, appData, crop);
	}
	
	/**
	 * Adds the id only if missing, so the stored list holds no duplicates.
	 */
	public static void AddDemoId(SharedPreferences prefs, Integer id)
	{
		ArrayList<String> array = DataManager.GetStringArrayPref(prefs, "PREF_DEMO_ID_SET");
		
		if(!array.contains(id.toString()))
		{
			array.add(id.toString());
		}
		
		DataManager.SetStringArrayPref(prefs, "PREF_DEMO_ID_SET", array);
	}
	
	public static void ClearAllDemoId(SharedPreferences prefs)
	{
		ArrayList<String> array = DataManager.GetStringArrayPref(prefs, "PREF_DEMO_ID_SET");
		
		array.clear();
		
		DataManager.SetStringArrayPref(prefs, "PREF_DEMO_ID_SET", array);
	}
	
	/**
	 * Removes a single matching string entry; an absent id leaves the list unchanged but still
	 * rewrites it.
	 */
	public static void RemoveDemoId(SharedPreferences prefs, Integer id)
	{
		ArrayList<String> array = DataManager.GetStringArrayPref(prefs, "PREF_DEMO_ID_SET");
		array.remove(id.toString());
		DataManager.SetStringArrayPref(prefs, "PREF_DEMO_ID_SET", array);
	}
	
	public static boolean CheckIsDemoAvailable(SharedPreferences prefs)
	{
		ArrayList<String> array = DataManager.GetStringArrayPref(prefs, "PREF_DEMO_ID_SET");
		return StaticHelper.isDemoProjectsEnabled() && array.size() > 0;
	}
	
	public static boolean IsDemoProject(SharedPreferences prefs, Integer id)
	{
		ArrayList<String> array = DataManager.GetStringArrayPref(prefs, "PREF_DEMO_ID_SET");
		return array.contains(id.toString());
	}
	
	/**
	 * Stores the list as one JSON array string and writes it synchronously with commit.
	 */
	public static void SetStringArrayPref(SharedPreferences prefs, String key, ArrayList<String> values) 
	{
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray a = new JSONArray();
		
		for (int i = 0; i < values.size(); i++) 
		{
			a.put(values.get(i));
		}
		
		// An empty list stores null, which the SharedPreferences editor treats as removing the
		// key.
		if (!values.isEmpty()) 
		{
			editor.putString(key, a.toString());
		} 
		else 
		{
			editor.putString(key, null);
		}
		
		editor.commit();
	}

	/**
	 * Always returns a new, modifiable list. A missing key or malformed JSON gives an empty list,
	 * and elements are read as strings.
	 */
	public static ArrayList<String> GetStringArrayPref(SharedPreferences prefs, String key) 
	{
		String json = prefs.getString(key, null);
		ArrayList<String> urls = new ArrayList<String>();
		if (json != null) 
		{
			try 
			{
				JSONArray a = new JSONArray(json);
				
				for (int i = 0; i < a.length(); i++) 
				{
					String url = a.optString(i);
					urls.add(url);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return urls;
	}
}
