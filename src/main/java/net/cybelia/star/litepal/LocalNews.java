package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.News;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

/**
 * Local LitePal copy of a News record; new News(LocalNews) turns it back. NewsFavorites,
 * NewsReadRecord and LocalNewsError extend it.
 */
public class LocalNews extends DataSupport implements ITranslate {

    private String objectId;
    private String title;
    private String brief;
    private String thumbnail;
    private String url;
    private String content;
    private String source;
    private String createdAt;
    private String updatedAt;

    /**
     * LitePal needs a no-argument constructor to create instances from query results.
     */
    public LocalNews() {

    }

    /**
     * With null data every field stays null.
     */
    public LocalNews(News data) {
        if (data != null) {
            this.objectId = data.getObjectId();
            this.title = data.getTitle();
            this.brief = data.getBrief();
            this.thumbnail = data.getThumbnail();
            this.url = data.getUrl();
            this.content = data.getContent();
            this.source = data.getSource();
            this.createdAt = data.getCreatedAt();
            this.updatedAt = data.getUpdatedAt();
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The text fields are replaced in place; objectId, addresses and timestamps are not touched.
     */
    @Override
    public void translate(Context context) {
        this.title = TranslateUtils.translate(context, title);
        this.brief = TranslateUtils.translate(context, brief);
        this.content = TranslateUtils.translate(context, content);
        this.source = TranslateUtils.translate(context, source);
    }

}
