/*
 * A gallery adapter shows screenshot previews. Each GalleryData holds an item id plus the views it
 * was last bound to. getView inflates or reuses a row, binds it to the entry at that position, and
 * asks Universal Image Loader to display the screenshot file for the id. Images are cached in
 * memory only and decoded as RGB_565 with in-sample scaling. One placeholder drawable is shown
 * while loading, for an empty URI and on failure. When a load completes, the row gets its
 * background, and the demo label is shown if demo projects are enabled and the preferences mark
 * the id as a demo.
 */
package com.cynotro.rf.code.Widget.Gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Widget.ImageViewExt;
import com.cynotro.rf.version.normal.GalleryActivity;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GalleryAdapterUIL extends BaseAdapter {

	ImageLoader imageLoader;
	DisplayImageOptions options;
	/**
	 * List order is adapter position; removeData shifts every later entry down by one.
	 */
	List<GalleryData> galleryData;
	SharedPreferences sharedPreferences;
	private GalleryActivity activity;

	public GalleryAdapterUIL(GalleryActivity activity) {
		this.galleryData = new ArrayList<GalleryData>();
		this.activity = activity;
		this.imageLoader = ImageLoader.getInstance();
		System.gc();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.gallery_rotten_friends)
				.showImageForEmptyUri(R.drawable.gallery_rotten_friends)
				.showImageOnFail(R.drawable.gallery_rotten_friends)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.build();

		reInitPrefs();
	}

	public void addData(GalleryData data) {
		this.galleryData.add(data);
	}

	public GalleryData getData(int i) {
		return galleryData.get(i);
	}

	public void removeData(int i) {
		galleryData.remove(i);
	}

	/**
	 * The demo check in getView reads from whatever preferences this last fetched.
	 */
	public void reInitPrefs() {
		this.sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this.activity);
	}

	@Override
	public int getCount() {
		return galleryData.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the boxed position itself; the entry for a position comes from getData.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public RelativeLayout inflatePreview() {
		LayoutInflater mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the row's root layout_* attributes from XML are not
		// applied here.
		RelativeLayout rlContainer = (RelativeLayout) mInflater.inflate(
				R.layout.gallery_activity_item_inflate, null);
		return rlContainer;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final GalleryData itemData = galleryData.get(position);
			if (convertView == null) {

				RelativeLayout relativeLayout = inflatePreview();
				// The entry records whichever row it is currently bound to; a recycled row may
				// still be referenced by the entry it was bound to before.
				itemData.rootRL = relativeLayout;
				itemData.imageViewExt = (ImageViewExt) relativeLayout.findViewById(R.id.gallery_item_imageview);
				itemData.demotxt = (TextView) relativeLayout.findViewById(R.id.gallery_item_demo);
				// The row stores itself as its tag, which the else branch reads back from
				// convertView.
				relativeLayout.setTag(relativeLayout);
				// Sizing through ViewHelper is applied only to newly inflated rows; reused rows
				// keep what they were given when first inflated.
				ViewHelper.UpdatePosition(activity, itemData.imageViewExt, 800, 480);
			}
			else
			{
				RelativeLayout relativeLayout = (RelativeLayout) convertView.getTag();
				itemData.rootRL = relativeLayout;
				itemData.imageViewExt = (ImageViewExt) relativeLayout.findViewById(R.id.gallery_item_imageview);
				itemData.demotxt = (TextView) relativeLayout.findViewById(R.id.gallery_item_demo);
			}
			
			itemData.imageViewExt.setAdjustViewBounds(true);
			// Hidden on every bind so a reused row does not carry the previous item's demo label
			// before this item's load completes.
			itemData.demotxt.setVisibility(View.GONE);
			final ImageViewExt imageView = itemData.imageViewExt;
			final TextView demotxt = itemData.demotxt;
			
			// Builds a file URI from the screenshot path for the id, which is the form the loader
			// is given for local files.
			String imageURL = Uri.fromFile(new File(DataManager.GetScreenShotFilePath(itemData.id))).toString();
			imageLoader.displayImage(imageURL, itemData.imageViewExt, options, 
					new SimpleImageLoadingListener() {
				// A new list is created for each displayImage call, so it only ever records this
				// request's URI.
				final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
						
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
 
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null && !displayedImages.contains(imageUri)) {
                        displayedImages.add(imageUri);
                    }
					
					// The background and demo label of this call's row change only after its load
					// completes; on failure the label stays hidden.
					imageView.setBackgroundResource(R.drawable.gallery_photo_bkg_test);
					
					if(StaticHelper.isDemoProjectsEnabled())
					{
						// Uses the preferences captured by the last reInitPrefs call, not a fresh
						// read.
						if (DataManager.IsDemoProject(sharedPreferences, itemData.id))
							demotxt.setVisibility(View.VISIBLE);	
					}
				}
			});
			return itemData.rootRL;
		} catch( Throwable t ) {
			t.printStackTrace();
		}
		// A row that could not be built is shown empty: the gallery cannot lay out a null row.
		return inflatePreview();
	}

	/**
	 * id selects both the screenshot file and the demo flag; the view fields are filled in by
	 * getView.
	 */
	public static class GalleryData {
		public int id;
		public ImageViewExt imageViewExt;
		public RelativeLayout rootRL;
		public TextView demotxt;

		public GalleryData(int id) {
			this.id = id;
		}
	}
}
