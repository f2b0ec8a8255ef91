/*
 * A gallery adapter keeps bitmaps in a map keyed by item position and fills it two ways: on demand
 * in getItem, and ahead of time in a background AsyncTask built by loadBitmapsAsync. That method
 * cancels any running task. If the cache does not hold one entry per item, it starts a task that
 * first drops entries outside a window of maxBufferSize around the given position, then loads
 * missing positions inside it, nearest first in the direction of travel. Every write to the map
 * happens while holding the map's lock. recycle cancels the task, recycles every cached bitmap and
 * empties the map. Subclasses supply the bitmaps through getBitmapSource.
 */
package com.cynotro.rf.code.Widget.Gallery;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BufferedImageAdapter extends BaseAdapter {
    /**
     * Width of the window kept around the current position; each half uses integer division, so 10
     * gives 5 on each side.
     */
    private int maxBufferSize = 10;

    protected abstract Bitmap getBitmapSource(int itemPosition);

    /**
     * Position passed to the most recent started load; the next load compares against it to pick a
     * direction.
     */
    private int oldPosition = 0;

    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public int currentPosition() {
        return oldPosition;
    }

    /**
     * Holds only the most recently started task; it is set back to null when that task finishes
     * without being cancelled.
     */
    private AsyncTask<Integer, Void, Long> activeLoaderTask = null;

    public BufferedImageAdapter() {

    }

    public BufferedImageAdapter(int bufferSize) {
        maxBufferSize = bufferSize;
    }

    public void recycle() {
        if (activeLoaderTask != null) {
            activeLoaderTask.cancel(true);
        }

        synchronized (bitmaps) {
            for (Bitmap bitmap : bitmaps.values()) {
                // A null source is cached too, and has nothing to recycle.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }

            bitmaps.clear();
        }
    }

    private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

    @Override
    public final Bitmap getItem(int itemPosition) {
        synchronized (bitmaps) {
            Bitmap bitmap;

            // Tests containsKey rather than a non-null value, so a null returned by
            // getBitmapSource is cached and not requested again.
            if (!bitmaps.containsKey(itemPosition)) {
                bitmap = getBitmapSource(itemPosition);

                bitmaps.put(itemPosition, bitmap);
            } else {
                bitmap = bitmaps.get(itemPosition);
            }

            return bitmap;
        }
    }

    @Override
    public long getItemId(int itemPosition) {
        return itemPosition;
    }

    public final void loadBitmapsAsync(final int acrossPosition) {

        // Only the cancel is guarded by this if; the braced block below runs on every call.
        if (activeLoaderTask != null)
            activeLoaderTask.cancel(true);
        {
            // When the cache already holds exactly one entry per item, no task starts and
            // oldPosition is left unchanged.
            if (bitmaps.size() != getCount()) {
                activeLoaderTask = new AsyncTask<Integer, Void, Long>() {
                    @Override
                    protected void onPostExecute(Long code) {
                        if (!isCancelled()) {
                            activeLoaderTask = null;
                        }
                    }

                    private void clearBitmapsBuffer(int acrossPosition) {
                        final ArrayList<Integer> keys;

                        synchronized (bitmaps) {
                            // The keys are copied under the lock so the loop can run, and remove
                            // entries, without holding the lock throughout.
                            keys = new ArrayList<Integer>(bitmaps.keySet());
                        }

                        for (final Integer key : keys) {

                            if (isCancelled())
                                break;

                            // Keeps keys in (acrossPosition - half, acrossPosition + half]; with a
                            // buffer of 10 at position 20 it keeps 16 to 25. Entries outside are
                            // removed from the map but not recycled here.
                            if (key > (acrossPosition - maxBufferSize / 2) && key <= (maxBufferSize / 2) + acrossPosition)
                                continue;

                            synchronized (bitmaps) {
                                bitmaps.remove(key);
                            }
                        }
                    }

                    private void loadBitmaps(int from, int to, boolean direct) {
                        // Steps upward from `from` to `to` when direct and downward otherwise,
                        // stopping as soon as the task is cancelled.
                        for (int i = from; !isCancelled() && (direct ? i <= to : i >= to); i += (direct ? 1 : -1)) {
                            if (!bitmaps.containsKey(i)) {
                                Bitmap bitmap = getBitmapSource(i);

                                synchronized (bitmaps) {
                                    bitmaps.put(i, bitmap);
                                }

                            }
                        }
                    }

                    private void appendBitmapsBuffer(final int acrossPosition, final int oldPosition) {
                        // Moving forward or staying on the same position both count as direct.
                        final boolean direct = acrossPosition >= oldPosition;
                        // With a buffer of 10 at position 20 and 30 items, from = 16 and to = 25,
                        // the same window clearBitmapsBuffer keeps; near the ends the bounds are
                        // clamped to 0 and getCount() - 1.
                        int from = Math.max(0, (acrossPosition + 1) - maxBufferSize / 2);
                        int to = Math.min(getCount() - 1, maxBufferSize / 2 + acrossPosition);

                        if (direct) {
                            loadBitmaps(acrossPosition, to, true); // more useful images first
                            // Forward case from 20: loads 20 up to 25, then 19 down to 16. At
                            // position 0 the second pass starts at 0, which is already cached.
                            loadBitmaps(Math.max(0, acrossPosition - 1), from, false);
                        } else {
                            loadBitmaps(acrossPosition, from, false); // more useful images first
                            loadBitmaps(Math.min(getCount() - 1, acrossPosition + 1), to, true);
                        }
                    }

                    @Override
                    protected Long doInBackground(Integer... params) {
                        final int acrossPosition = params[0], oldPosition = params[1];
                        clearBitmapsBuffer(acrossPosition);
                        appendBitmapsBuffer(acrossPosition, oldPosition);
                        // Returns 1 for a cancelled run and 0 for a full pass; onPostExecute
                        // checks isCancelled and does not look at this value.
                        return isCancelled() ? 1l : 0l;
                    }
                };

                activeLoaderTask.execute(acrossPosition, oldPosition);
                // Updated only after execute, so the task receives the previous position as
                // params[1].
                oldPosition = acrossPosition;
            }
        }
    }
}
