package com.cynotro.rf.version.normal;

import android.app.Activity;

/**
 * Base of the screens that take part in the rewards programme (see MPoints).
 */
public class BaseRewardsActivity extends Activity {
}
