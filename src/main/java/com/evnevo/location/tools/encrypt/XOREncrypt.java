/*
 * Obscures strings by XOR-ing every byte with a single pattern byte and Base64-encoding the
 * result. Decryption decodes the Base64 and applies the same XOR, since XOR-ing twice with one
 * byte restores the original. The pattern is stored as a Byte in the inherited setting map under
 * "Pattern", and setPattern must run before any encrypt or decrypt.
 */
package com.evnevo.location.tools.encrypt;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import jodd.util.Base64;

public class XOREncrypt extends _AbstractEncrypt {
    public static final String SETTING_PATTERN = "Pattern";
    
    public XOREncrypt () {
        super ();
    }
    public XOREncrypt (Map setting) {
        super (setting);
    }
    
    public byte getPattern () {
        // Without a stored pattern, the null Byte is unboxed and throws NullPointerException.
        return (Byte)setting.get (SETTING_PATTERN);
    }

    public void setPattern (byte pattern) {
        setting.put (SETTING_PATTERN, new Byte (pattern));
    }

    @Override
    public String encrypt (String input) throws ExcryptException {
	    byte[] bteInput = input.getBytes ();
        
        return Base64.encodeToString(xorOperation (bteInput)); 
    }

    @Override
    public String encrypt (String input, String encoding) throws ExcryptException, UnsupportedEncodingException {
	    byte[] bteInput = input.getBytes (encoding);
        
        return Base64.encodeToString(xorOperation (bteInput)); 
    }

    @Override
    public String decrypt (String input) throws ExcryptException {
	    byte[] bteOutput = Base64.decode (input);
        bteOutput = xorOperation (bteOutput);

        return new String (bteOutput); 
    }

    @Override
    public String decrypt (String input, String encoding) throws ExcryptException, UnsupportedEncodingException {
	    byte[] bteOutput = Base64.decode (input);
        bteOutput = xorOperation (bteOutput);

        return new String (bteOutput, encoding); 
    }
    
    public byte[] xorOperation (byte[] input) {
        return xorOperation (input, getPattern ());
    }
    
    protected byte[] xorOperation (byte[] input, byte pattern) {
        byte[] result = new byte [input.length];
        
        for (int i = 0; i < input.length; i ++) {
            byte curByte = input [i];
            // The XOR works on the sign-extended int values and is truncated back to a byte, so
            // negative bytes work too. With pattern 6, 'A' (0x41) becomes 0x47 ('G'), and 0x47
            // becomes 0x41 again. Pattern 0 leaves the data unchanged.
            curByte = (new Integer (curByte ^ pattern)).byteValue ();
            result [i] = curByte;
        }
        
        return result;
    }
    public static void main (String [] arg) {
        // Sample round trip with pattern 6 that prints the input, its Base64 form and the
        // decrypted text.
        XOREncrypt encrypt = new XOREncrypt ();
        try {
            encrypt.setPattern ((byte)6);
            String input = "ASfasdgadsfhdfhsfgnhoshn45kjbgojb";
            String enc = encrypt.encrypt (input); 
            System.out.println (input);
            System.out.println (enc);
            System.out.println (encrypt.decrypt (enc));
        } catch (ExcryptException ex) {
            ex.printStackTrace ();
        }
    }
}
