package com.meituan.epassport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class AccountUtils {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The soft keyboard counts as shown while it covers more than a quarter of the window.
     */
    public static boolean isSoftKeyboardShown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.bottom > height / 4;
    }

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The dialling code of a country entry such as "+86" or "+852 香港": its digits after '+';
     * 86 when there are none.
     */
    public static int getI18nCode(String countryText) {
        StringBuilder digits = new StringBuilder();
        String text = countryText == null ? "" : countryText.trim();
        for (int i = text.startsWith("+") ? 1 : 0; i < text.length() && Character.isDigit(text.charAt(i)); i++) {
            digits.append(text.charAt(i));
        }
        return digits.length() == 0 ? 86 : Integer.parseInt(digits.toString());
    }
}
