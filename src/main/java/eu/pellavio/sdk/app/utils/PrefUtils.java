package eu.pellavio.sdk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Static helpers over SharedPreferences. The overloads without a container name use the name set
 * by setSharedPrefName, which starts as null.
 */
public class PrefUtils {
  /** Contains the global name of the currently SharedPreferences instance */
  private static String _sharedPrefName = null;

  /**
   * Set the name of the SharedPreferences instance, allowing use of the "default" methods.
   *
   * @param prefName the name of the SharedPreference instance
   */
  public static void setSharedPrefName(String prefName) {
    _sharedPrefName = prefName;
  }

  /**
   * Store preference in the default container
   *
   * @param context
   * @param key
   * @param value
   * @see #setPref(Context, String, String, Object)
   */
  public static void setPref(Context context, String key, Object value) {
    setPref(context, _sharedPrefName, key, value);
  }

  /**
   * Store preferences in the container $preference
   *
   * @param context
   * @param preference
   * @param key
   * @param value
   */
  public static void setPref(Context context, String preference, String key, Object value) {
    SharedPreferences.Editor editor = context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit();
    // Only String, Integer, Float, Boolean and Long are stored. Other types are printed and
    // skipped, yet commit still runs, and a null value throws NullPointerException when the
    // message is built.
    if (value instanceof String) editor.putString(key, (String) value);
    else if (value instanceof Integer) editor.putInt(key, (Integer) value);
    else if (value instanceof Float) editor.putFloat(key, (Float) value);
    else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
    else if (value instanceof Long) editor.putLong(key, (Long) value);
    else System.out.println("(" + value.getClass() + ") not supported by setPrefs");
    // commit writes synchronously and blocks the calling thread until the write finishes.
    editor.commit();
  }

  /**
   * Remove preference in the default container
   *
   * @param context
   * @param key
   * @see #removePref(Context, String, String)
   */
  public static void removePref(Context context, String key) {
    removePref(context, _sharedPrefName, key);
  }

  /**
   * Remove preferences of the container $preference
   *
   * @param context
   * @param preference
   * @param key
   */
  public static void removePref(Context context, String preference, String key) {
    // The edit is skipped when the key is absent, so no write happens.
    if(context.getSharedPreferences(preference, Context.MODE_PRIVATE).contains(key))
      context.getSharedPreferences(preference, Context.MODE_PRIVATE).edit().remove(key).commit();
  }

  /**
   * Get preferences value in the default container
   *
   * @param context
   * @param key
   * @see #getPref(Context, String, String)
   * @return the value for the corresponding key or null
   */
  public static Object getPref(Context context, String key) {
    return getPref(context, _sharedPrefName, key);
  }

  /**
   * Get preferences value of the container $preference
   *
   * @param context
   * @param preference
   * @param key
   * @return the value for the corresponding key or null
   */
  public static Object getPref(Context context, String preference, String key) {
    // getAll reads the whole container, so the value keeps its stored boxed type, or is null when
    // the key is missing.
    Map<String, Object> prefsMap = (Map<String, Object>) context
      .getSharedPreferences(preference, Context.MODE_PRIVATE)
      .getAll();
    return prefsMap.get(key);
  }

  /**
   * Get preferences value in the default container or return default if key doesn't exist.
   *
   * @param context
   * @param key
   * @see #getPref(Context, String, String)
   * @return the value for the corresponding key or defaultValue
   */
  public static Object getPrefOrDefault(Context context, String key, Object defaultValue) {
    return getPrefOrDefault(context, _sharedPrefName, key, defaultValue);
  }

  /**
   * Get preferences value of the container $preference or return default if key doesn't exist.
   *
   * @param context
   * @param preference
   * @param key
   * @return the value for the corresponding key or defaultValue
   */
  public static Object getPrefOrDefault(Context context, String preference, String key, Object defaultValue) {
    // The key's presence decides, so a missing key returns defaultValue.
    return prefContainsKey(context, preference, key) ? getPref(context, preference, key) : defaultValue;
  }

  /**
   * @param context
   * @param key
   * @return true if shared prefs contain key, false otherwise
   */
  public static boolean prefContainsKey(Context context, String key) {
    return prefContainsKey(context, _sharedPrefName, key);
  }

  /**
   * @param context
   * @param prefName
   * @param key
   * @return true if shared prefs contain key, false otherwise
   */
  public static boolean prefContainsKey(Context context, String prefName, String key) {
    return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).contains(key);
  }
}
