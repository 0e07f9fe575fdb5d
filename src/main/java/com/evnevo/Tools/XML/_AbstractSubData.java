/*
 * Common read interface over parsed document data: the root's text and attributes, dotted-path tag
 * lookups, and lists of matching children returned as further readers.
 */
package com.evnevo.Tools.XML;

public interface _AbstractSubData {
    public String getText();
    public String getAttribute(String strAttrib);
    public String getTagText(String strTag);
    public String getTagAttribute(String strTag, String strAttrib);
    public java.util.ArrayList<String>  getTagsTextList(String strPath, String strTag);
    public java.util.ArrayList<_AbstractSubData> getItems(String strPath, String strTag);
}
