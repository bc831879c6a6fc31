/*
 * Follows the device sensor angle and sets the held activity's requested orientation to the
 * nearest quarter-turn orientation.
 */
package com.obdetro.react.modules.vcmanager;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the device's angle into the activity's requested orientation.
 */
public class AutoRotationListener extends OrientationEventListener {
    final Activity activity;

    public AutoRotationListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN comes when the device lies flat; the current orientation is then
        // kept.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int requested;
        // Each 90-degree band is centred on a quarter turn: 350 gives portrait, 100 reverse
        // landscape, 200 reverse portrait and 270 landscape.
        if (orientation >= 315 || orientation < 45) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation < 135) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation < 225) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
