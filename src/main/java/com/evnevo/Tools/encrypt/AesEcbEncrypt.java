/*
 * Encrypts strings with AES in ECB mode with PKCS5 padding, returns Base64 text, and decrypts that
 * text back. The key is kept as a String under "Key" in the setting map inherited from the base
 * class. Every encrypt or decrypt call rebuilds the key spec and a fresh Cipher from that entry,
 * so setKey must run, or the map must already hold the key, before any call. Each JCE failure is
 * rethrown as ExcryptException with a null message and the original exception as its cause.
 */
package com.evnevo.Tools.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jodd.util.Base64;

public class AesEcbEncrypt extends _AbstractEncrypt {
    public static final String ENCRYPTION_KEYSCHEME = "AES";
    public static final String ENCRYPTION_SCHEME = "AES/ECB/PKCS5PADDING";
    public static final String SETTING_KEY = "Key";

    public AesEcbEncrypt(){}
    public AesEcbEncrypt(byte[] bKey){
        setKey(bKey);
    }
    public AesEcbEncrypt(java.util.Map setting){
        super(setting);
    }

    public byte[] getKey(){
        // Turns the stored String back into bytes with the platform default charset. AES needs 16,
        // 24 or 32 bytes, otherwise init throws InvalidKeyException, which callers receive
        // wrapped.
        return ((String)setting.get(SETTING_KEY)).getBytes();
    }
    public void setKey(byte[] bKey){
        // Decodes the bytes with the default charset before storing them, and replaces any earlier
        // key.
        setting.put(SETTING_KEY, new String(bKey));
    }

    public String encrypt(String input)  throws ExcryptException{
        try{
            SecretKeySpec keySpec = new SecretKeySpec(this.getKey(), ENCRYPTION_KEYSCHEME);

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            // The plain text becomes bytes in the default charset.
            byte[] cleartext = input.getBytes();
            // PKCS5 padding always adds 1 to 16 bytes. A 5-byte input yields 16 ciphertext bytes
            // (24 Base64 characters), and a 16-byte input yields 32 (44 characters).
            byte[] ciphertext = cipher.doFinal(cleartext);
            return Base64.encodeToString(ciphertext);
            
        } catch(java.security.InvalidKeyException ex){
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex){
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }
    /**
     * Works like encrypt(String) but with a caller-named charset. An unknown name throws
     * UnsupportedEncodingException from getBytes, and no catch here matches it, so it passes
     * through unwrapped.
     */
    public String encrypt(String input, String encoding)  throws ExcryptException , java.io.UnsupportedEncodingException {
        try{
            SecretKeySpec keySpec = new SecretKeySpec(this.getKey(), ENCRYPTION_KEYSCHEME);

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            byte[] cleartext = input.getBytes(encoding);
            byte[] ciphertext = cipher.doFinal(cleartext);
            return Base64.encodeToString(ciphertext);

        } catch(java.security.InvalidKeyException ex){
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex){
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }


    /**
     * Reverses encrypt by Base64-decoding, then decrypting. Data whose length is not a multiple of
     * 16 fails with IllegalBlockSizeException, wrapped. The plain bytes are read back in the
     * default charset.
     */
    public String decrypt(String input)  throws ExcryptException{
        try{
            SecretKeySpec keySpec = new SecretKeySpec(this.getKey(), ENCRYPTION_KEYSCHEME);

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] cleartext = Base64.decode(input);

            byte[] ciphertext = cipher.doFinal(cleartext);
            return new String(ciphertext);
        } catch(java.security.InvalidKeyException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex){
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        }catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }
    public String decrypt(String input, String encoding)  throws ExcryptException, java.io.UnsupportedEncodingException {
        try{
            SecretKeySpec keySpec = new SecretKeySpec(this.getKey(), ENCRYPTION_KEYSCHEME);

            // Instantiate the cipher

            Cipher cipher = Cipher.getInstance(ENCRYPTION_SCHEME);

            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] cleartext = Base64.decode(input);

            byte[] ciphertext = cipher.doFinal(cleartext);
            return new String(ciphertext,encoding);
        } catch (java.io.IOException ex) {
            throw new ExcryptException(null, ex);

        } catch(java.security.InvalidKeyException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.NoSuchPaddingException ex){
            throw new ExcryptException(null, ex);
        } catch (IllegalStateException ex){
            throw new ExcryptException(null, ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new ExcryptException(null, ex);
        } catch (java.security.NoSuchAlgorithmException ex) {
            throw new ExcryptException(null, ex);
        }catch (javax.crypto.BadPaddingException ex) {
            throw new ExcryptException(null, ex);
        }
    }

    public static void main(String[] arg){
    }
}
