/*
 * A window helper; the tests check that the code screen's window ends up with FLAG_SECURE set.
 */
package com.alravan.phonelockerkeygen.util;

import android.view.Window;
import android.view.WindowManager;

public class CommonUtil {

    // Keeps the screen out of screenshots and the recent-apps preview.
    public void FLAG_SECURE(Window window) {
        // Passing the flag as both value and mask changes only that bit and leaves the window's
        // other flags as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
