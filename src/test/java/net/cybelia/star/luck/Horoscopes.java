package net.cybelia.star.luck;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import net.cybelia.star.bmob.Luck;

/** Test helper: horoscope rows in the Bmob stand-in, and lookups in a view tree. */
final class Horoscopes {

    private Horoscopes() {
    }

    /** The reading as the seed rows hold it: one rating and one text row. */
    static String json(String name, String text) {
        return "{\"mCnName\":\"" + name + "\",\"mDate\":\"2026-12-16\",\"mItems\":["
                + "{\"mTitle\":\"综合运势\",\"mRank\":4,\"mType\":0,\"mHasData\":true},"
                + "{\"mTitle\":\"今日概述\",\"mValue\":\"" + text + "\",\"mType\":1,\"mHasData\":true}]}";
    }

    static void save(String key, String text) {
        new Luck(key, json("星座", text)).save(new SaveListener<String>() {
            @Override
            public void done(String result, BmobException e) {
            }
        });
    }

    static boolean shows(View root, String text) {
        return find(root, text, TextView.class) != null;
    }

    /** The first shown view of the type under root (whose text is text, when text is given). */
    static <T extends View> T find(View root, String text, Class<T> type) {
        if (!root.isShown()) {
            return null;
        }
        if (type.isInstance(root) && (text == null || text.equals(String.valueOf(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), text, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
