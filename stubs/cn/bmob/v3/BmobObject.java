/*
 * Stand-in for the Bmob SDK's BmobObject: a row of the table named after the class, kept in the
 * in-process store (see Store).
 */
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    /** Adds this object as a new row; the listener gets its objectId. */
    public void save(final SaveListener<String> listener) {
        final BmobException e = insert();
        final String id = objectId;
        Store.post(() -> listener.done(e == null ? id : null, e));
    }

    BmobException insert() {
        JsonObject row = Store.toRow(this);
        BmobException e = Store.insert(Store.tableOf(getClass()), row);
        if (e == null) {
            objectId = row.get("objectId").getAsString();
            createdAt = row.get("createdAt").getAsString();
            updatedAt = createdAt;
        }
        return e;
    }

    /** Sets this object's non-null fields on the row objectId. */
    public void update(String objectId, final UpdateListener listener) {
        final BmobException e = Store.update(Store.tableOf(getClass()), objectId, Store.toRow(this));
        Store.post(() -> listener.done(e));
    }

    public void delete(UpdateListener listener) {
        delete(objectId, listener);
    }

    public void delete(String objectId, final UpdateListener listener) {
        final BmobException e = Store.delete(Store.tableOf(getClass()), objectId);
        Store.post(() -> listener.done(e));
    }
}
