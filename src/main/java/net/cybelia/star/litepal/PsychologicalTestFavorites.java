/*
 * Extends LocalPsychologicalTest, always built with 0 as its second constructor argument, and adds
 * a favoredAt string. DEFAULT_DESC_ORDER sorts descending on that text.
 */
package net.cybelia.star.litepal;

import net.cybelia.star.bmob.PsychologicalTest;

public class PsychologicalTestFavorites extends LocalPsychologicalTest {

    public static final String DEFAULT_DESC_ORDER = "favoredAt desc";

    private String favoredAt;

    public PsychologicalTestFavorites(PsychologicalTest data, String favoredAt) {
        super(data, 0);
        this.favoredAt = favoredAt;
    }

    public String getFavoredAt() {
        return favoredAt;
    }

    public void setFavoredAt(String favoredAt) {
        this.favoredAt = favoredAt;
    }

}
