/*
 * Encrypts and decrypts strings with RSA and PKCS#1 v1.5 padding, passing ciphertext as Base64
 * text. The key is an RSAPublicKeySpec kept under "Key" in the inherited setting map. Every call
 * turns it into a PublicKey through a KeyFactory and starts a new Cipher, so setKey, or a map
 * already holding the spec, must come before any call. Both directions use that same public key.
 * Failures are rethrown as ExcryptException with a null message and the cause kept.
 */
package com.evnevo.Tools.encrypt;

import javax.crypto.Cipher;

import jodd.util.Base64;

public class RsaEncrypt extends _AbstractEncrypt {
    public static final String ENCRYPTION_KEYSCHEME = "RSA";
    public static final String ENCRYPTION_SCHEME = "RSA/ECB/PKCS1Padding";
    public static final String SETTING_KEY = "Key";

    public RsaEncrypt() {
    }

    public RsaEncrypt(java.security.spec.RSAPublicKeySpec bKey) {
        setKey(bKey);
    }

    public RsaEncrypt(java.util.Map setting) {
        super(setting);
    }

    public java.security.spec.RSAPublicKeySpec getKey() {
        // Casts the stored entry, so a map value of another type throws ClassCastException here,
        // outside any wrapping.
        return (java.security.spec.RSAPublicKeySpec)setting.get(SETTING_KEY);
    }

    public void setKey(java.security.spec.RSAPublicKeySpec bKey) {
        // Replaces any spec stored earlier, and later calls build their key from the new one.
        setting.put(SETTING_KEY, bKey);
    }

    public String encrypt(String input) throws ExcryptException {
        try {
            java.security.PublicKey keySpec = java.security.KeyFactory.getInstance(ENCRYPTION_KEYSCHEME).generatePublic(this.getKey());

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            // ISO8859-1 maps each char to one byte, so a 10-char string gives 10 bytes. Chars
            // above U+00FF become '?'.
            byte[] cleartext = input.getBytes("ISO8859-1");
            // With PKCS1 padding, the input may be at most the modulus length minus 11 bytes, for
            // example 117 bytes for a 128-byte modulus. Longer input throws
            // IllegalBlockSizeException, wrapped below. The output is as long as the modulus, so
            // 128 bytes encode to 172 Base64 characters.
            byte[] ciphertext = cipher.doFinal(cleartext);

            return Base64.encodeToString(ciphertext);

        } catch (java.io.UnsupportedEncodingException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.spec.InvalidKeySpecException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.InvalidKeyException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }

    /**
     * The charset comes from the caller. UnsupportedEncodingException from getBytes passes through
     * unwrapped because no catch here matches it.
     */
    public String encrypt(String input, String encoding) throws ExcryptException, java.io.UnsupportedEncodingException {
        try {

            java.security.PublicKey keySpec = java.security.KeyFactory.getInstance(ENCRYPTION_KEYSCHEME).generatePublic(this.getKey());

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] cleartext = input.getBytes(encoding);
            byte[] ciphertext = cipher.doFinal(cleartext);
            return Base64.encodeToString(ciphertext);

        } catch (java.security.spec.InvalidKeySpecException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.InvalidKeyException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }


    /**
     * Base64-decodes the input, decrypts it with the stored public key, and reads the bytes with
     * the default charset rather than the ISO8859-1 used by encrypt(String).
     */
    public String decrypt(String input) throws ExcryptException {
        try {
            java.security.PublicKey keySpec = java.security.KeyFactory.getInstance(ENCRYPTION_KEYSCHEME).generatePublic(this.getKey());

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] cleartext = Base64.decode(input);

            byte[] ciphertext = cipher.doFinal(cleartext);
            return new String(ciphertext);
        } catch (java.security.spec.InvalidKeySpecException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.InvalidKeyException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }

    public String decrypt(String input, String encoding) throws ExcryptException, java.io.UnsupportedEncodingException {
        try {
            java.security.PublicKey keySpec = java.security.KeyFactory.getInstance(ENCRYPTION_KEYSCHEME).generatePublic(this.getKey());

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] cleartext = Base64.decode(input);

            byte[] ciphertext = cipher.doFinal(cleartext);
            return new String(ciphertext, encoding);
        } catch (java.io.IOException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.spec.InvalidKeySpecException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.InvalidKeyException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex) {
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }

    /**
     * Builds a public key spec from modulus m and public exponent e, encrypts a query-style
     * string, and prints the input, the Base64 output and the decrypt result. Any exception is
     * printed as a stack trace.
     */
    public static void main(String[] arg) {
        try {
            RsaEncrypt encrypt = new RsaEncrypt();
            java.math.BigInteger m = new java.math.BigInteger("99737572601622950594313242995539669866163053332469824383108769945511776708235028686883156035958767022666215057997361167810820326127476888205541371556602858192487521093515406064801586674737304778209665857689637024543746717913961184459249524029418340739860249861312830574212799904443725436908298663804941582811");
            java.math.BigInteger e = new java.math.BigInteger("65537");
            java.security.spec.RSAPublicKeySpec keySpec = new java.security.spec.RSAPublicKeySpec(m, e);

            encrypt.setKey(keySpec);

            String input = "return=true&param1=param1value";
            String enc = encrypt.encrypt(input);
            System.out.println(input);
            System.out.println(enc);
            System.out.println(encrypt.decrypt(enc));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
