/*
 * Holds one error report tied to a news item as a Bmob record, with a binary cache form and
 * in-place translation. saveData writes newsObjectId, title and reason as UTF strings, then a
 * presence flag and, when set, the nested News block. loadData has to read the same fields in
 * exactly that order or every later value is misread. translate rewrites title and reason through
 * TranslateUtils and passes the call on to the attached News.
 */
package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

public class NewsError extends BmobObject implements ITranslate, IDataCache {
    private static final long serialVersionUID = 1L;
    /**
     * Same name as the news field, the only object reference this class holds.
     */
    public static final String INCLUDE_COLUMN = "news";
    /**
     * Both sort keys use updatedAt; in Bmob's order syntax the leading minus selects descending
     * order.
     */
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";
    public static final String DEFAULT_ASC_ORDER = "updatedAt";

    private String newsObjectId;
    private String title;
    private String reason;
    private News news;

    public NewsError() {
    }

    public NewsError(final String newsObjectId, final String title, final String reason, final News news) {
        this.newsObjectId = newsObjectId;
        this.title = title;
        this.reason = reason;
        this.news = news;
    }

    public String getNewsObjectId() {
        return newsObjectId;
    }

    public void setNewsObjectId(final String methodId) {
        this.newsObjectId = methodId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public News getNews() {
        return news;
    }

    public void setNews(final News news) {
        this.news = news;
    }

    @Override
    public String toString() {
        return "NewsError [newsObjectId=" + newsObjectId + ", title=" + title + ", reason=" + reason + ", news="
                + news + "]";
    }

    /**
     * Does nothing for a null stream. Every string field must be set first, because writeUTF
     * throws NullPointerException for null and only IOException is caught. On IOException the
     * trace is printed and the stream may hold a partial record.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(newsObjectId);
                out.writeUTF(title);
                out.writeUTF(reason);
                // A flag tells loadData whether a News block follows.
                out.writeBoolean(news != null);
                if (news != null) {
                    news.saveData(out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Leaves all fields as they are when the stream is null or reports no bytes available. A
     * stream that ends partway raises EOFException, which is printed, so fields read before it
     * keep their new values. For example, a record cut after title updates newsObjectId and title
     * but leaves reason and news unchanged.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                newsObjectId = in.readUTF();
                title = in.readUTF();
                reason = in.readUTF();
                // An attached News is reused and overwritten. A new one is created only when none
                // is set, and none is kept when none was saved.
                if (in.readBoolean()) {
                    if (news == null) {
                        news = new News();
                    }
                    news.loadData(in);
                } else {
                    news = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * newsObjectId is never translated, and the nested News is translated only when one is
     * attached.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        reason = TranslateUtils.translate(context, reason);
        if (news != null) {
            news.translate(context);
        }
    }
}
