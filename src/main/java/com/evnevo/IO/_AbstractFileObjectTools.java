/*
 * Holds the settings shared by the object tools and declares the load and save operations that
 * subclasses provide for files and streams. The settings are an optional base path, separate XML
 * and object extensions defaulting to ".xml" and ".obj", and an encoding defaulting to UTF-8.
 * Subclasses read these protected fields directly when they build file paths, so a setter call
 * affects every later load or save.
 */
package com.evnevo.IO;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class _AbstractFileObjectTools
{
  protected String basePath = null;
  protected String xmlExt = ".xml";
  protected String objExt = ".obj";
  protected String encoding = "UTF-8";

  public _AbstractFileObjectTools()
  {
  }

  public _AbstractFileObjectTools(String basePath)
  {
    this();
    this.basePath = basePath;
  }

  public _AbstractFileObjectTools(String basePath, String ext)
  {
    // One extension is used for both the XML and the object extension.
    this(basePath, ext, ext);
  }

  public _AbstractFileObjectTools(String basePath, String xmlExt, String objExt)
  {
    // Chains through the one-argument constructor so the base path is set before both extensions
    // are overwritten.
    this(basePath);
    this.xmlExt = xmlExt;
    this.objExt = objExt;
  }

  /**
   * Base path (can be null)
   *
   * @param basePath
   */
  public void setBasePath(String basePath)
  {
    this.basePath = basePath;
  }

  public String getBasePath()
  {
    return basePath;
  }

  protected void setXmlExt(String xmlExt)
  {
    this.xmlExt = xmlExt;
  }

  protected String getXmlExt()
  {
    return xmlExt;
  }

  /**
   * File format extension (can be blank)
   *
   * @param objExt
   */
  protected void setObjExt(String objExt)
  {
    this.objExt = objExt;
  }

  protected String getObjExt()
  {
    return objExt;
  }

  public void setEncoding(String encoding)
  {
    this.encoding = encoding;
  }

  public String getEncoding()
  {
    return encoding;
  }

  public static _AbstractFileObjectTools getObjectTools(String name)
  {
    // Every call returns a new SerializableObjectTools with default settings; name is only
    // dereferenced, so a null name throws NullPointerException.
    name.toLowerCase();
    return new SerializableObjectTools();
  }

  public abstract void setExt(String name);

  public abstract String getExt();

  public abstract Object getObject(String fileName) throws FileNotFoundException,
      IOException, ClassNotFoundException;

  public abstract void saveObject(Object obj, String fileName) throws
      IOException,
      ClassCastException;

  public abstract Object getObject(InputStream in) throws FileNotFoundException,
      IOException, ClassNotFoundException;

  public abstract void saveObject(Object obj, OutputStream out) throws
      IOException,
      ClassCastException;

}
