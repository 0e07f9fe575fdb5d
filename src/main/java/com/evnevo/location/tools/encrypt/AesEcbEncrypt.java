/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, exchanging ciphertext as
 * Base64 text. The key lives in the inherited setting map under "Key" as a String. Every call
 * rebuilds the key spec and cipher from it, so a key change takes effect on the next call. Each
 * encrypt and decrypt pair differs only in whether text is converted with the platform default
 * charset or a named one. Every crypto failure is rethrown as ExcryptException with the original
 * as cause.
 */
package com.evnevo.location.tools.encrypt;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jodd.util.Base64;

/**
 * This implementation class can be used to encrypt or decrypt string with AES/ECB key algorithm.
 */
public class AesEcbEncrypt extends _AbstractEncrypt {
    public static final String ENCRYPTION_SCHEME = "AES/ECB/PKCS5PADDING";
    public static final String ENCRYPTION_KEYSCHEME = "AES";
    public static final String SETTING_KEY = "Key";
    
    public AesEcbEncrypt () {
        super ();
    }
    public AesEcbEncrypt (byte [] bKey) {
        super ();
        setKey (bKey);
    }
    public AesEcbEncrypt (Map setting) {
        super (setting);
    }
    
    public byte [] getKey () {
        // Re-encodes the stored String with the default charset. The bytes equal those passed to
        // setKey only if they survive that decode and re-encode unchanged. A key that was never
        // set makes this throw NullPointerException.
        return ((String)setting.get (SETTING_KEY)).getBytes ();
    }

    public void setKey (byte [] bKey) {
        setting.put (SETTING_KEY, new String (bKey));
    }

    @Override
    public String encrypt (String input) throws ExcryptException {
        try {
            // AES accepts only 16, 24 or 32 key bytes; any other length fails in cipher.init with
            // InvalidKeyException.
            SecretKeySpec keySpec = new SecretKeySpec(getKey (), ENCRYPTION_KEYSCHEME);

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);     
	        byte[] cleartext = input.getBytes();
        
            // PKCS5 padding always adds 1 to 16 bytes. A 30-byte input yields 32 bytes (44 Base64
            // characters), and a 16-byte input also yields 32.
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return Base64.encodeToString(ciphertext); 
        } catch (InvalidKeyException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchPaddingException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException (null, ex);
        } catch (BadPaddingException ex) {
            throw new ExcryptException (null, ex);
        }
    }

    @Override
    public String encrypt (String input, String encoding) throws ExcryptException, UnsupportedEncodingException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getKey (), ENCRYPTION_KEYSCHEME);

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);     
	        // An unknown encoding name throws UnsupportedEncodingException, which is not caught
	        // here and reaches the caller directly.
	        byte[] cleartext = input.getBytes(encoding);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return Base64.encodeToString(ciphertext); 
        } catch (InvalidKeyException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchPaddingException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException (null, ex);
        } catch (BadPaddingException ex) {
            throw new ExcryptException (null, ex);
        }
    }

    @Override
    public String decrypt (String input) throws ExcryptException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getKey (), ENCRYPTION_KEYSCHEME);

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);     
	        // Decoded data that is not a multiple of 16 bytes fails at doFinal with
	        // IllegalBlockSizeException. A wrong key typically fails with BadPaddingException.
	        byte[] cleartext = Base64.decode(input);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            // Despite its name, ciphertext holds the decrypted bytes, turned back into text with
            // the default charset.
            return new String (ciphertext); 
        } catch (InvalidKeyException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchPaddingException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ExcryptException (null, ex);
        } catch (BadPaddingException ex) {
            throw new ExcryptException (null, ex);
        }
    }

    @Override
    public String decrypt (String input, String encoding) throws ExcryptException, UnsupportedEncodingException {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(getKey (), ENCRYPTION_KEYSCHEME);

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);     
	        byte[] cleartext = Base64.decode(input);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return new String (ciphertext, encoding); 
        } catch (IOException ex) {
            throw new ExcryptException (null, ex);
        } catch (InvalidKeyException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchPaddingException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException (null, ex);
        } catch (IllegalBlockSizeException ex) {
            throw new ExcryptException (null, ex);
        } catch (NoSuchAlgorithmException ex) {
            throw new ExcryptException (null, ex);
        } catch (BadPaddingException ex) {
            throw new ExcryptException (null, ex);
        }
    }
    
    public static void main (String [] arg) {
    }
}
