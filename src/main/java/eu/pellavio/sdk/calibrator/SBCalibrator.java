package eu.pellavio.sdk.calibrator;

import android.content.Context;
import android.content.SharedPreferences;

import eu.pellavio.sdk.core.SBBeacon;
import eu.pellavio.sdk.utils.SBLogger;

import java.util.Map;

/**
 * Object representation of a beacons configured values. Depending on the compilation
 * process, the immediate, near and far accuracy may differ. A custom beacon can also
 * have a different baseTxPower value.
 */
public final class SBCalibrator {
  /**
   * Key of the platform entry expected in the map passed to setValues.
   */
  private static final String devicePlatformKey = "Android";
  private static SBCalibrator _defaultCalibrator;

  // default beacon configuration
  private static int baseTxPower = -68;
  private static float minDistance = 0.0f;

  // default invalid limit to check if calibrator has values
  private static float invalidLimit = -1.0f;

  private int _baseTxPower;
  private float _immediateLimit;
  private float _nearLimit;
  private float _farLimit;
  private float _minDistance;
  private Context _context;

  // preferences names
  private static String prefRootName = "eu.pellavio.sdk.utils.prefs";
  private static String prefKeyName = "calibration_user_defaults";

  /**
   * Get the default calibrator
   *
   * @param ctx context in which calibrator is called
   * @return the SBCalibrator object
   */
  public static SBCalibrator defaultCalibrator(Context ctx) {
    // Lazy singleton without synchronisation. The first caller's context is kept for all later
    // preference access. Limits start at invalidLimit, so hasValues is false until they are set or
    // imported.
    if(_defaultCalibrator == null) {
      _defaultCalibrator = new SBCalibrator();
      _defaultCalibrator._context = ctx;

      _defaultCalibrator._baseTxPower = baseTxPower;
      _defaultCalibrator._minDistance = minDistance;
      _defaultCalibrator._immediateLimit = invalidLimit;
      _defaultCalibrator._nearLimit = invalidLimit;
      _defaultCalibrator._farLimit = invalidLimit;
    }

    return _defaultCalibrator;
  }

  public boolean hasValues () {
    // Exact float comparison works here because unset limits are assigned this exact constant.
    return _immediateLimit != invalidLimit &&
      _nearLimit != invalidLimit &&
      _farLimit != invalidLimit;
  }

  /**
   * Determine best representing proximity according to given accuracy. It is computed
   * depending on near, far and custom beacon limits.
   *
   * @param forAccuracy accuracy to find proximity
   * @return a proximity approximation
   */
  public SBBeacon.Proximity customProximity(float forAccuracy) {
    // Bands are lower-exclusive and upper-inclusive. With limits 0.5, 5 and 15, accuracy 0.5 is
    // IMMEDIATE, 3 is NEAR, 5.2 is FAR, and anything at or below minDistance or above 15 is
    // UNKNOWN. While the limits are -1, every value is UNKNOWN.
    return forAccuracy > _minDistance && forAccuracy <= _immediateLimit ? SBBeacon.Proximity.IMMEDIATE :
      forAccuracy > _immediateLimit && forAccuracy <= _nearLimit ? SBBeacon.Proximity.NEAR :
        forAccuracy > _nearLimit && forAccuracy <= _farLimit ? SBBeacon.Proximity.FAR : SBBeacon.Proximity.UNKNOWN;
  }

  /**
   * get the SBBeacon proximity using custom accuracy
   *
   * @param forBeacon
   * @return proximity using custom accuracy and custom limits
   */
  public SBBeacon.Proximity proximityUsingCustomAccuracy(SBBeacon forBeacon) {
    return customProximity(getAccuracy(forBeacon));
  }

  /**
   * Update the immediate limit for this calibrator and save it into preferences
   *
   * @param immediateLimit
   */
  public void setImmediateLimit(float immediateLimit) {
    _immediateLimit = immediateLimit;
    // Each limit setter persists immediately, writing all four values.
    saveConfigurationIntoPrefs();
  }

  public float getImmediateLimit() { return _immediateLimit; }

  /**
   * Update the near limit for this calibrator and save it into preferences
   *
   * @param nearLimit
   */
  public void setNearLimit(float nearLimit) {
    _nearLimit = nearLimit;
    saveConfigurationIntoPrefs();
  }

  public float getNearLimit() { return _nearLimit; }

  /**
   * Update the far limit for this calibrator and save it into preferences
   *
   * @param farLimit
   */
  public void setFarLimit(float farLimit) {
    _farLimit = farLimit;
    saveConfigurationIntoPrefs();
  }

  public float getFarLimit() { return _farLimit; }

  /**
   * Clean values of the calibrator and restore default beacon configuration.
   * Save values to user preferences
   */
  public void cleanConfiguration() {
    _baseTxPower = baseTxPower;
    _minDistance = minDistance;
    _immediateLimit = _minDistance;
    _nearLimit = invalidLimit;
    _farLimit = invalidLimit;

    saveConfigurationIntoPrefs();
  }

