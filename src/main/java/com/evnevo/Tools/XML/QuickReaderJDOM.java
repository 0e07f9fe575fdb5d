/*
 * Parses XML from a string, file, stream or reader with a JDOM SAXBuilder and answers queries
 * against the root element. Every public constructor first runs the protected one, so the builder
 * and its entity resolver exist before build is called. It then stores the document and its root,
 * and each lookup starts from that root. Paths are dot-separated child names walked one level at a
 * time, and the last segment may match several siblings. getItems wraps each match in an inner
 * SubData, which offers the same queries rooted at that element and uses the outer reader's path
 * walker.
 */
package com.evnevo.Tools.XML;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class QuickReaderJDOM implements _AbstractSubData{
    SAXBuilder saxReader = null;
    org.jdom.Document rootDoc = null;
    org.jdom.Element rootTag = null;

    /**
     * Each public constructor chains here first, so all instances parse with the same builder
     * settings.
     */
    protected QuickReaderJDOM() {
        saxReader = new SAXBuilder();
        // external entities and DTDs resolve to nothing
        saxReader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // Returns an empty reader rather than null, because a null return makes a SAX
                // parser fall back to resolving the system id itself.
                return new InputSource(new java.io.StringReader(""));
            }
        });
    }

    public QuickReaderJDOM(String xmlContent) throws JDOMException, IOException {
        this();
        java.io.StringReader in = new java.io.StringReader(xmlContent);
        // The whole string is parsed inside the constructor, so malformed XML throws JDOMException
        // and no reader is returned.
        this.rootDoc = saxReader.build(in);
        rootTag = rootDoc.getRootElement();
    }

    public QuickReaderJDOM(File xmlFile) throws JDOMException, IOException, java.io.FileNotFoundException {
        this();

        java.io.InputStream in = new java.io.FileInputStream(xmlFile);
        this.rootDoc = saxReader.build(in);
        rootTag = rootDoc.getRootElement();
        // Close runs after build returns, and any error from closing is dropped because the
        // document is already in memory.
        try{
            in.close();
        }catch (Exception e){

        }
    }


    public QuickReaderJDOM(java.io.InputStream xmlIS) throws JDOMException, IOException {
        this();
        this.rootDoc = saxReader.build(xmlIS);
        rootTag = rootDoc.getRootElement();
    }

    public QuickReaderJDOM(java.io.Reader xmlReader) throws JDOMException, IOException {
        this();
        this.rootDoc = saxReader.build(xmlReader);
        rootTag = rootDoc.getRootElement();
    }

    /**
     * Clears all three fields, after which any query dereferences a null root.
     */
    public void finalize() {
        rootTag = null;
        rootDoc = null;
        saxReader = null;
    }


    /**
     * Maps each direct child's name to its own text. When names repeat, the later sibling
     * overwrites the earlier one: <r><b>1</b><b>2</b></r> gives {b=2}. Nested children are not
     * read, so in the sample AuthInfo maps to an empty string, since it holds no text of its own.
     */
    public java.util.Map toMap() {
        java.util.Map result = new java.util.HashMap();

        java.util.List l = rootTag.getChildren();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            org.jdom.Element e = (org.jdom.Element) i.next();
            result.put(e.getName(), e.getText());
        }
        return result;
    }


    /**
     * Returns only the root's own text nodes, not the text of its descendants.
     */
    public String getText() {
        return rootTag.getText();
    }

    /**
     * Returns null when the root has no attribute of that name.
     */
    public String getAttribute(String strAttrib) {
        return rootTag.getAttributeValue(strAttrib);
    }

    /**
     * Walks the dotted path from the root. On the sample, "AuthInfo.Price" gives "100", and a
     * missing step such as "AuthInfo.Reason" gives null.
     */
    public String getTagText(String strTag) {
        org.jdom.Element   selTag = getNode(rootTag,strTag);
        return (selTag == null) ? null : selTag.getText();

    }

    /**
     * Unlike getTagText, strTag is not split on dots: it names a direct child of the root, and the
     * first child with that name is used.
     */
    public String getTagAttribute(String strTag, String strAttrib) {
        org.jdom.Element   selTag = rootTag.getChild(strTag);
        return (selTag == null) ? null : selTag.getAttributeValue(strAttrib);
    }

    public java.util.ArrayList<String>  getTagsTextList(String strPath, String strTag) {
        // Path and tag are always joined with a dot. Every segment but the last is followed as a
        // single first child, and the method returns null at the first missing one.
        String[] pathList = (strPath + "." + strTag).split("\\.");
        java.util.ArrayList<String> result = new java.util.ArrayList();
        org.jdom.Element e = rootTag;
        for (int i = 0; i < pathList.length; i++) {
          try {
              org.jdom.Element ef = e.getChild(pathList[i]);
              // At the last segment, all children with that name are collected. For example, path
              // "AuthInfo" with tag "Price" gives ["100"], and an absent final tag gives an empty
              // list rather than null.
              if (i == pathList.length - 1) {
                  Iterator<org.jdom.Element> j = e.getChildren(pathList[i]).iterator();
                  while (j.hasNext()) {
                      org.jdom.Element ef1 = j.next();
                      result.add(ef1.getText());
                  }
              } else {
                  if (ef == null) {
                      return null;
                  } else {
                      e = ef;
                  }
              }
          }catch (Exception e1){
              
          }
        }

        return result;
    }

    public java.util.ArrayList<_AbstractSubData> getItems(String strPath, String strTag) {
        // The dot is left out for an empty path so that tags directly under the root can be
        // listed. ("", "AuthInfo") splits to ["AuthInfo"], while ("AuthInfo", "Price") splits to
        // ["AuthInfo", "Price"].
        String[] pathList = (strPath + ((strPath.equals("")) ? "" : (".")) + strTag).split("\\.");
        java.util.ArrayList<_AbstractSubData> result = new java.util.ArrayList();
        org.jdom.Element e = rootTag;
        for (int i = 0; i < pathList.length; i++) {
          try {
              org.jdom.Element ef = e.getChild(pathList[i]);
              if (i == pathList.length - 1) {
                  Iterator<org.jdom.Element> j = e.getChildren(pathList[i]).iterator();
                  while (j.hasNext()) {
                      org.jdom.Element ef1 = j.next();
                      // Each SubData holds the matched element itself, so its queries read the
                      // same parsed tree.
                      result.add(new SubData(ef1));
                  }
              } else {
                  if (ef == null) {
                      return null;
                  } else {
                      e = ef;
                  }
              }
          }catch (Exception e1){

          }
        }

        return result;
    }


    // walks a dot-separated path of child names, null if any step is missing
    private org.jdom.Element getNode(org.jdom.Element parentTag, String path){
        // Only the first child of each name is followed, so same-named later siblings are never
        // reached.
        String[] pathList = path.split("\\.");
        org.jdom.Element e = parentTag;
        for (int i = 0; i < pathList.length; i++) {
            org.jdom.Element ef = e.getChild(pathList[i]);
            if (ef == null) {
                e = null;
                break;
            } else
                e = ef;
        }

        return e;
    }
    
    /**
     * Reader rooted at one matched element, built only inside this class because its constructor
     * is private. It is an inner class and calls the enclosing reader's getNode, so it needs an
     * outer instance.
     */
    public class SubData implements _AbstractSubData{
        org.jdom.Element rootTag;
        private SubData(org.jdom.Element rootTag){
            this.rootTag = rootTag;
        }

        public String getText() {
            return rootTag.getText();
        }

        public String getAttribute(String strAttrib) {
            return rootTag.getAttributeValue(strAttrib);
        }

        public String getTagText(String strTag) {
            org.jdom.Element   selTag = getNode(rootTag,strTag);
            return (selTag == null) ? null : selTag.getText();

        }

        public String getTagAttribute(String strTag, String strAttrib) {
            // Unlike the outer getTagAttribute, this version resolves a dotted path below this
            // element.
            org.jdom.Element   selTag = getNode(rootTag,strTag);
            return (selTag == null) ? null : selTag.getAttributeValue(strAttrib);
        }


        /**
         * Gives the same result as getTagText, dotted paths included.
         */
        public String getData(String keyValue) {
            return getTagText(keyValue);
        }

        public java.util.ArrayList<String>  getTagsTextList(String strPath, String strTag) {
            String[] pathList = (strPath + "." + strTag).split("\\.");
            java.util.ArrayList<String> result = new java.util.ArrayList();
            org.jdom.Element e = rootTag;
            for (int i = 0; i < pathList.length; i++) {
              try {
                  org.jdom.Element ef = e.getChild(pathList[i]);
                  if (i == pathList.length - 1) {
                      Iterator<org.jdom.Element> j = e.getChildren(pathList[i]).iterator();
                      while (j.hasNext()) {
                          org.jdom.Element ef1 = j.next();
                          result.add(ef1.getText());
                      }
                  } else {
                      if (ef == null) {
                          return null;
                      } else {
                          e = ef;
                      }
                  }
              }catch (Exception e1){

              }
            }

            return result;
        }

        public java.util.ArrayList<_AbstractSubData> getItems(String strPath, String strTag) {
            // Same joining rule as the outer getItems: an empty path adds no dot, so the items are
            // looked up directly under this element.
            String[] pathList = (strPath + ((strPath.equals("")) ? "" : ".")  + strTag).split("\\.");
            java.util.ArrayList<_AbstractSubData> result = new java.util.ArrayList();
            org.jdom.Element e = rootTag;
            for (int i = 0; i < pathList.length; i++) {
              try {
                  org.jdom.Element ef = e.getChild(pathList[i]);
                  if (i == pathList.length - 1) {
                      Iterator<org.jdom.Element> j = e.getChildren(pathList[i]).iterator();
                      while (j.hasNext()) {
                          org.jdom.Element ef1 = j.next();
                          result.add(new SubData(ef1));
                      }
                  } else {
                      if (ef == null) {
                          return null;
                      } else {
                          e = ef;
                      }
                  }
              }catch (Exception e1){

              }
            }
            return result;
        }
    }

    /**
     * Performs the same walk as getTagsTextList and returns the matched elements in a Vector, but
     * it catches no exceptions.
     */
    private java.util.Vector<org.jdom.Element> getNodeList(org.jdom.Element parentTag, String path) {
        String[] pathList = path.split("\\.");
        java.util.Vector<org.jdom.Element> result = new java.util.Vector();
        org.jdom.Element e = parentTag;
        for (int i = 0; i < pathList.length; i++) {
            org.jdom.Element ef = e.getChild(pathList[i]);
            if (i == pathList.length - 1) {
                Iterator<org.jdom.Element> j = e.getChildren(pathList[i]).iterator();
                while (j.hasNext()) {
                    ef = j.next();
                    result.add(ef);
                }
            } else {
                if (ef == null) {
                    return null;
                } else {
                    e = ef;
                }
            }
        }

        return result;
    }





    /**
     * Demo that parses a fixed response and prints lookups. Tags absent from the sample, such as
     * ReasonCode, Reason and PriceCategory, print as null. The last line reads the AuthInfo
     * attribute through getTagAttribute's direct-child lookup.
     */
    public static void main(String[] strArg) {
        try {
            String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetAuthRequestResult testattr=\"1234\"><AuthInfo testattr2323=\"1233334\"><Price>100</Price><MSISDN>6200000000000</MSISDN><ChargeType>1</ChargeType><Validation>1</Validation><BillingType>OTHERS</BillingType><CheckUserQuota>0</CheckUserQuota></AuthInfo><SessionID>01012007082888998348460708280822</SessionID></GetAuthRequestResult>";

            QuickReaderJDOM result1Rdr = new QuickReaderJDOM(xmlContent);

            System.out.println("Validation: " + result1Rdr.getTagText("AuthInfo.Validation"));
            System.out.println("ReasonCode: " + result1Rdr.getTagText("AuthInfo.ReasonCode"));
            System.out.println("Reason: " + result1Rdr.getTagText("AuthInfo.Reason"));

            System.out.println("BillingType: " + result1Rdr.getTagText("AuthInfo.BillingType"));
            System.out.println("CheckUserQuota: " + result1Rdr.getTagText("AuthInfo.CheckUserQuota"));
            System.out.println("ChargeType: " + result1Rdr.getTagText("AuthInfo.ChargeType"));
            System.out.println("PriceCategory: " + result1Rdr.getTagText("AuthInfo.PriceCategory"));
            System.out.println("AuthInfo.testattr2323: " + result1Rdr.getTagAttribute("AuthInfo","testattr2323"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }




}
