/*
 * Parses a JSON string into a JSONObject when constructed, so malformed text throws JSONException
 * at that point. Every read method of the shared interface returns null and never reads the parsed
 * object.
 */
package com.evnevo.Tools.XML;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader implements _AbstractSubData {
    JSONObject json = null;
    public JsonReader(String data) throws JSONException {
        json = new JSONObject(data);

    }
    public String getText(){return null;};
    public String getAttribute(String strAttrib){return null;};
    public String getTagText(String strTag){return null;};
    public String getTagAttribute(String strTag, String strAttrib){return null;};
    public java.util.ArrayList<String>  getTagsTextList(String strPath, String strTag){return null;};
    public java.util.ArrayList<_AbstractSubData> getItems(String strPath, String strTag) {return null;};
}
