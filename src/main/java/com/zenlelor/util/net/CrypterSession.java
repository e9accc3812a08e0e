/*
 * Turns hex text into bytes and decrypts those bytes with a caller-given key and IV; a wrong key,
 * wrong IV or bad padding makes doFinal throw a GeneralSecurityException.
 */
package com.zenlelor.util.net;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/PKCS5Padding decryption of data that comes hex-encoded, as the promotion file does. */
public class CrypterSession
{
	public CrypterSession()
	{
	}

	/** "0aff" gives {0x0a, 0xff}. */
	public static byte[] hexToByte(String hex)
	{
		// Two characters make one byte, so an odd trailing character is ignored, and a non-hex
		// pair throws NumberFormatException from parseInt.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}

	public byte[] decrypt(byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
