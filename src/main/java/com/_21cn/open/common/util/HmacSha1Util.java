/*
 * Computes an HMAC-SHA1 of dataBytes keyed by keyBytes and returns the 20-byte digest as 40
 * uppercase hex characters, as HexBinaryAdapter writes them, unlike HexUtil.toHex. Each call
 * builds its own Mac.
 */
package com._21cn.open.common.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

public final class HmacSha1Util {
	
    public static String hmacSha1Hex(byte[] dataBytes, byte[] keyBytes) throws InvalidKeyException,
            NoSuchAlgorithmException {
    	SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance(signingKey.getAlgorithm());
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(dataBytes);
        return new HexBinaryAdapter().marshal(rawHmac);
    }
}
