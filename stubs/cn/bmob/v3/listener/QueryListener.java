/*
 * Stand-in for the Bmob SDK's QueryListener: called on the main thread with the result or the error.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class QueryListener<T> {

    public abstract void done(T result, BmobException e);
}
