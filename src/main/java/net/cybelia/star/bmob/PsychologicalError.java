/*
 * Holds an error report about a psychological test as a Bmob record, with a binary cache form and
 * in-place translation. saveData writes testObjectId, title and reason, then a presence flag and,
 * when present, the nested PsychologicalTest block. loadData reads these back in exactly that
 * order. translate rewrites title and reason and passes the call on to the attached test.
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

public class PsychologicalError extends BmobObject implements ITranslate, IDataCache {
    private static final long serialVersionUID = 1L;
    /**
     * Same name as the test field, the only object reference this class holds.
     */
    public static final String INCLUDE_COLUMN = "test";
    /**
     * Sort keys on updatedAt; the minus prefix selects descending order in Bmob queries.
     */
    public static final String DEFAULT_DESC_ORDER = "-updatedAt";
    public static final String DEFAULT_ASC_ORDER = "updatedAt";

    private String testObjectId;
    private String title;
    private String reason;
    private PsychologicalTest test;

    public PsychologicalError() {
    }

    public PsychologicalError(final String testObjectId, final String title, final String reason,
                              final PsychologicalTest test) {
        this.testObjectId = testObjectId;
        this.title = title;
        this.reason = reason;
        this.test = test;
    }

    public String getTestObjectId() {
        return testObjectId;
    }

    public void setTestObjectId(final String testObjectId) {
        this.testObjectId = testObjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(final String questionObjectId) {
        this.reason = questionObjectId;
    }

    public PsychologicalTest getTest() {
        return test;
    }

    public void setTest(final PsychologicalTest test) {
        this.test = test;
    }

    @Override
    public String toString() {
        return "PsychologicalError [testObjectId=" + testObjectId + ", title=" + title + ", reason=" + reason
                + ", test=" + test + "]";
    }

    /**
     * Does nothing for a null stream. All three strings must be non-null, because writeUTF throws
     * NullPointerException for null and only IOException is caught here.
     */
    @Override
    public void saveData(DataOutputStream out) {
        if (out != null) {
            try {
                out.writeUTF(testObjectId);
                out.writeUTF(title);
                out.writeUTF(reason);
                // A flag tells loadData whether a PsychologicalTest block follows reason.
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
     * Returns without change for a null stream or one with no bytes available. If the stream ends
     * right after testObjectId, an EOFException is printed and only testObjectId has changed.
     */
    @Override
    public void loadData(DataInputStream in) {
        try {
            if (in != null && in.available() > 0) {
                testObjectId = in.readUTF();
                title = in.readUTF();
                reason = in.readUTF();
                // An attached test is reused and filled in. A new one is created only when absent,
                // and none is kept when none was saved.
                if (in.readBoolean()) {
                    if (test == null) {
                        test = new PsychologicalTest();
                    }
                    test.loadData(in);
                } else {
                    test = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * testObjectId is never translated, and the nested test is translated only when one is
     * attached.
     */
    @Override
    public void translate(Context context) {
        title = TranslateUtils.translate(context, title);
        reason = TranslateUtils.translate(context, reason);
        if (test != null) {
            test.translate(context);
        }
    }
}
