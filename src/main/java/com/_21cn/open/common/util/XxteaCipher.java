/*
 * Encrypts and decrypts with XXTEA over 32-bit words, using hex text at the public boundary.
 * encrypt packs the string's bytes little-endian into ints, appends the byte count as an extra
 * word, runs btea, and hex-encodes every word. decrypt reverses these steps and uses the trailing
 * count to cut off the zero padding. The hex key is packed into words and zero-padded to four
 * words when shorter.
 */
package com._21cn.open.common.util;

import java.io.UnsupportedEncodingException;

public final class XxteaCipher
{
	/**
	 * 将指定字符串加密，然后再转换成16进制表示的字符串
	 * 
	 * @param src       指定的要被加密的字符串
	 * @param charsetName  字符编码，一般是 UTF-8
	 * @param key     密钥字符串
	 * 
	 * @return 加密后并已转换成16进制表示的字符串，若出错，则返回null
	 * 
	 * @throws UnsupportedEncodingException 不支持的编码类型异常
	 */
	public static String encrypt (String src, String charsetName, String key)
		throws UnsupportedEncodingException
	{
		String encrypted = null;
		
		if (src != null && charsetName != null && key != null)
		{
			byte[] srcBytes = src.getBytes (charsetName);
			// A key of 32 hex characters gives 16 bytes, which is four key words.
			byte[] keyBytes = HexUtil.fromHex (key);
			byte[] encryptedBytes = encrypt (srcBytes, keyBytes);
			encrypted = HexUtil.toHex (encryptedBytes);
		}
		
		return encrypted;
	}

	/**
	 * 将指定的字节数组加密
	 * 
	 * @param srcBytes		指定的要被加密的字节数组
	 * @param keyBytes		密钥
	 * 
	 * @return 加密后的字节数组，若出错，则返回null
	 */
	private static byte[] encrypt (byte[] srcBytes, byte[] keyBytes)
	{
		byte[] encrypted = null;
		
		if (srcBytes != null && srcBytes.length != 0 && keyBytes != null)
		{
			// The count word is encrypted with the data so decrypt can recover the exact length,
			// e.g. 5 bytes give 2 data words plus 1 count word.
			int[] srcIntArray = toIntArray (srcBytes, true);
			int[] keyIntArray = toIntArray (keyBytes, false);
			int[] encryptedIntArray = btea (srcIntArray, keyIntArray);
			// The output keeps whole words, so 5 input bytes encrypt to 12 bytes, which is 24 hex
			// characters.
			encrypted = toByteArray (encryptedIntArray, false);
		}

		return encrypted;
	}

	/**
	 * 将指定的被16进制字符串表示的加密过的字符串解密，解密完再转换成普通字符串
	 * 
	 * @param encrypted    指定的要被解密的字符串(被16进制表示)
	 * @param charsetName  字符编码，一般是 UTF-8
	 * @param key     密钥
	 * 
	 * @return 解密后的字符串
	 * 
	 * @throws UnsupportedEncodingException 不支持的编码类型异常
	 */
	public static String decrypt (String encrypted, String charsetName, String key)
		throws UnsupportedEncodingException
	{
		String decrypted = null;
		
		if (encrypted != null && charsetName != null && key != null)
		{
			byte[] encryptedBytes = HexUtil.fromHex (encrypted);
			byte[] keyBytes = HexUtil.fromHex (key);
			byte[] decryptedBytes = decrypt (encryptedBytes, keyBytes);
			decrypted = new String (decryptedBytes, charsetName);
		}
		
		return decrypted;
	}

	/**
	 * 将指定的被加密字节数组解密
	 * 
	 * @param encryptedBytes	指定的要被解密的字节数组
	 * @param keyBytes			密钥
	 * 
	 * @return 解密后的字节数组，若出错，则返回null
	 */
	private static byte[] decrypt (byte[] encryptedBytes, byte[] keyBytes)
	{
		byte[] decrypted = null;
		
		if (encryptedBytes != null && encryptedBytes.length != 0 && keyBytes != null)
		{
			// No count word is added here because the ciphertext already carries it.
			int[] encryptedIntArray = toIntArray (encryptedBytes, false);
			int[] keyIntArray = toIntArray (keyBytes, false);
			int[] srcIntArray = bteaDecrypt (encryptedIntArray, keyIntArray);
			// The last decrypted word is read as the original byte count; an out-of-range count,
			// as a wrong key can produce, makes this null.
			decrypted = toByteArray (srcIntArray, true);
		}

		return decrypted;
	}

