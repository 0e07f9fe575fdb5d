/*
 * Checked exception that the encrypt classes use to wrap JCE and charset failures, keeping the
 * original as cause.
 */
package com.evnevo.Tools.encrypt;

public class ExcryptException extends Exception {
    public ExcryptException(){
        super();    
    }
    public ExcryptException(String msg){
        super(msg);
    }
    public ExcryptException(String msg, Throwable t){
        super(msg, t);
    }
    
}
