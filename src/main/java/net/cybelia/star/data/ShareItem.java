package net.cybelia.star.data;

import android.content.Context;

/**
 * One share target of ShareFragment: its id (0 Weixin session, 1 Weixin timeline, 2 Weibo,
 * 3 Qzone, 4 QQ, 5 copy), the name of its drawable and its label.
 */
public class ShareItem {
    private int id;
    private String icon;
    private String name;

    public ShareItem(int id, String icon, String name) {
        this.id = id;
        this.icon = icon;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /**
     * Looks up the drawable by name in this package. Returns 0 when icon is null or no drawable
     * of that name exists.
     */
    public int getIcon(Context context) {
        if (icon != null) {
            return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        }
        return 0;
    }

    public String getName() {
        return name;
    }
}
