package com.evnevo.location.tools.encrypt;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the string ciphers: the key and other settings are kept in a map
 */
public abstract class _AbstractEncrypt {
	protected Map setting;

	public _AbstractEncrypt() {
		this(new HashMap());
	}

	public _AbstractEncrypt(Map setting) {
		this.setting = setting;
	}

	public abstract String encrypt(String input) throws ExcryptException;

	public abstract String encrypt(String input, String encoding) throws ExcryptException, UnsupportedEncodingException;

	public abstract String decrypt(String input) throws ExcryptException;

	public abstract String decrypt(String input, String encoding) throws ExcryptException, UnsupportedEncodingException;
}
