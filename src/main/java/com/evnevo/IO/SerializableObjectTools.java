/*
 * Saves and loads single objects with Java serialization, either to a file or to a caller-supplied
 * stream. The file variants build the path as basePath + fileName + objExt when basePath is set,
 * so "data/" with "a" and ".obj" opens "data/a.obj". With a null basePath the name is used as
 * given and no extension is added. The ext accessors read and write the object extension held by
 * the base class.
 */
package com.evnevo.IO;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializableObjectTools extends _AbstractFileObjectTools
{
  public SerializableObjectTools()
  {
    super();
  }

  public SerializableObjectTools(String basePath)
  {
    super(basePath);
  }

  public SerializableObjectTools(String basePath, String objExt)
  {
    super(basePath, objExt);
  }

  public SerializableObjectTools(String basePath, String xmlExt, String objExt)
  {
    super(basePath, xmlExt, objExt);
  }

  public void setExt(String ext)
  {
    setObjExt(ext);
  }

  public String getExt()
  {
    return getObjExt();
  }

  /**
   * Reads an object, returning null on I/O failure.
   *
   * @param fileName String
   * @return Object
   */
  public Object getObjectQuiet(String fileName) throws ClassNotFoundException
  {
    Object o = null;
    try
    {
      // Only IOException, including FileNotFoundException, is turned into a null result;
      // ClassNotFoundException still reaches the caller.
      o = getObject(fileName);
    }
    catch (IOException e)
    {

    }
    return o;
  }

  /**
   *
   * @param fileName String
   * @return Object
   */
  public Object getObject(String fileName) throws FileNotFoundException,
      IOException, ClassNotFoundException
  {
    ObjectInputStream inFile = new ObjectInputStream(new FileInputStream(
        basePath != null ? basePath + fileName + objExt : fileName));
    Serializable result = (Serializable) inFile.readObject();
    inFile.close();
    return result;
  }

  public void saveObject(Object obj, String fileName) throws IOException,
      ClassCastException
  {
    try
    {
      // The file is created or truncated and the stream header is written before the cast below,
      // so a non-Serializable obj throws ClassCastException after the file has been opened.
      ObjectOutputStream outFile = new ObjectOutputStream(new FileOutputStream(
          basePath != null ? basePath + fileName + objExt : fileName));
      outFile.writeObject((Serializable) obj);
      outFile.close();
    }
    catch (IOException ioe)
    {
      throw ioe;
    }
  }

  public Object getObject(InputStream in) throws FileNotFoundException,
      IOException, ClassNotFoundException
  {
    // Closing the ObjectInputStream also closes the caller's stream, so nothing more can be read
    // from in afterwards.
    ObjectInputStream inFile = new ObjectInputStream(in);
    Serializable result = (Serializable) inFile.readObject();
    inFile.close();
    return result;
  }

  /**
   *
   * @param obj Object
   * @param out OutputStream
   */
  public void saveObject(Object obj, OutputStream out) throws IOException,
      ClassCastException
  {
    // Closing the ObjectOutputStream also closes out, so the caller cannot write to it afterwards.
    ObjectOutputStream outFile = new ObjectOutputStream(out);
    outFile.writeObject((Serializable) obj);
    outFile.close();
  }

}
