/*
 * Stand-in for the Bmob SDK's BmobFile: an upload copies the file under the application's files
 * dir (bmob/) and its URL is that copy's file:// URL; delete removes the copy.
 */
package cn.bmob.v3.datatype;

import android.app.ActivityThread;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;

public class BmobFile implements Serializable {

    private String filename;
    private String url;
    private transient File file;

    public BmobFile() {
    }

    public BmobFile(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void uploadblock(final UploadFileListener listener) {
        BmobException error = null;
        try {
            File dir = dir();
            dir.mkdirs();
            File copy = new File(dir, System.currentTimeMillis() + "_" + filename);
            Files.copy(file.toPath(), copy.toPath());
            url = Uri.fromFile(copy).toString();
        } catch (IOException e) {
            error = new BmobException(9015, "upload failed: " + e);
        }
        final BmobException e = error;
        new Handler(Looper.getMainLooper()).post(() -> listener.done(e));
    }

    public void delete(final UpdateListener listener) {
        String path = url == null ? null : Uri.parse(url).getPath();
        File copy = path == null ? null : new File(path);
        // Only a copy inside the bmob folder is removed here; any other URL, such as a remote one
        // given through setUrl, gets error 101 and is left alone, where the real SDK deletes the
        // file on the Bmob server.
        final BmobException e = copy != null && dir().equals(copy.getParentFile()) && copy.delete()
                ? null : new BmobException(101, "file not found: " + url);
        new Handler(Looper.getMainLooper()).post(() -> listener.done(e));
    }

    private static File dir() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "bmob");
    }
}
