// Replacement for the afinal library's FinalHttp (net.tsz.afinal): downloads a URL into a file on
// a background thread and reports to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FinalHttp {

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(target);
            int status = 0;
            try {
                URLConnection connection = new URL(url).openConnection();
                if (connection instanceof HttpURLConnection) {
                    status = ((HttpURLConnection) connection).getResponseCode();
                    if (status >= 300) {
                        throw new IOException("HTTP " + status);
                    }
                }
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                handler.post(() -> callBack.onSuccess(file));
            } catch (Exception e) {
                // a partial file would pass for a finished download
                file.delete();
                final int errorNo = status;
                handler.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
            }
        }).start();
    }
}
