/*
 * Contract for models written to and read back from a binary data stream.
 */
package net.cybelia.star.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface IDataCache {
	/**
	 * 写入缓存用的字节
	 */
	public void saveData(DataOutputStream stream);

	/**
	 * 从缓存中读数据
	 */
	public void loadData(DataInputStream stream);
}
