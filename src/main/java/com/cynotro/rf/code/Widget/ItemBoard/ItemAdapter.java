/*
 * Feeds a horizontal item list with preview tiles. Each row's layout and its ItemData binding come
 * from the owning edit activity; the row's drawable is then loaded through Universal Image Loader
 * and, once decoded, merged with a matching mask drawable before it is shown. getCount reports the
 * size of the list given to setObjectsDataContents, and positions index straight into that list.
 */
package com.cynotro.rf.code.Widget.ItemBoard;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.cynotro.rf.code.Data.Content.ObjectDataContent;
import com.cynotro.rf.code.MainObject.ImageOps;
import com.cynotro.rf.code.Widget.ImageViewExt;
import com.cynotro.rf.version.normal.EditActivity_ext_ItemBoard;
import com.cynotro.rf.version.normal.R;
import com.cynotro.rf.version.normal.StaticHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemAdapter extends BaseAdapter {

    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ItemAdapter(EditActivity_ext_ItemBoard editActivity_ext_itemBoard) {

        this.editActivity_ext_itemBoard = editActivity_ext_itemBoard;

        System.gc();

        // Every load state (loading, empty URI, failure) shows the same loading icon. Bitmaps are
        // kept only in the memory cache, decoded as RGB_565 (2 bytes per pixel instead of 4 for
        // ARGB_8888), subsampled by whole-number factors and turned to match their EXIF
        // orientation.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_loading)
                .showImageForEmptyUri(R.drawable.icon_loading)
                .showImageOnFail(R.drawable.icon_loading)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .build();
    }

    /**
     * Replaces the backing list by reference and does not call notifyDataSetChanged, so a list
     * already on screen needs that call from the caller.
     */
    public void setObjectsDataContents(List<ObjectDataContent> objectsDataContents) {
        this.objectsDataContents = objectsDataContents;
    }

    /**
     * Starts empty, so getCount returns 0 before any data is set.
     */
    List<ObjectDataContent> objectsDataContents = new ArrayList<ObjectDataContent>();

    @Override
    public int getCount() {
        return objectsDataContents.size();
    }

    /**
     * Returns the position number itself rather than the content entry; getItemId returns the same
     * number.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private EditActivity_ext_ItemBoard editActivity_ext_itemBoard;

    public static class ItemData {
        public ItemData(String resourceName, RelativeLayout rootRL, ImageViewExt imageViewExt, boolean isHighlighted) {
            this.resourceName = resourceName;
            this.rootRL = rootRL;
            this.imageViewExt = imageViewExt;
            this.isHighlighted = isHighlighted;
        }

        public String resourceName;
        public RelativeLayout rootRL;
        public ImageViewExt imageViewExt;
        boolean isHighlighted;
    }

    /**
     * Builds the binding for one row. A fresh row is inflated by the activity and tagged with
     * itself, so on reuse the tag cast back to RelativeLayout is that same layout, and
     * createRLItemData rebinds it to the content at this position. A position outside the list
     * throws IndexOutOfBoundsException from get.
     */
    public ItemData createItemData(View convertView, int position)
    {
        ItemData itemData;
        ObjectDataContent objectDataContent = objectsDataContents.get(position);

        if (convertView == null) {
            RelativeLayout relativeLayout = editActivity_ext_itemBoard.inflatePreview();
            itemData = editActivity_ext_itemBoard.createRLItemData(relativeLayout, objectDataContent);
            relativeLayout.setTag(relativeLayout);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) convertView.getTag();
            itemData = editActivity_ext_itemBoard.createRLItemData(relativeLayout, objectDataContent);
        }

        return itemData;
    }

    /**
     * Rebinds the row, resolves the image and mask drawable ids by name, starts an asynchronous
     * load and returns the row's root at once, before the image arrives. Any Throwable along the
     * way is printed and null is returned instead of a view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = null;
        try {
            final ItemData itemData = createItemData(convertView, position);

            Resources res = StaticHelper.getRes();

            // The alpha mask lives in a separate drawable next to the image
            String strAlpha = itemData.resourceName + "_0x1mask";

            // getIdentifier returns 0 when no drawable has that name, so a missing mask or image
            // yields id 0.
            final int nAlpha = res.getIdentifier(strAlpha, "drawable", StaticHelper.getContext().getPackageName());
            int nComposure = res.getIdentifier(itemData.resourceName, "drawable", StaticHelper.getContext().getPackageName());



            imageLoader.displayImage("drawable://" + nComposure, itemData.imageViewExt, options, new SimpleImageLoadingListener() {
                final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    super.onLoadingCancelled(imageUri, view);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // A null bitmap leaves the loading placeholder in place.
                    if (loadedImage != null) {
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            displayedImages.add(imageUri);
                        }

                        // The mask id captured in getView is applied to the decoded bitmap on this
                        // callback, and the composed bitmap replaces the one the loader set.
                        Bitmap bitmap = ImageOps.composeAlphaFromBmp(StaticHelper.getRes(), loadedImage, nAlpha);

                        itemData.imageViewExt.setImageBitmap(bitmap);

                        // Both branches are needed because rows are reused: a tile that was
                        // highlighted must have its background cleared when it is bound to an item
                        // that is not.
                        if (itemData.isHighlighted) {
                            itemData.imageViewExt.setBackgroundResource(R.drawable.edit_highlight_bkg);
                        } else {
                            itemData.imageViewExt.setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                }
            });

            result = itemData.rootRL;
        } catch (Throwable t) {
            t.printStackTrace();
            result = null;
        }

        return result;
    }
}
