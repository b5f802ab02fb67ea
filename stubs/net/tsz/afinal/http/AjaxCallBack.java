// Replacement for the afinal library's download callback (net.tsz.afinal); FinalHttp calls it on
// the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count is the whole length in bytes (-1 when unknown), current the bytes received so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status when the server answered one, else 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
