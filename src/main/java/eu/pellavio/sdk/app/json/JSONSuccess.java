/*
 * Built by JSONResponse.fromString when success is 1; isSuccess always returns true.
 */
package eu.pellavio.sdk.app.json;

import org.json.simple.JSONObject;

public class JSONSuccess extends JSONResponse {
  public JSONSuccess(JSONObject _o) {
    super(_o);
  }

  @Override
  public boolean isSuccess() {
    return true;
  }
}
