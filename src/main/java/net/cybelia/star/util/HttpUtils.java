/*
 * Sends one HTTP request and returns the response body as text, with helpers that turn a parameter
 * map into a form-encoded string. getJson picks GET or POST from the method argument. For GET it
 * puts the encoded parameters in the query string; for POST it puts them in the request body. It
 * then applies fixed headers and timeouts and reads the reply line by line as UTF-8. Encoding runs
 * urlEncode, then encodeStringToUTF8, then encodeString, which wraps URLEncoder. Failures are
 * printed and become a null result rather than being thrown.
 */
package net.cybelia.star.util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpUtils {

  /**
   * 默认编码
   */
  public static final String DEF_CHARSET = "UTF-8";

  /**
   * 默认连接超时
   */
  public static final int DEF_CONN_TIMEOUT = 30000;

  /**
   * 默认读取超时
   */
  public static final int DEF_READ_TIMEOUT = 30000;

  /**
   * 默认USER_AGENT标识
   */
  public static final String USER_AGENT_KEY = "User-agent";

  /**
   * 默认USER_AGENT值
   */
  public static final String USER_AGENT_VALUE = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/29.0.1547.66 Safari/537.36";

  /**
   * POST请求方法
   */
  public static final String METHOD_POST = "POST";

  /**
   * GET请求方法
   */
  public static final String METHOD_GET = "GET";

  /**
   * 发送GET请求获取json
   *
   * @param url
   * @return json string
   * @throws Exception
   */
  public static String getJson(String url) throws Exception {
    // Null params and a null method make this a plain GET of the URL exactly as given.
    return getJson(url, null, null);
  }

  /**
   * 向指定URL发送请求
   *
   * @param url
   * @param params
   * @param method
   * @return json string
   * @throws Exception
   */
  public static String getJson(String url, Map<String, String> params,
      String method) throws Exception {
    HttpURLConnection connection = null;
    BufferedReader reader = null;

    try {
      StringBuffer buffer = new StringBuffer();
      String domain = url;
      // Example: url "a/b" with params {k=v} becomes "a/b?k=v&", because urlEncode leaves a
      // trailing "&"; an empty map gives "a/b?".
      if ((method == null || method.equals(METHOD_GET)) && params != null) {
        domain = domain + "?" + urlEncode(params);
      }

      URL httpUrl = new URL(domain);
      connection = (HttpURLConnection) httpUrl.openConnection();
      // Any method value other than null or "GET" is sent as POST; setDoOutput must be set before
      // the output stream can be requested for the body.
      if (method == null || method.equals(METHOD_GET)) {
        connection.setRequestMethod(METHOD_GET);
      } else {
        connection.setRequestMethod(METHOD_POST);
        connection.setDoOutput(true);
      }
      connection.setRequestProperty(USER_AGENT_KEY, USER_AGENT_VALUE);
      connection.setUseCaches(false);
      connection.setConnectTimeout(DEF_CONN_TIMEOUT);
      connection.setReadTimeout(DEF_READ_TIMEOUT);
      // Redirect replies are not followed, so a 3xx response is read as it stands rather than from
      // its target.
      connection.setInstanceFollowRedirects(false);
      connection.connect();
      // The body is written only when method is exactly "POST". A failure while writing is
      // printed, and null is returned.
      if (params != null && METHOD_POST.equals(method)) {
        try {
          DataOutputStream _out = new DataOutputStream(connection
              .getOutputStream());
          _out.writeBytes(urlEncode(params));
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
      // For error statuses getInputStream throws an IOException, which reaches the catch below and
      // yields null.
      InputStream is = connection.getInputStream();
      reader = new BufferedReader(new InputStreamReader(is, DEF_CHARSET));
      String strRead = null;
      // readLine drops line breaks, so a multi-line body comes back joined into one line.
      while ((strRead = reader.readLine()) != null) {
        buffer.append(strRead);
      }
      return buffer.toString();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // This cleanup runs on both the return path and the error path; an IOException from close
      // itself is thrown to the caller.
      if (reader != null) {
        reader.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return null;
  }

  /**
   * 编码字符串
   *
   * @param strings
   * @return
   */
  public static String urlEncode(Map<String, String> strings) {
    StringBuilder builder = new StringBuilder();
    // Keys are appended unencoded and only values pass through URL encoding. Each pair ends with
    // "&", so {q=a b} gives "q=a+b&", and pairs follow the map's iteration order.
    Iterator<Entry<String, String>> it = strings.entrySet().iterator();
    while (it.hasNext()) {
      Entry<String, String> entry = it.next();
      builder.append(entry.getKey()).append("=").append(
          encodeStringToUTF8(entry.getValue())).append("&");
    }
    return builder.toString();
  }

  /**
   * 编码字符串
   *
   * @param string
   * @return
   */
  public static String encodeStringToUTF8(String string) {
    return encodeString(string, DEF_CHARSET);
  }

  /**
   * 编码字符串
   *
   * @param string
   * @param charset
   * @return
   */
  public static String encodeString(String string, String charset) {
    String encodeStr = string;
    // A null value encodes to "", so a null parameter is sent as "key="; if the charset is
    // unsupported, the string is returned unencoded.
    if (string != null) {
      try {
        encodeStr = URLEncoder.encode(string, charset);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    } else {
      encodeStr = "";
    }
    return encodeStr;
  }
}
