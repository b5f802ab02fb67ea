package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

/**
 * Local LitePal copy of a PsychologicalTest; new PsychologicalTest(LocalPsychologicalTest) turns
 * it back. category is the list the row was cached for (0 for all, favorites, records and
 * errors). PsychologicalTestFavorites, PsychologicalTestReadRecord and
 * LocalPsychologicalTestError extend it.
 */
public class LocalPsychologicalTest extends DataSupport implements ITranslate {

    private String objectId;
    private String title;
    private String brief;
    private String thumbnail;
    private String image;
    private String url;
    private String content;
    private String result;
    private int category;
    private String createdAt;
    private String updatedAt;

    /**
     * LitePal needs a no-argument constructor to create instances from query results.
     */
    public LocalPsychologicalTest() {

    }

    /**
     * With null data every text field stays null; category is kept either way.
     */
    public LocalPsychologicalTest(PsychologicalTest data, int category) {
        this.category = category;
        if (data != null) {
            this.objectId = data.getObjectId();
            this.title = data.getTitle();
            this.brief = data.getBrief();
            this.thumbnail = data.getThumbnail();
            this.image = data.getImage();
            this.url = data.getUrl();
            this.content = data.getContent();
            this.result = data.getResult();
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

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getResult() {
        return result;
    }

    public int getCategory() {
        return category;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The text fields are replaced in place; objectId, addresses, category and timestamps are not
     * touched.
     */
    @Override
    public void translate(Context context) {
        this.title = TranslateUtils.translate(context, title);
        this.brief = TranslateUtils.translate(context, brief);
        this.content = TranslateUtils.translate(context, content);
        this.result = TranslateUtils.translate(context, result);
    }

}
