package net.cybelia.star.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.data.ShareItem;

public class ShareUtils {

    /**
     * The share targets in ShareFragment's id order: 0 Weixin session, 1 Weixin timeline, 2 Weibo,
     * 3 Qzone, 4 QQ, 5 copy. Each icon is the drawable of the same name.
     */
    public static List<ShareItem> getShares(Context context) {

        List<ShareItem> shares = new ArrayList<>();

        shares.add(new ShareItem(0, "share_weixin", context.getString(R.string.share_weixin)));

        shares.add(new ShareItem(1, "share_weixin_friends", context.getString(R.string.share_weixin_friends)));

        shares.add(new ShareItem(2, "share_weibo", context.getString(R.string.share_weibo)));

        shares.add(new ShareItem(3, "share_qzone", context.getString(R.string.share_qzone)));

        shares.add(new ShareItem(4, "share_qq", context.getString(R.string.share_qq)));

        shares.add(new ShareItem(5, "share_copy", context.getString(R.string.share_copy)));

        return shares;
    }
}
