/*
 * Shows a short toast from a string resource id; an id that names no string makes makeText throw.
 */
package com.altarel.IMP.ui.viewcontroller;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
