/*
 * Signs a parameter map by sorting its entries by key and HMAC-signing the concatenated values.
 * OauthRequestUtil.sign removes any old sign entry first, so it is not included.
 */
package com._21cn.open.sign;

import com._21cn.open.common.util.HexUtil;
import com._21cn.open.common.util.HmacSha1Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignatureGenerator {
	private static Log log = LogFactory.getLog(SignatureGenerator.class);

	public static String generateSignature(Map parameterMap, String privKey) {
		List<Map.Entry> entryList = new ArrayList<Map.Entry>(parameterMap.entrySet());
		Collections.sort(entryList, new EntryKeyComparator());
		
		// Values only, with no keys or separators: {b=2, a=1} gives "12", and an empty map gives
		// "".
		String requestStr = "";
		for (Map.Entry entry : entryList) {
			requestStr += (String)entry.getValue();
		}

		return generateHmacSignature(requestStr, privKey);
	}

	public static String generateHmacSignature(String plainText, String secretKey) {
		String hmacSignature = null;
		try {
			log.debug("plainText-generateBase64HmacSignature:" + plainText);
			// Any exception gives null, which OauthRequestUtil.sign would then store as the sign.
			hmacSignature = HmacSha1Util.hmacSha1Hex(HexUtil.fromHex(HexUtil.toHex(plainText.getBytes())), HexUtil
					.fromHex(HexUtil.toHex(secretKey.getBytes())));
			log.debug("hmacSigature-generateBase64HmacSignature:" + hmacSignature);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		return hmacSignature;
	}
}
