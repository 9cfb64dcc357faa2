/*
 * Builds and reads the encrypted "paras" request format. setParas flattens a map into a key=value&
 * string, encrypts it with XxteaCipher, then replaces the map's contents with envelope fields and
 * an HMAC sign. The parseXXTeaParasData overloads decrypt and parse in the reverse direction, and
 * both directions derive the cipher key from the secret key string in the same way.
 */
package com._21cn.open.openapi.common;

import com._21cn.open.common.util.HexUtil;
import com._21cn.open.common.util.HttpClientTool;
import com._21cn.open.common.util.QueryStringParser;
import com._21cn.open.common.util.XxteaCipher;
import com._21cn.open.sign.SignatureGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReqeustParasParseHelper {

	private static Log log = LogFactory.getLog(ReqeustParasParseHelper.class);

	public static Map parseXXTeaParasData(String encryptData,String secretKey) {
		try {
			log.info("xxteaPlainText-parseXXTeaParasData:"+encryptData);
			// The cipher key is the hex text of secretKey's bytes in the platform default charset,
			// the same derivation generateXXTeaParasData uses.
			String decrypted = XxteaCipher.decrypt(encryptData,"UTF-8", HexUtil.toHex(secretKey.getBytes()));
			log.info("xxteaCipher-parseXXTeaParasData:"+decrypted);
			return QueryStringParser.parse(decrypted);
		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			// Any decryption or parse failure is replaced by one generic exception, so the cause
			// reaches only the log.
			throw sneakyThrow(new Exception("XXTea-decypt-error"));
		}
	}

	/**
	 * Copies decrypted entries into targetParams, overwriting keys already there; returnURL is
	 * URL-decoded to undo the encoding setParas applies.
	 */
	public static void parseXXTeaParasData(String encryptData,String secretKey,Map targetParams) 
	throws UnsupportedEncodingException {
		Map paramsData =  parseXXTeaParasData(encryptData,secretKey);
		Set set = paramsData.keySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if("returnURL".equals(key)) {
				targetParams.put(key,URLDecoder.decode((String)paramsData.get(key),"utf-8"));
				continue;
			}
			targetParams.put(key,paramsData.get(key));
		}
	}

	public static String generateXXTeaParasData(String params,String secretKey) {
		String xxteaCipher  = null;
		try {
			xxteaCipher = XxteaCipher.encrypt(params,"UTF-8",HexUtil.toHex(secretKey.getBytes()));

		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		return xxteaCipher;
	}

	public static String getDataFromOpenAPIServer(String url,Map paramsData) {
		try {
			return HttpClientTool.post(url,paramsData);
		}catch(Exception e) {
			log.error("getDataFromInnerServer-exception:"+e);
			throw sneakyThrow(e);
		}
	}

	public static String setParas(Map paramsData,String appId,String secretKey,String version,String format,
			String clientType) throws UnsupportedEncodingException {
		StringBuffer buffer = new StringBuffer();
		Set set = paramsData.entrySet();
		for (Iterator iter = set.iterator(); iter.hasNext();) {

			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();

			if("returnURL".equals(key))
				buffer.append(key + "=" + URLEncoder.encode((String)entry.getValue(),"utf-8") + "&");
			else
				buffer.append(key + "=" + (String)entry.getValue() + "&");
		}

		// Clears the caller's map, so afterwards it holds only the envelope fields below.
		paramsData.clear();
		String xxteaCipher = generateXXTeaParasData(buffer.toString(),secretKey);
		paramsData.put("appId",appId);
		paramsData.put("version",version);
		paramsData.put("clientType",clientType);
		paramsData.put("format",format);
		paramsData.put("paras",xxteaCipher);

		// The signed text runs appId, clientType, format, version, cipher, which differs from the
		// put order; RequestSignatureHelper rebuilds this exact order to check a request.
		String sign = SignatureGenerator.generateHmacSignature(appId+clientType+format+version+xxteaCipher,secretKey);
		paramsData.put("sign",sign);

		return "?appId="+appId+"&version="+version+"&clientType="+clientType+"&format="+format+"&paras="+xxteaCipher+"&sign="+sign;
	}

	public static void main(String[] args) {
		String para = "channelId=2&money=1&spBillno=1&userName=demo_user&productName=productName&notifyUrl=http://www.baidu.com";
		String xxtea = ReqeustParasParseHelper.generateXXTeaParasData(para, "YOUR_SECRET_KEY");
		System.out.println(xxtea);
	}

	/**
	 * 不声明受检异常而重新抛出异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception leave without a throws clause; the
		// RuntimeException return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
