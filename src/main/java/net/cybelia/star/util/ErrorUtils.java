/*
 * Maps a fixed set of numeric error codes to string resource ids. Unknown codes return 0, which is
 * never a valid resource id, so callers must check for it before showing the message.
 */
package net.cybelia.star.util;

import android.content.Context;

import net.cybelia.star.R;

public class ErrorUtils {

    public static int getError(Context context, int code) {

        int result = 0;

        switch (code) {

            case 202:

                result = R.string.error202;
                break;

            case 203:

                result = R.string.error203;
                break;

            case 205:

                result = R.string.error205;
                break;

            case 206:

                result = R.string.error206;
                break;

            case 207:

                result = R.string.error207;
                break;

            case 209:

                result = R.string.error209;
                break;

            case 210:

                result = R.string.error210;
                break;

            default:

                break;
        }

        return result;
    }
}
