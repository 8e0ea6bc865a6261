/*
 * Shows and hides the soft keyboard through the InputMethodManager fetched from a view's or an
 * activity's context.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void showKeyboard(EditText editText) {
        // The keyboard is shown for the focused view, so focus is taken first; otherwise
        // showSoftInput can have no effect.
        editText.requestFocus();
        getManager(editText.getContext()).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(EditText editText) {
        editText.clearFocus();
        getManager(editText.getContext()).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Hiding needs a window token; when no view has focus, the decor view stands in because it
        // always belongs to the window.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        getManager(activity).hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    private static InputMethodManager getManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
