package net.cybelia.star.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /**
     * A null string is ignored; otherwise the text is trimmed before copying.
     */
    public static void copy(Context context, String str) {

        if (str != null) {

            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            ClipData clipData = ClipData.newPlainText(null, str.trim());

            cm.setPrimaryClip(clipData);
        }
    }

    /**
     * Returns the first item's text, or null when the clipboard holds no clip or the item has no text.
     */
    public static String paste(Context context) {

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        if (cm.hasPrimaryClip()) {

            ClipData clipData = cm.getPrimaryClip();

            CharSequence text = clipData.getItemAt(0).getText();

            return text != null ? text.toString() : null;
        }

        return null;
    }
}
