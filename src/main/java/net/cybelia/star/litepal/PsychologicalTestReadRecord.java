/*
 * Extends LocalPsychologicalTest, always built with 0 as its second constructor argument, and adds
 * a readedAt string. DEFAULT_DESC_ORDER sorts descending on that text.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

public class PsychologicalTestReadRecord extends LocalPsychologicalTest {

    public static final String DEFAULT_DESC_ORDER = "readedAt desc";

    private String readedAt;

    public PsychologicalTestReadRecord(PsychologicalTest data, String readedAt) {
        super(data, 0);
        this.readedAt = readedAt;
    }

    public String getReadedAt() {
        return readedAt;
    }

    public void setReadedAt(String readedAt) {
        this.readedAt = readedAt;
    }

}
