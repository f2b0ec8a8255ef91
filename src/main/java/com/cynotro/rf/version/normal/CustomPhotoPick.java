/*
 * Lets the user pick an image from the device's media store and returns its file path to the
 * caller. onCreate shows a progress dialog and starts run() on a worker thread. run() maps each
 * image path to its media id, builds one entry per path that exists as a file, sorts the entries,
 * and signals the handler, which on the UI thread dismisses the dialog and attaches the list to
 * the grid. The worker then loads micro thumbnails into those same entries. A tap returns
 * RESULT_OK with a "FilePath" extra, and back returns RESULT_CANCELED.
 */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.cynotro.rf.code.Util.Collections.ItemAdapter;
import com.cynotro.rf.code.Util.Collections.ListItem;
import com.cynotro.rf.code.Util.Collections.RenderedVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CustomPhotoPick extends Activity implements View.OnClickListener, Runnable {

	private static final String TAG = "Gallery";

	Button backButton;
	GridView gridview;
	Intent intent;
	private ProgressDialog pd;

	List<ListItem> mThumbs = new ArrayList<ListItem>();
	/**
	 * Key is the image file path and value is its media store id; if two rows share a path, the
	 * later id wins.
	 */
	HashMap<String, Integer> imageThumbIds = new HashMap<String, Integer>();

	private ItemAdapter items = null;

	/**
	 * Built on the thread that constructs the activity, which is the UI thread, so the dialog and
	 * grid are changed only there; run() posts message 0 once mThumbs is sorted.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG,"HANDLE MESSAGE");
			pd.dismiss();
			if(gridview != null){
				items = new ItemAdapter(CustomPhotoPick.this,mThumbs);
				gridview.setAdapter(items);
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_photo_pick);

		// Indeterminate (true) and not cancelable (false), so it stays up until the handler
		// dismisses it.
		pd = ProgressDialog.show(CustomPhotoPick.this,"","\n",true,false);
		Thread thread = new Thread(this);
		thread.start();

		backButton = (Button) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		gridview = (GridView) findViewById(R.id.gallery_items);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// mThumbs was sorted before the adapter was set, so this position is the cell that
				// was tapped.
				intent.putExtra("FilePath", mThumbs.get(position).getTitle());
				setResult(Activity.RESULT_OK, intent);

				finish();

			}
		});

	}
	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mThumbs = null;

	}
	@Override
	public void run() {
		String[] proj = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		Cursor c = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		// The loop below runs getCount times and advances the cursor one row each pass.
		int size = c.getCount();
		int imgIdColumn = c.getColumnIndex(MediaStore.Images.Media._ID);
		int imgDataColumn = c.getColumnIndex(MediaStore.Images.Media.DATA);
		c.moveToFirst();

		for (int i = 0; i < size; ++i) {
			int imgId = c.getInt(imgIdColumn);
			String imgData = c.getString(imgDataColumn);
			imageThumbIds.put(imgData, imgId);
			c.moveToNext();
		}
		c.close();

		BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
		bfoOptions.inSampleSize = 1;
		for (String s : imageThumbIds.keySet()) {
			File file = new File(s);
			// Rows whose path is not an existing regular file are skipped and get no grid cell.
			if (file.isFile()) {
				Log.d("Gallery","IS FILE " +s);
				try {

					// The icon starts out empty and is filled in by the thumbnail loop after the
					// grid is shown.
					mThumbs.add(new RenderedVideo(s,null,imageThumbIds.get(s)));

				} catch (NullPointerException npe) {
				} catch (OutOfMemoryError err) {
					Log.d("Gallery","GALLERY OUT OF MEM EXCEPTION " +s);
				}

			}

		}
		// Sorted before the grid gets the list, so each cell and a tap on it mean the same image.
		Collections.sort(mThumbs);
		// The grid gets the list before any thumbnail loads, so the dialog closes without waiting
		// for the slow per-image work below.
		handler.sendEmptyMessage(0);
		if (mThumbs != null) {
			try {

				int thumbSize = mThumbs.size();

				// The null check lets the loop stop once back or onDestroy drops the list; if back
				// clears it first, get throws and the outer catch ends the loop.
				for (int i = 0; i < thumbSize && mThumbs != null; i++) {

					RenderedVideo t= (RenderedVideo)mThumbs.get(i);
					Bitmap bmp = null;
					try {
						// Looks up the small MICRO_KIND thumbnail by the stored media id.
						bmp = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), t.getMediaId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
						t.setIcon(bmp);
					}catch(OutOfMemoryError oom) {
						Log.d("Gallery","GALLERY OUT OF MEM EXCEPTION");
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sends the back key through the back button's handler so both exit the same way, and
			// reports the key as consumed.
			onClick(backButton);
			result = true;
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void onClick(View v) {
		// Clearing and nulling mThumbs also stops the worker's thumbnail loop.
		if(v == backButton){
			if(mThumbs != null){
				mThumbs.clear();
			}
			mThumbs = null;
			setResult(Activity.RESULT_CANCELED, intent);
			finish();

		}
	}
}
