/*
 * Turns the API 26 default focus highlight on or off for the game view; the activity calls it only
 * on API 26 and above.
 */
package com.qualedex.game;

import android.annotation.TargetApi;
import android.os.Build;

// Class helping Api26 and above support
@TargetApi(Build.VERSION_CODES.O)
public final class FocusHelper {

    public static void setFocusHighlight(BaseGameView baseGameView, boolean enableFocusHighlight) {
        baseGameView.setDefaultFocusHighlightEnabled(enableFocusHighlight);
    }
}
