/*
 * Extends LocalNews, built from the given News, with a reason string and a reportedAt string set
 * by the constructor. DEFAULT_DESC_ORDER sorts on the text of reportedAt, newest first only if
 * that text sorts in time order.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.News;

public class LocalNewsError extends LocalNews {
    
    public static final String DEFAULT_DESC_ORDER = "reportedAt desc";
    
    private String reason;
    
    private String reportedAt;

    public LocalNewsError(News data, String reason, String reportedAt) {
        super(data);
        this.reason = reason;
        this.reportedAt = reportedAt;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReportedAt() {
        return reportedAt;
    }

    public void setReportedAt(String reportedAt) {
        this.reportedAt = reportedAt;
    }
    
}
