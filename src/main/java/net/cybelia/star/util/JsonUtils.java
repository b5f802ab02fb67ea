/*
 * Wraps one shared Gson instance behind a lazily created singleton and converts objects to JSON,
 * and JSON back to objects or lists. Each conversion prints any exception and returns null instead
 * of throwing.
 */
package net.cybelia.star.util;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

  private static JsonUtils mInstance;
  private Gson mGson;

  public static JsonUtils getInstance() {
    if (mInstance == null) {
      mInstance = new JsonUtils();
    }
    return mInstance;
  }

  private JsonUtils() {
    mGson = new Gson();
  }

  public String toJson(Object object) {
    String json = null;
    try {
      json = mGson.toJson(object);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return json;
  }

  public <T> T toObject(String json, Class<T> clazz) {
    T t = null;
    try {
      t = mGson.fromJson(json, clazz);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return t;
  }

  public <T> List<T> toList(String json, Class cls) {
    List<T> list = null;
    try {
      // A bare Class would lose the element type, so a List<cls> type is built by hand; Gson then
      // creates elements of cls.
      ParameterizedType type = new ParameterizedTypeImpl(cls);
      list = mGson.fromJson(json, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Describes List<clazz> with no owner type, which is enough for Gson to read a JSON array into
   * that element type.
   */
  private class ParameterizedTypeImpl implements ParameterizedType {

    private Class clazz;

    public ParameterizedTypeImpl(Class clz) {
      clazz = clz;
    }

    @Override
    public Type[] getActualTypeArguments() {
      return new Type[]{clazz};
    }

    @Override
    public Type getRawType() {
      return List.class;
    }

    @Override
    public Type getOwnerType() {
      return null;
    }

  }

}
