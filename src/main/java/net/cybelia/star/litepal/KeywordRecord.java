package net.cybelia.star.litepal;

import org.litepal.crud.DataSupport;

/**
 * A keyword searched in the dream search, one row per keyword. Times are in seconds; a repeated
 * search only moves updatedAt.
 */
public class KeywordRecord extends DataSupport {

    // Filled by LitePal.
    private long id;
    private String keyword;
    private long createdAt;
    private long updatedAt;

    /**
     * LitePal needs a no-argument constructor to create instances from query results.
     */
    public KeywordRecord() {

    }

    public KeywordRecord(String keyword, long createdAt, long updatedAt) {
        this.keyword = keyword;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    public long getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

}
