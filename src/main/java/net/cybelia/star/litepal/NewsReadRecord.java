/*
 * Extends LocalNews, built from the given News, with a readedAt string set by the constructor.
 * DEFAULT_DESC_ORDER sorts descending on that text.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

public class NewsReadRecord extends LocalNews {

    public static final String DEFAULT_DESC_ORDER = "readedAt desc";

    private String readedAt;

    public NewsReadRecord(News data, String readedAt) {
        super(data);
        this.readedAt = readedAt;
    }

    public String getReadedAt() {
        return readedAt;
    }

    public void setReadedAt(String readedAt) {
        this.readedAt = readedAt;
    }

}
