package eu.pellavio.sdk.app.json;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Abstract data object for API JSON Responses
 */
public abstract class JSONResponse {
  private JSONObject _jsonObject;

  public JSONResponse(JSONObject _o) {
    _jsonObject = _o;
  }

  public Object get(String key) {
    return _jsonObject.get(key);
  }

  /**
   * @return true if response success is 1.
   */
  public abstract boolean isSuccess();

  /**
   * @return the integer value of the success field,
   * 0 if success field is not filled in response.
   * @see #isSuccess()
   */
  public int success() {
    // The value is read through toString, so both the string "1" and the number 1 parse; a
    // non-numeric value throws NumberFormatException.
    return (_jsonObject.containsKey("success")) ?
      Integer.valueOf(_jsonObject.get("success").toString()) :
      0;
  }

  /**
   * @return datas object.
   */
  public JSONObject datas() {
    return (JSONObject) _jsonObject.get("datas");
  }


  /**
   * @return error object.
   */
  public JSONObject error() {
    return (JSONObject) _jsonObject.get("error");
  }

  /**
   * @return the error message
   */
  public String errorMessage() {
    // Requires an error object with a message key, otherwise this throws NullPointerException.
    return error().get("message").toString();
  }

  /**
   * @param string string to transform into a rightfully JSONResponse
   * @return a JSONFailure if string is not a well formatted JSON, or if success is not 1
   */
  public static JSONResponse fromString(String string) {
    // JSONValue.parse returns null for malformed text; a top-level JSON array or other non-object
    // would fail this cast instead.
    JSONObject jsonObject = (JSONObject) JSONValue.parse(string);
    if (jsonObject == null)
      return new JSONFailure((JSONObject) JSONValue.parse("{ \"success\": -1, \"datas\": null, \"error\": { \"code\": -10000, \"message\": \"Une erreur s'est produite.\" } }"));
    // Only success equal to 1 gives a JSONSuccess; a missing or any other value gives a
    // JSONFailure.
    return jsonObject.containsKey("success") && Integer.valueOf(jsonObject.get("success").toString()) == 1 ? new JSONSuccess(jsonObject) : new JSONFailure(jsonObject);
  }
}
