/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters, or null
 * for null input.
 */
package net.cybelia.star.util;

import java.security.MessageDigest;

public class MD5Utils {

  /**
   * 对key做MD5处理
   *
   * @param key
   * @return
   */
  public static String hashKey(String key) {
    return encodeByMD5(key);
  }

  /**
   * MD5加密
   *
   * @param originString
   * @return
   */
  private static String encodeByMD5(String originString) {
    // Null input skips hashing and returns null. getBytes below uses the platform default charset,
    // and a failure to obtain the digest is printed and also returns null.
    if (originString != null) {
      try {
        // 创建具有指定算法名称的信息摘要
        MessageDigest md = MessageDigest.getInstance("MD5");
        // 使用指定的字节数组对摘要进行最后更新，然后完成摘要计算
        byte[] results = md.digest(originString.getBytes());
        // 将得到的字节数组变成字符串返回
        String resultString = byteArrayToHexString(results);
        // hexDigits holds lowercase letters, so the joined hex is uppercased here.
        return resultString.toUpperCase();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return null;
  }

  /**
   * 将字节数组换成16进制的字符串
   *
   * @param b
   * @return
   */
  private static String byteArrayToHexString(byte[] b) {
    StringBuffer resultSb = new StringBuffer();
    for (int i = 0; i < b.length; i++) {
      resultSb.append(byteToHexString(b[i]));
    }
    return resultSb.toString();
  }

  private static String byteToHexString(byte b) {
    // byte is signed, so -1 becomes 255 here and splits into d1 15 and d2 15, giving "ff"; 10
    // gives "0a".
    int n = b;
    if (n < 0) {
      n += 256;
    }
    int d1 = n / 16;
    int d2 = n % 16;
    return hexDigits[d1] + hexDigits[d2];
  }

  /**
   * 用来将字节转换成16进制
   */
  private final static String[] hexDigits = {"0", "1", "2", "3", "4", "5",
          "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
}
