package eu.pellavio.sdk.calibrator;

import eu.pellavio.sdk.core.SBBeacon;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * SBCalibratorManager acts as a value and representation map provider for calibrated beacons.
 */
public class SBCalibratorManager {

  private static SBCalibratorManager _instance = null;

  // <key, value> : <beacon id, SBCalibrator>
  private HashMap<String, SBCalibrator> valuesMap;
  // used to store beacon values while the wanted one is not sure yet
  // <key, value> : <beacon id, JSONObject>
  // the JSONObject has this presentation { ma:.f, mi:.f, pu:.s }
  private HashMap<String, Object> beaconsMap;

  public static SBCalibratorManager getInstance() {
    // Lazily created singleton without synchronisation.
    if (_instance == null) {
      _instance = new SBCalibratorManager();
    }

    return _instance;
  }

  // Singleton
  private SBCalibratorManager() {
    this.valuesMap = new HashMap<String, SBCalibrator>();
    this.beaconsMap = new HashMap<String, Object>();
  }

  public boolean hasDatas() {
    return !valuesMap.isEmpty();
  }

  /**
   * Register beacons representation passed in parameter, replacing any previous one with the same id
   *
   * @param repr the JSONObject that is added
   */
  public void addBeaconRepresentation(JSONObject repr) {

    // repr must hold an id, whose string form becomes the key. The id is then removed from the
    // caller's JSONObject itself before it is stored.
    String key = repr.get("id").toString();

    if (beaconsMap.containsKey(key)) {
      beaconsMap.remove(key);
    }
    repr.remove("id");
    beaconsMap.put(key, repr);
  }

  /**
   * Does nothing.
   *
   * @param mapValues the map representation received from server
   */
  public void updateValuesWithMap(JSONObject mapValues) {
  }

  /**
   * @param forBeacon
   * @return always null
   */
  public SBCalibrator getCalibratorByBeacon(SBBeacon forBeacon) {
    return null;
  }

  /**
   * @param beaconId
   * @return always null
   */
  public SBCalibrator getCalibratorByBeaconId(String beaconId) {
    return null;
  }

  /**
   * Get the representation for this manager.
   *
   * @return an empty map
   */
  public Map<String, Object> getRepresentation() {
    HashMap<String, Object> representation = new HashMap<String, Object>();

    return representation;
  }

  /**
   * Init this manager object, reset all its values
   */
  public void reset() {
    // Only valuesMap is cleared; registered beacon representations in beaconsMap are kept.
    valuesMap.clear();
  }

  /**
   * Get error if some values are missing or false
   *
   * @return an error if one has been encountered, null otherwise
   */
  public Error getError() {
    // Returns on the first calibrator with missing values, and HashMap order leaves unspecified
    // which one that is. It expects a representation registered under the same key, holding pu, ma
    // and mi.
    for (String key : valuesMap.keySet()) {
      SBCalibrator calibrator = valuesMap.get(key);
      if (!calibrator.allValuesAreSet()) {
        Map< String, Object > beaconMap = (Map< String, Object >) beaconsMap.get(key);
        return new Error("Missing values for beacon with proximity uuid: "+beaconMap.get("pu")+", major: "+beaconMap.get("ma")+" and minor: "+beaconMap.get("mi"));
      }
    }
    return null;
  }

  /**
   * Does nothing.
   *
   * @param calibrator
   */
  public void applyToAllUsingCalibratorConfiguration(SBCalibrator calibrator) {
  }
}
