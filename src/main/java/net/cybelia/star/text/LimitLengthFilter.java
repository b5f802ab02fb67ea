/*
 * Limits text entry by its size in GBK bytes rather than by character count, so ASCII counts as
 * one byte and a Chinese character as two. When an insertion would pass the limit, only the
 * longest leading part that fits is kept.
 */
package net.cybelia.star.text;

import android.text.InputFilter;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;

public class LimitLengthFilter implements InputFilter {

    private static final String CHARSET_NAME_GBK = "GBK";

    /**
     * Limit in GBK bytes. With 0, every non-empty insertion is rejected.
     */
    private int mMax = 0;

    public LimitLengthFilter(int max) {
        mMax = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start,
                               int end, Spanned dest, int dstart, int dend) {

        int keep = 0;
        try {
            int destLen = dest.toString().getBytes(CHARSET_NAME_GBK).length
                    - dest.subSequence(dstart, dend).toString().getBytes(CHARSET_NAME_GBK).length;
            int sourceLen = source.toString().getBytes(CHARSET_NAME_GBK).length;
            // Counts the existing text that is not being replaced plus the whole inserted text.
            if (destLen + sourceLen > mMax) {
                // Grows the prefix one char at a time and stops at the first that exceeds the
                // limit. For example, with a limit of 10, six bytes kept and "中文字" inserted, the
                // sums 8 and 10 fit and 12 does not, so keep is 2 and "中文" remains.
                for (int i = 0; i < source.length(); i++) {
                    CharSequence partChar = source.subSequence(0, i + 1);
                    int partLen = partChar.toString().getBytes(CHARSET_NAME_GBK).length;
                    if (destLen + partLen > mMax) {
                        keep = i;
                        break;
                    }
                }
            } else {
                keep = source.length();
            }

        } catch (UnsupportedEncodingException e) {
            // If GBK cannot be encoded, keep stays 0 and every insertion is rejected.
            e.printStackTrace();
        }
        // An empty result discards the insertion; otherwise the kept part replaces it.
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
