/*
 * Stand-in for the Bmob SDK's BmobDialogButtonListener: status 6 is the update button.
 */
package cn.bmob.v3.listener;

public interface BmobDialogButtonListener {

    void onClick(int status);
}
