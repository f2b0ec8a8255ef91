/* Stand-in for Amazon's banner view: an empty view, as no ad can be fetched here. */
package com.amazon.device.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdLayout extends View {
    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        setVisibility(GONE);
    }
}
