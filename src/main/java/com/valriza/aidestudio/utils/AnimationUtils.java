/*
 * Applies paired slide enter and exit animations to an activity's next transition; Android only
 * honors this when called right after starting or finishing an activity.
 */
package com.valriza.aidestudio.utils;

import android.app.Activity;

import com.valriza.aidestudio.R;

public class AnimationUtils {

    public static void loadActivityTransitionAnimationSlideLeftRight(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public static void loadActivityTransitionAnimationSlideUpBottom(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_bottom);
    }

}
