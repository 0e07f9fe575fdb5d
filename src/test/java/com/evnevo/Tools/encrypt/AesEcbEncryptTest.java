package com.evnevo.Tools.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class AesEcbEncryptTest {
	@Test
	public void decryptsWhatItEncrypted() throws Exception {
		AesEcbEncrypt enc = new AesEcbEncrypt(("MTPPP1" + "2612101530").getBytes());
		String strEncrypted = enc.encrypt("fbid=100001&nm=陳大文", "UTF-8");
		assertFalse(strEncrypted.contains("fbid"));
		assertEquals("fbid=100001&nm=陳大文", enc.decrypt(strEncrypted, "UTF-8"));
	}
}
