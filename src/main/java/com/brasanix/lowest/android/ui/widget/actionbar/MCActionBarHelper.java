/*
 * Tints an activity's status bar with a given drawable through a SystemBarTintManager that is
 * created on first use and reused afterwards. On KitKat and later, the window is first switched to
 * a translucent status bar so the tint can show behind it.
 */
package com.brasanix.lowest.android.ui.widget.actionbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MCActionBarHelper {

  private SystemBarTintManager tintManager;

    public void changeToFullActionBar(Activity activity, Drawable actionBar) {
        SystemBarTintManager manager = getSystemBarTintManager(activity);
        manager.setStatusBarTintDrawable(actionBar);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared, so all other window flags keep their
        // values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The manager is built once per helper instance. Once it exists, the activity passed on later
     * calls is ignored, so one helper should serve a single activity.
     */
    private SystemBarTintManager getSystemBarTintManager(Activity activity) {
        if (null == tintManager) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(activity, true);
            }
            tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
        }
        return tintManager;
    }


}
