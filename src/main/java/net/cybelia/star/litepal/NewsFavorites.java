/*
 * Extends LocalNews, built from the given News, with a favoredAt string set by the constructor.
 * DEFAULT_DESC_ORDER sorts descending on that text.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

public class NewsFavorites extends LocalNews {
    
    public static final String DEFAULT_DESC_ORDER = "favoredAt desc";
    
    private String favoredAt;

    public NewsFavorites(News data, String favoredAt) {
        super(data);
        this.favoredAt = favoredAt;
    }

    public String getFavoredAt() {
        return favoredAt;
    }

    public void setFavoredAt(String favoredAt) {
        this.favoredAt = favoredAt;
    }
    
}
