/*
 * Holds one luck entry as a LitePal model: a key and a JSON string, together with the source's
 * objectId and timestamps. It is built from a Luck or field by field. It converts back to a Luck
 * carrying only the key and json, and translate rewrites the JSON text in place.
 */
package net.cybelia.star.litepal;

import android.content.Context;

import net.cybelia.star.bmob.Luck;
import net.cybelia.star.data.ITranslate;
import net.cybelia.star.util.TranslateUtils;

import org.litepal.crud.DataSupport;

public class LocalLuck extends DataSupport implements ITranslate {

    /**
     * Column names for queries. Each must equal its field name, since LitePal names columns after
     * fields.
     */
    public static final String COLUMN_OBJECT_ID = "objectId";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_JSON = "json";
    public static final String COLUMN_CREATEDAT = "createdAt";
    public static final String COLUMN_UPDATEDAT = "updatedAt";
    /**
     * These sort on the text of updatedAt, which matches time order only if all values share one
     * sortable format.
     */
    public static final String DEFAULT_DESC_ORDER = "updatedAt desc";
    public static final String DEFAULT_ASC_ORDER = "updatedAt asc";

    private String objectId;
    private String key;
    private String json;
    private String createdAt;
    private String updatedAt;
    
    
    public LocalLuck() {
        
    }

    public LocalLuck(String objectId, String key, String json, String createdAt,
            String updatedAt) {
        super();
        this.objectId = objectId;
        this.key = key;
        this.json = json;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
    
    /**
     * A null Luck leaves every field null.
     */
    public LocalLuck(Luck luck){
        if (luck != null) {
            this.objectId = luck.getObjectId();
            this.key = luck.getKey();
            this.json = luck.getJson();
            this.createdAt = luck.getCreatedAt();
            this.updatedAt = luck.getUpdatedAt();
        }
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    /**
     * objectId and both timestamps are not carried over to the Luck.
     */
    public Luck toLuck() {
        return new Luck(key, json);
    }

    @Override
    public String toString() {
        return "LocalLuck [objectId=" + objectId + ", key=" + key + ", json="
                + json + ", createdAt=" + createdAt + ", updatedAt="
                + updatedAt + "]";
    }

    /**
     * The whole JSON string goes through TranslateUtils as one value, and the result replaces
     * json.
     */
    @Override
    public void translate(Context context) {
        this.json = TranslateUtils.translate(context, json);
    }
    
}
