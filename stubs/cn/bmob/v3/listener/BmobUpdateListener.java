/*
 * Stand-in for the Bmob SDK's BmobUpdateListener: status 0 is a newer version, 1 none.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.update.UpdateResponse;

public interface BmobUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