  /**
   * Update the baseTxPower value
   *
   * @param baseTxPower
   */
  public void setBaseTxPower(int baseTxPower) {
    // Unlike the limit setters, this does not save to preferences.
    _baseTxPower = baseTxPower;
  }

  public int getBaseTxPower() { return _baseTxPower; }

  /**
   * Update the object values
   *
   * @param mapValues a map representation of a values object
   */
  public void setValues(Map<String, Object> mapValues) {
    // A null or empty map, or one without an Android entry, leaves every value unchanged. A
    // missing key below throws midway, keeping the fields already assigned, and nothing is saved.
    if(mapValues == null || mapValues.isEmpty()) return;
    if(!mapValues.containsKey(devicePlatformKey)) return;

    Map<String, Object> deviceValues = (Map<String, Object>) mapValues.get(devicePlatformKey);
    _baseTxPower = Integer.valueOf(deviceValues.get("tx_power").toString());
    _immediateLimit = Float.valueOf(deviceValues.get("immediate_limit").toString());
    _nearLimit = Float.valueOf(deviceValues.get("near_limit").toString());
    _farLimit = Float.valueOf(deviceValues.get("far_limit").toString());
  }

  /**
   * @return true if values have been set configured at least once in the application
   */
  public boolean allValuesAreSet() {
    return _immediateLimit > -1 && _nearLimit > -1 && _farLimit > 1;
  }

  /**
   * @param forBeacon
   * @return accuracy value for the SBBeacon
   */
  public float getAccuracy(SBBeacon forBeacon) {
    // RSSI 0 means no reading; -1 falls outside every proximity band.
    if (forBeacon.getRssi() == 0) {
      return -1.0f;
    }

    // Example: RSSI -68 over base -68 gives ratio 1 and accuracy 0.89976 + 0.111, about 1.01. RSSI
    // -34 gives ratio 0.5 and accuracy about 0.115.
    double ratio = forBeacon.getRssi() * 1.0f / _baseTxPower;
    double accuracy = 0.89976f * Math.pow(ratio, 7.7095f) + 0.111f;
    return (float)accuracy;
  }

  public static final float getDefaultUnknwonMaxAccuracy() {
    return 0.0f;
  }

  public static final float getDefaultImmediateMaxAccuracy() {
    return 0.5f;
  }

  public static final float getDefaultNearMaxAccuracy() {
    return 5.0f;
  }

  public static final float getDefaultFarMaxAccuracy() {
    return 15.0f;
  }

  /**
   * @return "Android"
   */
  public static final String getPlatformType() {
    return devicePlatformKey;
  }

  /**
   * format:
   * <tx_power>|<immediate_limit>|<near_limit>|<far_limit>
   * @return string configuration of this object
   */
  public String configurationAsString() {
    // The field order must match importFromString; _minDistance is not included.
    return _baseTxPower + "|" + Float.toString(_immediateLimit) + "|" + Float.toString(_nearLimit) + "|" + Float.toString(_farLimit);
  }

  /**
   * Import values from user preference
   */
  public void importConfigurationFromPrefs() {
    SharedPreferences prefs = _context.getSharedPreferences(prefRootName, Context.MODE_PRIVATE);

    // An absent or null stored string leaves the current values in place.
    if(prefs.contains(prefKeyName) && prefs.getString(prefKeyName, null) != null)
      importFromString(prefs.getString(prefKeyName, null));
  }

  /**
   * Read input string to valorize calibrator configuration using this format:
   * <tx_power>|<immediate_limit>|<near_limit>|<far_limit>
   *
   * @param string
   */
  private void importFromString(String string) {
    if(string == null) {
      SBLogger.w("importFromString: string argument is null!");
      return;
    }

    // The pipe is escaped because split takes a regular expression.
    String[] parts = string.split("\\|");
    if(parts.length != 4) {
      SBLogger.w("importFromString: invalid format for string argument");
      return;
    }

    // All four parts are parsed before any field is assigned, so one bad part leaves the
    // calibrator unchanged.
    try {
      int baseTxPower = Integer.valueOf(parts[0]);
      float immediateLimit = Float.valueOf(parts[1]);
      float nearLimit = Float.valueOf(parts[2]);
      float farLimit = Float.valueOf(parts[3]);
      _baseTxPower = baseTxPower;
      _immediateLimit = immediateLimit;
      _nearLimit = nearLimit;
      _farLimit = farLimit;
    } catch (NumberFormatException e) {
      SBLogger.w("importFromString: invalid format for string argument");
    }
  }

  /**
   * Save current configuration into application preferences
   *
   * @return true whether preference data were saved to persistent storage successfully.
   */
  public final boolean saveConfigurationIntoPrefs() {
    SharedPreferences prefs = _context.getSharedPreferences(prefRootName, Context.MODE_PRIVATE);

    // commit is synchronous and returns false if the write fails.
    return prefs.edit().putString(prefKeyName, configurationAsString()).commit();
  }

  @Override
  public String toString() {
    return configurationAsString();
  }
}
