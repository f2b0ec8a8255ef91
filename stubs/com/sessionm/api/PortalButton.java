/* Stand-in for the SessionM portal button: a plain image view of the given drawable. */
package com.sessionm.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PortalButton extends ImageView {
    public PortalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceId(int drawableId) {
        setImageResource(drawableId);
    }

    /** There is no rewards badge to place here. */
    public void setBadgePosition(int position) {
    }
}
