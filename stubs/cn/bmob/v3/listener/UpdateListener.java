/*
 * Stand-in for the Bmob SDK's UpdateListener: called on the main thread with null or the error.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UpdateListener {

    public abstract void done(BmobException e);
}
