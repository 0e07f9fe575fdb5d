/*
 * Reads, writes and deletes Java-serialized objects in files or in caller-supplied streams. When a
 * base path is set, file methods build the path as basePath + fileName + objExt. Otherwise they
 * use fileName unchanged, with no extension. setExt and getExt route to the object extension, and
 * getObjectQuiet wraps getObject to turn I/O failures into null.
 */
package com.evnevo.location.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * The SerializableObjectTools can be used to get/save an object which 
 * extends Serializable to/from a file.
 * 
 * This class has implemented _AbstractFileObjectTools.
 */
public class SerializableObjectTools  extends _AbstractFileObjectTools {
    public SerializableObjectTools () { }
    public SerializableObjectTools (String basePath) { super (basePath); }
    public SerializableObjectTools (String basePath, String ext) { super (basePath, ext); }
    public SerializableObjectTools (String basePath, String xmlExt, String objExt) { super (basePath, xmlExt, objExt); }
    
    @Override
    public void setExt (String ext) {
        setObjExt (ext);
    }
    
    @Override
    public String getExt () {
        return getObjExt ();
    }
    
    /**
     * Returns null for a missing or unreadable file, but a ClassNotFoundException for an unknown
     * class still propagates.
     */
    public Object getObjectQuiet (String fileName) throws ClassNotFoundException {
        Object objSerialize = null;
        
        try {
            objSerialize = getObject (fileName);
        } catch (IOException e) {
            ; /* do nothing */
        }
        
        return objSerialize;
    }

    @Override
    public Object getObject (String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
        // With basePath "/data/cache/" and objExt ".obj", fileName "loc" opens
        // "/data/cache/loc.obj". Nothing is inserted between the parts, so basePath must end with
        // a separator.
        ObjectInputStream inFile = new ObjectInputStream(
                new FileInputStream (basePath != null ? basePath + fileName + objExt : fileName));
        
        Serializable result = (Serializable)inFile.readObject ();
        
        inFile.close ();
        
        return result;
    }
    
    @Override
    public void saveObject (Object obj, String fileName) throws IOException, ClassCastException {
        try {
            ObjectOutputStream outFile = new ObjectOutputStream(new FileOutputStream(
                    basePath != null ? basePath + fileName + objExt : fileName));
            // If obj is not Serializable, this cast throws ClassCastException after the file has
            // already been opened and truncated.
            outFile.writeObject ((Serializable) obj);
            outFile.close ();
        } catch (IOException ioe) {
            throw ioe;
        }
    }
    
    public Object getObject (InputStream in) throws FileNotFoundException, IOException, ClassNotFoundException {
        // Closing the ObjectInputStream also closes the caller's stream, so that stream cannot be
        // reused after this call.
        ObjectInputStream inFile = new ObjectInputStream(in);
        
        Serializable result = (Serializable)inFile.readObject ();
        
        inFile.close ();
        
        return result;
    }
    
    public void saveObject (Object obj, OutputStream out) throws IOException, ClassCastException {
        ObjectOutputStream outFile = new ObjectOutputStream(out);
        outFile.writeObject ((Serializable) obj);
        outFile.close ();
    }
    
    public boolean deleteObject (String fileName) {
        File file = new File (basePath != null ? basePath + fileName + objExt : fileName);
        // Returns true when no file exists, so deleting an already absent object counts as
        // success.
        return file.exists () ? file.delete () : true;
    }
}
