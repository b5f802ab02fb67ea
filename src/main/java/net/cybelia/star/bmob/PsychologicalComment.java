/*
 * Represents a comment on a psychological test, with author name, text, place and publish time,
 * linked to a User and a PsychologicalTest, and caches it in a binary stream. saveData writes
 * username, content and publishAt, then a flagged User block and a flagged PsychologicalTest
 * block. loadData reads them back in the same order. province and city are not part of the cache.
 * translate rewrites username and content through TranslateUtils.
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

/**
 * 测评（留言板）：用户昵称、内容、发布城市、发布时间
 *
 */
public class PsychologicalComment extends BmobObject implements ITranslate, IDataCache {
    private static final long serialVersionUID = 1L;
    /**
     * Comma-separated field paths: two subfields of user, plus the whole test column.
     */
    public static final String INCLUDE_FIELD_NAME = "user.nickname,user.gender,test";
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";
    public static final String DEFAULT_ASC_ORDER = "updatedAt";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_TEST = "test";

    private String username;
    private String content;
    /**
     * province and city are neither saved nor loaded, so they survive loadData unchanged.
     */
    private String province;
    private String city;
    private String publishAt;
    private User user;
    private PsychologicalTest test;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPublishAt() {
        return publishAt;
    }

    public void setPublishAt(String publishAt) {
        this.publishAt = publishAt;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PsychologicalTest getTest() {
        return test;
    }

    public void setTest(PsychologicalTest test) {
        this.test = test;
    }

    @Override
    public String toString() {
        return "PsychologicalComment [username=" + username + ", content=" + content + ", province=" + province
                + ", city=" + city + ", publishAt=" + publishAt + ", user=" + user + ", test=" + test + "]";
    }

    /**
     * Does nothing for a null stream. username, content and publishAt must be non-null, because
     * writeUTF throws NullPointerException, which the IOException handler does not catch. The User
     * block must be exactly as long as User.loadData reads, because the test flag follows it
     * directly.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(username);
                out.writeUTF(content);
                out.writeUTF(publishAt);
                // A User block and then a PsychologicalTest block follow, each after a flag telling
                // loadData whether it is there.
                out.writeBoolean(user != null);
                if (user != null) {
                    user.saveData(out);
                }
                out.writeBoolean(test != null);
                if (test != null) {
                    test.saveData(out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without change for a null stream or one with no bytes available. For example, a
     * record saved with user set and test null yields a new User filled from the stream and a null
     * test.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                username = in.readUTF();
                content = in.readUTF();
                publishAt = in.readUTF();

                // user and test are always replaced, by new instances or by null when none was
                // saved. Objects set before loading are dropped, not filled in.
                user = in.readBoolean() ? new User() : null;
                if (user != null) {
                    user.loadData(in);
                }
                test = in.readBoolean() ? new PsychologicalTest() : null;
                if (test != null) {
                    test.loadData(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * publishAt and the nested user and test are not translated.
     */
    @Override
    public void translate(Context context) {
        username = TranslateUtils.translate(context, username);
        content = TranslateUtils.translate(context, content);
    }
}
