/* Stand-in for the Facebook sharing screen: signing in and posting to the network can't be had
 * here, so it shows the project's saved image and says that posting is not available. */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynotro.rf.code.Data.XML.DataManager;

public class FBActivity extends Activity {
    static final String EXTRA_VIEW_ID = "viewId";

    public static void StartSharing(int viewId, Context context) {
        start(FBActivity.class, viewId, context);
    }

    static void start(Class<? extends Activity> screen, int viewId, Context context) {
        Intent intent = new Intent(context, screen);
        intent.putExtra(EXTRA_VIEW_ID, viewId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    protected String networkName() {
        return "Facebook";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int viewId = getIntent().getIntExtra(EXTRA_VIEW_ID, 0);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText("Posting to " + networkName() + " is not available here.");
        message.setTextSize(20);
        layout.addView(message);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(DataManager.GetScreenShotFilePath(viewId)));
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
