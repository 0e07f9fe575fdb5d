package com.evnevo.Tools.encrypt;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import jodd.util.Base64;

import org.junit.Test;

public class RsaEncryptTest {
	/** The app holds the public key: the server reads what the app encrypts, the app reads what the server encrypts with its private key */
	@Test
	public void talksToTheHolderOfThePrivateKey() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair pair = kpg.generateKeyPair();
		RSAPublicKey key = (RSAPublicKey) pair.getPublic();
		RsaEncrypt rsa = new RsaEncrypt(new RSAPublicKeySpec(key.getModulus(), key.getPublicExponent()));

		Cipher server = Cipher.getInstance(RsaEncrypt.ENCRYPTION_SCHEME);
		server.init(Cipher.DECRYPT_MODE, pair.getPrivate());
		assertEquals("return=true&param1=param1value", new String(server.doFinal(Base64.decode(rsa.encrypt("return=true&param1=param1value")))));

		server.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
		assertEquals("status=OK", rsa.decrypt(Base64.encodeToString(server.doFinal("status=OK".getBytes()))));
	}
}
