/*
 * Encrypts and decrypts strings with RSA using PKCS1 padding and a public key, exchanging data as
 * Base64 text. The key is kept in the inherited setting map as an RSAPublicKeySpec under "Key".
 * Each call turns it into a PublicKey through KeyFactory and builds a fresh Cipher, so no cipher
 * state is shared between calls. The one-argument encrypt converts text with ISO-8859-1, its
 * decrypt counterpart uses the platform default charset, and the two-argument forms use the named
 * encoding. Failures are rethrown as ExcryptException.
 */
package com.evnevo.location.tools.encrypt;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jodd.util.Base64;

public class RsaEncrypt extends _AbstractEncrypt {
    public static final String ENCRYPTION_SCHEME = "RSA/ECB/PKCS1Padding";
    public static final String ENCRYPTION_KEYSCHEME = "RSA";
    public static final String SETTING_KEY = "Key";
    
    public RsaEncrypt () {
        super ();
    }
    public RsaEncrypt (RSAPublicKeySpec bKey) {
        super ();
        setKey (bKey);
    }
    public RsaEncrypt (Map setting) {
        super (setting);
    }
    
    public RSAPublicKeySpec getKey () {
        // Returns null when no key has been set. The cast throws ClassCastException if something
        // other than an RSAPublicKeySpec was stored under "Key".
        return (RSAPublicKeySpec)setting.get (SETTING_KEY);
    }

    public void setKey (RSAPublicKeySpec bKey) {
        setting.put (SETTING_KEY, bKey);
    }

    @Override
    public String encrypt (String input) throws ExcryptException {
        try {
            KeyFactory fact = KeyFactory.getInstance(ENCRYPTION_KEYSCHEME);
            // Because the spec is converted on every call, setKey can swap keys between calls
            // without leaving a stale cached key.
            PublicKey keySpec = fact.generatePublic(getKey ());

            Cipher cipher = Cipher.getInstance (ENCRYPTION_SCHEME);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);     
	        // ISO-8859-1 gives one byte per character, so only characters within that set map to
	        // their own byte.
	        byte[] cleartext = input.getBytes("ISO8859-1");
        
            // PKCS1 padding takes 11 bytes, so a k-byte modulus accepts at most k - 11 input bytes
            // (117 for a 128-byte modulus). Longer input throws IllegalBlockSizeException, which
            // is wrapped below. Output is always k bytes, 172 Base64 characters for k = 128, and
            // it differs between calls because the padding is random.
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return Base64.encodeToString(ciphertext); 
        } catch (UnsupportedEncodingException ex) {
            throw new ExcryptException (null, ex);
        } catch (InvalidKeySpecException ex) {
            throw new ExcryptException (null, ex);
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
            KeyFactory fact = KeyFactory.getInstance(ENCRYPTION_KEYSCHEME);
            PublicKey keySpec = fact.generatePublic(getKey ());

            Cipher cipher = Cipher.getInstance (ENCRYPTION_SCHEME);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);     
	        // Unlike the one-argument form, an unknown encoding here throws
	        // UnsupportedEncodingException straight to the caller.
	        byte[] cleartext = input.getBytes(encoding);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return Base64.encodeToString(ciphertext); 
        } catch (InvalidKeySpecException ex) {
            throw new ExcryptException (null, ex);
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
            KeyFactory fact = KeyFactory.getInstance(ENCRYPTION_KEYSCHEME);
            PublicKey keySpec = fact.generatePublic(getKey ());

            Cipher cipher = Cipher.getInstance (ENCRYPTION_SCHEME);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);     
	        byte[] cleartext = Base64.decode(input);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            // Despite its name, ciphertext holds the decrypted bytes. They are read with the
            // default charset, which matches the ISO-8859-1 bytes of encrypt(String) for ASCII
            // text, such as the sample in main, when that charset is ASCII-compatible.
            return new String (ciphertext); 
        } catch (InvalidKeySpecException ex) {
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

    @Override
    public String decrypt (String input, String encoding) throws ExcryptException, UnsupportedEncodingException {
        try {
            KeyFactory fact = KeyFactory.getInstance(ENCRYPTION_KEYSCHEME);
            PublicKey keySpec = fact.generatePublic(getKey ());

            Cipher cipher = Cipher.getInstance (ENCRYPTION_SCHEME);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);     
	        byte[] cleartext = Base64.decode(input);
        
            byte[] ciphertext = cipher.doFinal(cleartext);
            
            return new String (ciphertext, encoding); 
        } catch (IOException ex) {
            throw new ExcryptException (null, ex);
        } catch (InvalidKeySpecException ex) {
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
        // Sample run that builds a key spec from a modulus and public exponent 65537, then
        // encrypts a query-style string. It prints the input, the Base64 result and the decrypt
        // output, or the stack trace of any failure.
        RsaEncrypt encrypt = new RsaEncrypt ();
        try {
            BigInteger m = new BigInteger ("99737572601622950594313242995539669866163053332469824383108769945511776708235028686883156035958767022666215057997361167810820326127476888205541371556602858192487521093515406064801586674737304778209665857689637024543746717913961184459249524029418340739860249861312830574212799904443725436908298663804941582811");
            BigInteger e = new BigInteger ("65537");
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec (m, e);
            
            encrypt.setKey (keySpec);
            
            String input = "return=true&param1=param1value";
            String enc = encrypt.encrypt (input); 
            System.out.println (input);
            System.out.println (enc);
            System.out.println (encrypt.decrypt (enc));
        } catch (Exception ex) {
            ex.printStackTrace ();
        }
    }
}
