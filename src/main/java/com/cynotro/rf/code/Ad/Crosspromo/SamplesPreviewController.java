/*
 * Fills two sample preview slots on the activity's screen from the projects listed in the raw
 * samples XML. Each slot shows a thumbnail of a project's left crop under a dimmed play overlay.
 * Tapping a slot hides the overlay and hands the project's sound and both crop thumbnails to
 * PreviewHelper for playback. PreviewHelper reports finished playback through listeners, which
 * bring the overlay back for the matching slot. init must run after the activity's layout is set,
 * since it looks the views up by id.
 */
package com.cynotro.rf.code.Ad.Crosspromo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.cynotro.rf.code.Ad.Crosspromo.XML.ProjectDataXMLParser;
import com.cynotro.rf.code.MainObject.graphic.BitmapRuntimeFactory;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.version.normal.R;

import java.util.List;

public class SamplesPreviewController {
    Activity activity;
    PreviewHelper previewHelper;

    BitmapRuntimeFactory bitmapRuntimeFactory = new BitmapRuntimeFactory(true);

    public SamplesPreviewController(Activity activity) {
        this.activity = activity;
        this.previewHelper = new PreviewHelper(activity);
    }

    public void init() {
        try {
            final ImageView[] previewIV = new ImageView[] {
                    (ImageView)activity.findViewById(R.id.previewIV1),
                    (ImageView)activity.findViewById(R.id.previewIV2)
            };
            final ImageView[] previewIVPlay = new ImageView[] {
                    (ImageView)activity.findViewById(R.id.previewIV1_play),
                    (ImageView)activity.findViewById(R.id.previewIV2_play)
            };


            //create parser
            List<ScreamfaceProject> datas = ProjectDataXMLParser.Parse(activity.getResources(), R.raw.samples_projects);

            // Index shared by both view arrays. With more than two projects, previewIV[2] throws,
            // the catch below ends the loop, and the slots already wired keep working.
            int i = 0;
            for (final ScreamfaceProject screamfaceProject : datas) {

                // Both crops are loaded up front as 300-size thumbnails; the right one is only
                // used once the preview plays.
                final Bitmap leftSmileBmp = ViewHelper.GetThumbnail(activity, Uri.parse(ViewHelper.GetDrawablePathURI(screamfaceProject.getPathLeftSmileCrop())), 300);
                final Bitmap rightSmileBmp = ViewHelper.GetThumbnail(activity, Uri.parse(ViewHelper.GetDrawablePathURI(screamfaceProject.getPathRightSmileCrop())), 300);

                bitmapRuntimeFactory.allocate(leftSmileBmp);
                bitmapRuntimeFactory.allocate(rightSmileBmp);

                final ImageView preview = previewIV[i];
                final ImageView previewPlay = previewIVPlay[i];

                preview.setImageBitmap(leftSmileBmp);
                // An alpha of 150 out of 255 leaves the play overlay semi-transparent over the
                // thumbnail.
                previewPlay.setAlpha(150);

                previewHelper.addPlayingListener(new PreviewHelper.IPlayingListener() {
                    @Override
                    public void playingCompleted(ImageView imageView) {
                        // Every slot's listener hears every completion, so this reference check
                        // restores only this slot's overlay.
                        if (preview == imageView)
                            previewPlay.setVisibility(View.VISIBLE);
                    }
                });

                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewPlay.setVisibility(View.GONE);
                        previewHelper.initAndPlay(screamfaceProject.getSoundData(), preview, leftSmileBmp, rightSmileBmp, false);
                        if (screamfaceProject.getSoundData().getMp3ResName().equals("g7_bzdin")) {
                            GAHelper.SendEvent(activity, "Ad", "Screamface", "Bzdin clicked");
                        }
                    }
                });
                i++;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
