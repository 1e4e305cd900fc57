/*
 * Encrypts and decrypts byte arrays with Triple DES in CBC mode with PKCS5 padding, using a key
 * that KeyDerivation derives from a password. Both Cipher objects are set up once in the
 * constructor with the same key and IV, then reused for every call.
 */
package com.tencent.isux.psplay.session;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher
{
	Cipher				encryptor       = null;
	Cipher				decryptor		= null;

	// salt placeholder
	private final byte[]	salt			= new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	private final int	iterations		= 1000;
	private final int	keyLength		= 24;

	TripleDesCipher(final String password) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException
	{
		// password.getBytes() uses the platform default charset. deriveKey returns 24 bytes, the
		// length DESedeKeySpec needs.
		DESedeKeySpec keySpec = new DESedeKeySpec(KeyDerivation.deriveKey(password.getBytes(), salt));
		SecretKeySpec key = new SecretKeySpec(keySpec.getKey(), "DESede");

		encryptor = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		decryptor = Cipher.getInstance("DESede/CBC/PKCS5Padding");

		// The encryptor and decryptor share this IV, so decrypt only reverses output from a cipher
		// built with the same password.
		byte[] iv = new byte[8];
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		encryptor.init(Cipher.ENCRYPT_MODE, key, ivSpec);
		decryptor.init(Cipher.DECRYPT_MODE, key, ivSpec);
	}

	public final byte[] encrypt(byte[] plaintext) throws BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException
	{
		// doFinal returns the cipher to its initialized state, so each call is a separate message.
		// Output is padded to a multiple of 8; for example, 10 bytes become 16 and 16 bytes become
		// 24.
		return encryptor.doFinal(plaintext);
	}

	public final byte[] decrypt(byte[] ciphertext) throws BadPaddingException, IllegalBlockSizeException
	{
		// A wrong key or damaged input normally fails the padding check and throws
		// BadPaddingException.
		return decryptor.doFinal(ciphertext);
	}

}
