/*
 * Extends LocalPsychologicalTest with a reason string and a reportedAt string. The constructor
 * always passes 0 as the second argument to LocalPsychologicalTest. DEFAULT_DESC_ORDER sorts
 * descending on the text of reportedAt.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

public class LocalPsychologicalTestError extends LocalPsychologicalTest {

    public static final String DEFAULT_DESC_ORDER = "reportedAt desc";

    private String reason;

    private String reportedAt;

    public LocalPsychologicalTestError(PsychologicalTest test, String reason,
            String reportedAt) {
        super(test, 0);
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