	/**
	 * 用BTEA(XXTEA)算法加密指定的整型数组，在调用这方法后，指定的数组v本身被修改成加密后的内容<br>
	 * delta 取 TEA 常数 0x9e3779b9（黄金分割比的定点表示）
	 * 
	 * @param v		要被加密的数组
	 * @param key	密钥
	 * 
	 * @return v 被加密后的整型数组
	 */	
	private static int[] btea (int[] v, int[] key)
	{
	    int n = v.length - 1;
	    // The mixing step needs a neighbour word, so a single word is returned unchanged.
	    if (n < 1)
	        return v;
	    
	    // Missing key words become zero; key[p & 3 ^ e] only reads indexes 0 to 3, so words past
	    // the fourth are ignored.
	    if (key.length < 4)
	    {
	    	int[] fixedKey = new int[4];
        	System.arraycopy(key, 0, fixedKey, 0, key.length);
	        key = fixedKey;
	    }

	    int z = v[n];
	    int y;
	    int sum = 0;
	    int e;
	    int delta = 0x9e3779b9;
	    // With 3 words this gives 6 + 17 = 23 rounds; more words mean fewer rounds, down to a
	    // minimum of 6.
	    int q = 6 + 52 / (n + 1);
	    while (0 != q--)
	    {
	        sum += delta;
	        e = (sum >>> 2) & 3;
	        int p;
	        for (p = 0; p < n; p++)
	        {
	            y = v[p + 1];
	            // Each word is mixed with its already-updated left neighbour z and its
	            // not-yet-updated right neighbour y, so changes spread around the array.
	            z = v[p] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
	                + (key[p & 3 ^ e] ^ z);
	        }
	        // p == n
	        y = v[0];
	        // The last word wraps around and uses v[0] as its right neighbour.
	        z = v[n] += ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
            	+ (key[p & 3 ^ e] ^ z);
	    }

	    return v;
	}

	/**
	 * 用BTEA(XXTEA)算法解密指定的整型数组，在调用这方法后，指定的数组v本身被修改成解密后的内容
	 * 
	 * @param v		要被解密的数组
	 * @param key	密钥
	 * 
	 * @return v 被解密后的整型数组
	 */
	private static int[] bteaDecrypt (int[] v, int[] key)
	{
	    int n = v.length - 1;
	    if (n < 1)
	        return v;
	    
	    if (key.length < 4)
	    {
	    	int[] fixedKey = new int[4];
        	System.arraycopy(key, 0, fixedKey, 0, key.length);
	        key = fixedKey;
	    }

	    int z;
	    int y = v[0];
	    int e;
	    int delta = 0x9e3779b9;
	    int q = 6 + 52 / (n + 1);
	    // sum starts where encryption ended (q*delta, wrapping in int) and steps back to exactly
	    // zero after q rounds.
	    for (int sum = q * delta; sum != 0; sum -= delta)
	    {
	        e = (sum >>> 2) & 3;
	        int p;
	        // Words are undone from last to first, the reverse of btea's order, so each step sees
	        // its neighbours as they were during encryption.
	        for (p = n; p > 0; p--)
	        {
	            z = v[p - 1];
	            y = v[p] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
	                + (key[p & 3 ^ e] ^ z);
	        }
	        // p == 0
	        z = v[n];
	        y = v[0] -= ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)) ^ (sum ^ y)
            	+ (key[p & 3 ^ e] ^ z);
	    }

	    return v;
	}

	/**
	 * 将一个字节数组转换成一个整型数组.
	 * 
	 * @param src           源字节数组
	 * @param includeLength	是否在整型数组的最后一个元素中包含原始字节数组的长度
	 * 
	 * @return 转换产生的整型数组
	 */
	private static int[] toIntArray(byte[] src, boolean includeLength)
	{
	    // Rounds up to whole words, e.g. 5 bytes need 2 words.
	    int length = (src.length & 3) == 0 ?
	    		(src.length >>> 2) : (src.length >>> 2) + 1;
	    int[] intArray;        
	    
	    if (includeLength)
	    {
	    	intArray = new int[length + 1];
	        intArray[length] = src.length;
	    }
	    else
        {
        	intArray = new int[length];
        }
	    
	    for (int i = 0; i < src.length; i++)
	    {
	        // Byte i goes into word i/4 at bit offset 8*(i%4); the 0xff mask stops sign extension
	        // from setting higher bits.
	        intArray[i >>> 2] |= (0xff & src[i]) << ((i & 3) << 3);
	    }
	    return intArray;
	}

	/**
	 * 将一个整型数组转换成一个字节数组
	 * 
	 * @param src 源整型数组
	 * @param hasLength 在整型数组的最后一个元素中是否包含有原字节数组的长度
	 * 
	 * @return 转换产生的字节数组
	 */
	private static byte[] toByteArray (int[] src, boolean hasLength)
	{
	    int dstLength = src.length << 2;
	    byte[] dst;
	    
	    if (hasLength)
	    {
		    int limit = src[src.length - 1];
		    
		    // Rejects a decrypted count that is not positive or exceeds the available bytes.
		    if (limit > dstLength || limit <= 0)
		    {
		    	return null;
		    }
		    
		    dst = new byte[limit];
		    dstLength = limit;
	    }
	    else
	    {
	    	dst = new byte[dstLength];
	    }

	    for (int i = 0; i < dstLength; i++)
	    {
	    	// Reverses the little-endian packing, taking byte i from bit offset 8*(i%4) of word
	    	// i/4.
	    	dst[i] = (byte)(src[i >>> 2] >>> ((i & 3) << 3));
	    }
	    
	    return dst;
	}
}
