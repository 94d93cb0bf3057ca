/*
 * Runs a Runnable on a view's next animation frame, using the API 16 View.postOnAnimation call.
 */
package com.galdeto.directorclient.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }

}
