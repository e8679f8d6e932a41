/*
 * Shrinks and restores the height of the first child of the fLayout frame as the soft keyboard
 * opens and closes. Calling assistActivity builds an instance and hooks a global-layout listener
 * onto that child; the instance is kept alive only by that listener. On each layout pass, if the
 * task's top activity name contains ShellActivity, it compares the window's visible bottom with
 * the root view height and sets the child's FrameLayout height. The last visible bottom seen is
 * kept, so the height is only touched when it changes.
 */
package com.dortavio.fzhy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.beldafen.huoyen.R;

public class AndroidBug5497Workaround {
    // To use this class, simply invoke assistActivity() on an Activity that already
    // has its content view set.
    private static final String TAG = "Bug5497";
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }


    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass resizes unless the visible bottom is also 0.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(final Activity activity) {

        FrameLayout content = activity.findViewById(R.id.fLayout);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if(isTopActivity(activity)) {
                            AndroidBug5497Workaround.this.possiblyResizeChildOfContent();
                        }
                    }
                });
        // The cast requires the child to sit directly in a FrameLayout; this same params object is
        // changed later and applied through requestLayout.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
    }
    private int computeUsableHeight() {

        Rect r = new Rect();
        // 全屏模式下： return r.bottom
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        Log.d(TAG, "r.bottom = "+ r.bottom);
        // Only the bottom edge is used, which drops by the keyboard's height when the keyboard
        // covers the lower part of the window.
        return r.bottom;
    }
    private boolean isTopActivity(Activity activity)
    {
        ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        Log.d(TAG, "isTopActivity = "+ cn.getClassName());
        // Matches by substring of the fully qualified name, so any activity whose class name
        // contains ShellActivity counts as top.
        boolean isTop = cn.getClassName().contains(ShellActivity.class.getSimpleName());
        Log.d(TAG, "isTop = "+isTop);
        return isTop;
    }
    private void possiblyResizeChildOfContent() {
        Log.d(TAG, "possiblyResizeChildOfContent" + " invoked!");
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            Log.d(TAG, "usableHeightSansKeyboard =" + usableHeightSansKeyboard);
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Worked example: root height 1920 and visible bottom 1100 give a difference of 820,
            // above 1920/4 = 480, so the height becomes 1100. A bottom of 1800 gives 120, so the
            // height goes back to the full 1920.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                Log.d(TAG, "keyboard probably just became visible!" + " height =" + frameLayoutParams.height);
            } else {
                // keyboard probably just became hidden
                Log.d(TAG, "keyboard probably just became hidden");
                frameLayoutParams.height = usableHeightSansKeyboard;
                Log.d(TAG, "keyboard probably just became hidden!" + " height =" + frameLayoutParams.height);

            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }

    }

}
