/*
 * Holds static helpers for text fields; the one here makes a dialog's text field single-line.
 */
package com.solvira.timberbrowser.util;

import android.content.Context;
import android.widget.EditText;

public class TextUtil {

    /**
     * Sets up a text field of a dialog: it holds one line.
     */
    public static void setDialogEditText(Context context, EditText editText) {
        editText.setSingleLine(true);
    }
}
