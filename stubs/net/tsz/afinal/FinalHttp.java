// Replacement for the afinal library's FinalHttp (net.tsz.afinal): downloads a URL into a file on
// a background thread and reports to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FinalHttp {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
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
                    long count = connection.getContentLength();
                    long current = 0;
                    long reported = 0;
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            // at most one progress report a second
                            if (SystemClock.uptimeMillis() - reported >= 1000) {
                                reported = SystemClock.uptimeMillis();
                                loading(callBack, count, current);
                            }
                        }
                    } finally {
                        in.close();
                        out.close();
                    }
                    loading(callBack, count, current);
                    post(callBack, file, null, 0);
                } catch (Exception e) {
                    // a partial file would pass for a finished download
                    file.delete();
                    post(callBack, null, e, status);
                }
            }
        }.start();
    }

    private void loading(final AjaxCallBack<File> callBack, final long count, final long current) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void post(final AjaxCallBack<File> callBack, final File file, final Throwable t, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (t == null) {
                    callBack.onSuccess(file);
                } else {
                    callBack.onFailure(t, status, t.getMessage());
                }
            }
        });
    }
}
