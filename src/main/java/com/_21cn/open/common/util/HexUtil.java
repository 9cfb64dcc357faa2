/*
 * Converts between byte arrays and lowercase hexadecimal text. toHex writes two characters per
 * byte from a lookup table, high nibble first. fromHex reverses this, accepts both letter cases,
 * and on any malformed input logs an error and returns null. The class also holds compiled
 * case-insensitive patterns for script blocks, style blocks, tags and named character entities.
 */
package com._21cn.open.common.util;

import java.util.Random;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 16进制工具类
 */
public class HexUtil {
	
	/**
	 * 随机数生成器
	 * */
	private static Random random = new Random();
	
	/**
	 * Used by fromHex to record rejected input before it returns null.
	 */
	private static Logger logger = Logger.getLogger(HexUtil.class);
	
  /**
   * 用于建立十六进制字符的输出的小写字符数组
   */
	private static final char[] hexDigits = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	  /**
   * 正则表达式相关
   */
	private static final Pattern scriptPattern = Pattern.compile("<script[^>]*?>[\\s\\S]*?<\\/script>", Pattern.CASE_INSENSITIVE);
	private static final Pattern stylePattern = Pattern.compile("<style[^>]*?>[\\s\\S]*?<\\/style>", Pattern.CASE_INSENSITIVE);
	private static final Pattern htmlPattern = Pattern.compile("<[^>]+>", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches named entities such as "&amp;" but not numeric ones such as "&#38;", since [a-z]+
	 * accepts letters only.
	 */
	private static final Pattern specialCharPattern = Pattern.compile("&[a-z]+;", Pattern.CASE_INSENSITIVE);

	/**
	 * 把输入字符串转换成16进制的字符串表示
	 * 
	 * @param input
	 *            要转换的输入字节数组
	 * 
	 * @return 转换后的字符串
	 */
	public static String toHex(byte[] input) {
		// Two characters per byte: a 3-byte input gives 6 characters, and an empty array gives an
		// empty string.
		char[] chars = new char[input.length << 1];
		
		for (int i = 0, j = 0; i < input.length; i++) {
			// Masking with 0xFF maps the signed byte into 0..255 before shifting, so byte -1
			// becomes 255 and indexes 'f'; without the mask the index would be negative.
			chars[j++] = hexDigits[(input[i] & 0xFF) >> 4];
			// The remainder by 16 picks the low nibble, e.g. 0x3C gives 12, which is 'c'.
			chars[j++] = hexDigits[(input[i] & 0xFF) % 16];
		}

		return new String(chars);
	}
	
/**
	 * 将16进制的字符串表示转换成字节数组，注意，输入字符串的长度必须为偶数。
	 * 
	 * @param input 16进制表示的字符串
	 * 
	 * @return 字节数组
	 */
	public static byte[] fromHex(String input) {
		// Inner whitespace passes this check but fails the per-digit checks below.
		if (input == null || input.trim().length() == 0 || input.length() % 2 > 0) {
			logger.error("hex2Bytes: invalid HEX string:" + input);
			return null;
		}
		
		// i counts output bytes while j advances two characters per byte.
		int len = input.length() / 2;
		byte[] bytes = new byte[len];
		int j = 0;
		for (int i = 0; i < len; i++) {
			char digit = input.charAt(j++);
			if (digit >= '0' && digit <= '9') {
				// The first character of each pair fills the upper four bits, e.g. 'a' gives 10<<4
				// = 160, stored as byte -96.
				bytes[i] = (byte) ((digit - '0') << 4);
			} else if (digit >= 'a' && digit <= 'f') {
				bytes[i] = (byte) (((digit - 'a') + 10) << 4);
			} else if (digit >= 'A' && digit <= 'F') {
				bytes[i] = (byte) (((digit - 'A') + 10) << 4);
			} else {
				logger.error("hex2Bytes: invalid HEX string:" + input);
				return null;
			}
			
			digit = input.charAt(j++);
			if (digit >= '0' && digit <= '9') {
				// The low bits are still zero, so adding acts like OR: "a5" gives -96+5 = -91,
				// which is 0xA5.
				bytes[i] += (byte) (digit - '0');
			} else if (digit >= 'a' && digit <= 'f') {
				bytes[i] += (byte) ((digit - 'a') + 10);
			} else if (digit >= 'A' && digit <= 'F') {
				bytes[i] += (byte) ((digit - 'A') + 10);
			} else {
				logger.error("hex2Bytes: invalid HEX string:" + input);
				 return null;
			}
		}
		return bytes;
	}
}
