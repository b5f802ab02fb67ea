// Replacement for the afinal library's download callback (net.tsz.afinal); FinalHttp calls it on
// the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public void onSuccess(T t) {
    }

    /** errorNo is the HTTP status when the server answered one, else 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
