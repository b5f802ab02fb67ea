package net.cybelia.star.bmob;

import android.content.Context;

import cn.bmob.v3.BmobObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.cybelia.star.data.IDataCache;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.util.TranslateUtils;

/**
 * Psychological test: the question page (content) and its answer page (result), both HTML.
 * Cached as title, brief, thumbnail, image, url, content and result; PsychologicalComment and
 * PsychologicalError embed this block after their own fields.
 */
public class PsychologicalTest extends BmobObject implements ITranslate, IDataCache {
    private static final long serialVersionUID = 1L;

    private String title;
    private String brief;
    private String thumbnail;
    // Share image, may be empty.
    private String image;
    private String url;
    private String content;
    private String result;
    // One of PsychologicalTestActivity's CATEGORY_ID values.
    private Integer category;
    // Only rows with visibility 1 are listed.
    private Integer visibility;

    public PsychologicalTest() {
    }

    /**
     * Back from the local copy, with its objectId and timestamps. The category is the one the
     * copy was stored under. With null data every field stays null.
     */
    public PsychologicalTest(LocalPsychologicalTest data) {
        if (data != null) {
            setObjectId(data.getObjectId());
            title = data.getTitle();
            brief = data.getBrief();
            thumbnail = data.getThumbnail();
            image = data.getImage();
            url = data.getUrl();
            content = data.getContent();
            result = data.getResult();
            category = data.getCategory();
            setCreatedAt(data.getCreatedAt());
            setUpdatedAt(data.getUpdatedAt());
        }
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

    public Integer getCategory() {
        return category;
    }

    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(title);
                out.writeUTF(brief);
                out.writeUTF(thumbnail);
                out.writeUTF(image == null ? "" : image);
                out.writeUTF(url);
                out.writeUTF(content);
                out.writeUTF(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                title = in.readUTF();
                brief = in.readUTF();
                thumbnail = in.readUTF();
                image = in.readUTF();
                url = in.readUTF();
                content = in.readUTF();
                result = in.readUTF();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void translate(Context context) {
        // thumbnail, image and url are addresses and stay as they are.
        title = TranslateUtils.translate(context, title);
        brief = TranslateUtils.translate(context, brief);
        content = TranslateUtils.translate(context, content);
        result = TranslateUtils.translate(context, result);
    }
}
