/*
 * Calls remote JSON endpoints for jokes, character conversion, a number lookup, dream lookup and
 * historical events, and maps each reply onto a data class. Every public method builds a parameter
 * map holding an app key plus its query fields and sends it as a GET through HttpUtils.getJson. A
 * non-empty reply is parsed with the shared JsonUtils instance. Network, HTTP and parse failures
 * all end as a null result, so callers must check for null. Each call blocks the calling thread on
 * the network.
 */
package net.cybelia.star.util;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import net.cybelia.star.data.ConvertData;
import net.cybelia.star.data.DreamDetail;
import net.cybelia.star.data.DreamList;
import net.cybelia.star.data.HistoryEventList;
import net.cybelia.star.data.HistoryEventListDetail;
import net.cybelia.star.data.JokeList;
import net.cybelia.star.data.QQData;

public class JuheUtils {

  private static final String APPKEY_JOKES = "YOUR_JUHE_JOKES_APPKEY";
  private static final String APPKEY_TRANSLATE = "YOUR_JUHE_TRANSLATE_APPKEY";
  private static final String APPKEY_QQ = "YOUR_JUHE_QQ_APPKEY";
  private static final String APPKEY_DREAM = "YOUR_JUHE_DREAM_APPKEY";
  private static final String APPKEY_HISTORY_TODAY = "YOUR_JUHE_HISTORY_TODAY_APPKEY";

  public static JokeList queryJokes(int page) {
    return queryJokes("http://japi.juhe.cn/joke/content/text.from", page);
  }

  public static JokeList queryJokesWithImage(int page) {
    return queryJokes("http://japi.juhe.cn/joke/img/text.from", page);
  }

  /**
   * Shared by both joke queries, which differ only in endpoint; both use the jokes key.
   */
  private static JokeList queryJokes(String url, int page) {
    JokeList jokeList = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_JOKES);
    // Twenty items are requested per page.
    params.put("pagesize", String.valueOf(20));
    // The caller's page is zero-based and the one sent is one-based: page 0 goes out as "1".
    params.put("page", String.valueOf(page + 1));

    try {
      json = HttpUtils.getJson(url, params, HttpUtils.METHOD_GET);
    } catch (Exception e1) {
      e1.printStackTrace();
    }
    // getJson returns null on failure and TextUtils.isEmpty treats null as empty, so parsing is
    // skipped and null is returned.
    if (!TextUtils.isEmpty(json)) {
      jokeList = JsonUtils.getInstance().toObject(json, JokeList.class);
    }
    return jokeList;
  }

  /**
   * type is sent unchanged as the conversion mode; a null text goes out as an empty value because
   * encodeString maps null to "".
   */
  public static ConvertData convertData(String text, int type) {
    ConvertData convertData = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_TRANSLATE);
    params.put("type", String.valueOf(type));
    params.put("text", text);
    try {
      json = HttpUtils.getJson("http://japi.juhe.cn/charconvert/change.from", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      convertData = JsonUtils.getInstance().toObject(json, ConvertData.class);
    }
    return convertData;
  }

  public static QQData queryQQ(String qq) {
    QQData qqData = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_QQ);
    params.put("qq", qq);
    try {
      json = HttpUtils.getJson("http://japi.juhe.cn/qqevaluate/qq", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      qqData = JsonUtils.getInstance().toObject(json, QQData.class);
    }
    return qqData;
  }

  /**
   * queryDream searches by keyword under "q", while queryDreamDetail below fetches one entry by
   * "id"; both use the same key.
   */
  public static DreamList queryDream(String key) {
    DreamList dreamList = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_DREAM);
    params.put("q", key);
    try {
      json = HttpUtils.getJson("http://v.juhe.cn/dream/query", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      dreamList = JsonUtils.getInstance().toObject(json, DreamList.class);
    }
    return dreamList;
  }

  public static DreamDetail queryDreamDetail(String id) {
    DreamDetail dreamDetail = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_DREAM);
    params.put("id", id);
    try {
      json = HttpUtils.getJson("http://v.juhe.cn/dream/queryid", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      dreamDetail = JsonUtils.getInstance().toObject(json, DreamDetail.class);
    }
    return dreamDetail;
  }

  /**
   * date is sent as given, with no format check here.
   */
  public static HistoryEventList queryHistoryEvent(String date) {
    HistoryEventList historyEventList = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_HISTORY_TODAY);
    params.put("date", date);
    try {
      json = HttpUtils.getJson("http://v.juhe.cn/todayOnhistory/queryEvent.php", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      historyEventList = JsonUtils.getInstance().toObject(json, HistoryEventList.class);
    }
    return historyEventList;
  }

  /**
   * Uses the same key as queryHistoryEvent and sends the id under the parameter name "e_id".
   */
  public static HistoryEventListDetail queryHistoryDetail(String id) {
    HistoryEventListDetail historyEventListDetail = null;
    String json = null;
    Map<String, String> params = new HashMap<>();
    params.put("key", APPKEY_HISTORY_TODAY);
    params.put("e_id", id);
    try {
      json = HttpUtils.getJson("http://v.juhe.cn/todayOnhistory/queryDetail.php", params, HttpUtils.METHOD_GET);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(json)) {
      historyEventListDetail = JsonUtils.getInstance().toObject(json, HistoryEventListDetail.class);
    }
    return historyEventListDetail;
  }

}
