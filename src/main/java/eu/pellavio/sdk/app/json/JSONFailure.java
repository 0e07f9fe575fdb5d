/*
 * Wraps a parsed JSON response whose isSuccess always reports false.
 */
package eu.pellavio.sdk.app.json;

import org.json.simple.JSONObject;

public class JSONFailure extends JSONResponse {
  public JSONFailure(JSONObject _o) {
    super(_o);
  }

  @Override
  public boolean isSuccess() {
    return false;
  }
}
