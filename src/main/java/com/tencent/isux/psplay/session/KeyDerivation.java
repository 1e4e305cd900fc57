/*
 * Derives a 24-byte key from a password and a salt using chained HmacSHA1 rounds keyed by the
 * password. deriveKey fills a run of blocks with computeBlock and returns the leading bytes.
 */
package com.tencent.isux.psplay.session;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class KeyDerivation
{
	/**
	 * Writes macLength bytes at offset. The salt plus a 4-byte block index goes through 1000 HMAC
	 * rounds; each round hashes the previous output and XORs it into u, which starts at zero.
	 */
	private static void computeBlock(byte[] destination, int offset, Mac hmac, byte[] salt, int count)
	{
		byte[] u;
		int macLength = hmac.getMacLength();
		u = new byte[macLength];
		byte[] salt_block_count = new byte[salt.length + 4];
		System.arraycopy(salt, 0, salt_block_count, 0, salt.length);
		// For the indexes used here (1 to 24), the first three bytes are 0 and the last is the
		// index; for example, 3 gives 0,0,0,3.
		salt_block_count[salt.length + 0] = (byte) (count / (256 << 16));
		salt_block_count[salt.length + 1] = (byte) (count / (256 << 8));
		salt_block_count[salt.length + 2] = (byte) (count / (256 << 0));
		salt_block_count[salt.length + 3] = (byte) (count);
		for(int c = 0; c < 1000; c++)
		{
			salt_block_count = hmac.doFinal(salt_block_count);
			for(int j = 0; j < u.length; ++j)
			{
				u[j] ^= salt_block_count[j];
			}
		}

		System.arraycopy(u, 0, destination, offset, macLength);
	}

	public static byte[] deriveKey(byte[] password, byte[] salt) throws InvalidKeyException, NoSuchAlgorithmException
	{
		byte[] result = null;
		SecretKeySpec keyspec = new SecretKeySpec(password, "HmacSHA1");
		Mac hmac = Mac.getInstance("HmacSHA1");
		hmac.init(keyspec);

		int macLength = hmac.getMacLength();
		int keySize = 24;
		int keyLength = 24;

		// With HmacSHA1, macLength is 20, so blockCount is max(24, 20) = 24 and keyBytes holds 480
		// bytes.
		int blockCount = Math.max(keySize, macLength);
		int lastBlockSize = keyLength - (blockCount - 1) * macLength;

		byte[] keyBytes = new byte[blockCount * macLength];

		int offset = 0;
		for(int i = 1; i <= blockCount; i++)
		{
			computeBlock(keyBytes, offset, hmac, salt, i);
			offset += macLength;
		}

		// lastBlockSize is 24 - 23*20 = -436, which is below 20, so the result is the first 24
		// bytes.
		if(lastBlockSize < macLength)
		{
			byte[] reallyKeyBytes = new byte[keyLength];
			System.arraycopy(keyBytes, 0, reallyKeyBytes, 0, keyLength);
			result = reallyKeyBytes;
		}
		else
		{
			result = keyBytes;
		}
		return result;
	}
}
