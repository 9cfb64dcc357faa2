/*
 * Turns a plain parameter map into the signed envelope the open platform expects, and decrypts its
 * replies. setParas checks the required fields and encrypts the flattened parameters through
 * generateXXTeaParasData. It then clears the caller's map and refills it with appId, version,
 * clientType, format, paras and sign, and posting is delegated to ReqeustParasParseHelper.
 */
package com._21cn.open.openapi.common;

import com._21cn.open.common.util.HexUtil;
import com._21cn.open.common.util.HmacSha1Util;
import com._21cn.open.common.util.QueryStringParser;
import com._21cn.open.common.util.XxteaCipher;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 请求外部api接口工具类</p>
 *
 */
public class RequestParasUtil {

	private static Log log = LogFactory.getLog(RequestParasUtil.class);

	/**
	 * 将请求的参数加密
	 * @param paramsData Map类型参数
	 * @param secretKey 对称密钥
	 * @return cipher 密文字符串
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static String generateXXTeaParasData(Map paramsData,String secretKey) {
		String xxteaCipher  = null;
		try {
			StringBuffer buffer = new StringBuffer();
			// A null or empty map returns null without encrypting.
			if(paramsData != null && paramsData.size() > 0) {
				Set set = paramsData.entrySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {

					Map.Entry entry = (Map.Entry) iter.next();
					String key = (String)entry.getKey();
					String value;

					// Only returnURL is URL-encoded; other values go in raw, and each must be a
					// String.
					if("returnURL".equals(key))
						value = URLEncoder.encode((String)entry.getValue(),"utf-8");
					else
						value = (String)entry.getValue();

					buffer.append(key).append("=").append(value).append("&");
				}
				// A timeStamp is appended when the caller gave none, with no trailing ampersand:
				// {a=1} becomes "a=1&timeStamp=<millis>", while a map that already has timeStamp
				// yields every entry followed by "&".
				if(!paramsData.containsKey("timeStamp"))
					buffer.append("timeStamp=").append(getTimeStamp());
			}else{
				return xxteaCipher;
			}
			// An exception here or in the loop above is logged, and null is returned.
			xxteaCipher = XxteaCipher.encrypt(buffer.toString(),"UTF-8",HexUtil.toHex(secretKey.getBytes()));

		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		return xxteaCipher;
	}

	/**
	 * 将返回参数解密
	 * @param encryptData 密文
	 * @param secretKey 对称密钥
	 * @return paramsData Map类型参数集合
	 * 
	 */
	public static Map parseXXTeaParasData(String encryptData,String secretKey) {
		try {
			log.info("xxteaPlainText-parseXXTeaParasData:"+encryptData);
			String decrypted = XxteaCipher.decrypt(encryptData,"UTF-8", HexUtil.toHex(secretKey.getBytes()));
			log.info("xxteaCipher-parseXXTeaParasData:"+decrypted);
			return QueryStringParser.parse(decrypted);
		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
			throw sneakyThrow(new Exception("XXTea-decypt-error"));
		}
	}

	/**
	 * 获取时间戳
	 * @return timeStamp 时间戳
	 */
	public static String getTimeStamp(){		
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * 鉴权签名
	 * @param plainText 明文
	 * @param secretKey 密钥
	 * @return 鉴权签名
	 */
	public static String generateHmacSignature(String plainText, String secretKey) {
		String hmacSignature = null;
		try {
			log.info("plainText-generateBase64HmacSignature:"+plainText);
			// The bytes of both strings, in the platform default charset, pass through HexUtil to
			// HmacSha1Util; any exception gives null.
			hmacSignature = HmacSha1Util.hmacSha1Hex(HexUtil.fromHex(HexUtil.toHex(plainText.getBytes())),
					HexUtil.fromHex(HexUtil.toHex(secretKey.getBytes())));
			log.info("hmacSigature-generateBase64HmacSignature:"+hmacSignature);
		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		return hmacSignature;
	}

	/**
	 * 
	 * 设置请求参数
	 * @param params 待加密的请求参数
	 * @param appId 应用的appId,不能为空
	 * @param secretKey 商户、应用的秘钥
	 * @param version 协议版本号,不能为空
	 * @param format 数据传输格式，默认为json
	 * @param clientType  接入渠道,不能为空
	 */
	@SuppressWarnings("unchecked")
	public static void setParas(Map params,String appId,String secretKey,String version,String format,String clientType) {
		// A null map or a missing appId, version or clientType logs and returns, leaving params
		// unchanged.
		if(params == null){
			log.error("参数错误");
			return;
		}
		
		if ((appId == null) || (version == null) || (clientType == null)) {
			log.error("appId or version or clientType can not null");
			return;
		}
		
		String formatValue = format;
		if (formatValue == null) {
			formatValue = "json";
		}
		
		// Must run before clear, since it reads the caller's entries.
		String paras = generateXXTeaParasData(params,secretKey);
		params.clear();
		params.put("appId",appId);
		params.put("version",version);
		params.put("clientType",clientType);
		params.put("format",formatValue);
		params.put("paras",paras);
		// Uses the same field order as ReqeustParasParseHelper.setParas and
		// RequestSignatureHelper, so the receiver can recompute it; a null paras is concatenated
		// as "null".
		String sign = generateHmacSignature(appId+clientType+formatValue+version+paras,secretKey);
		params.put("sign",sign);

	}

	/**
	 * 请求到开放平台服务器
	 * @param url 服务器地址 
	 * @param paramsData Map请求参数
	 * @return 服务器返回的数据
	 */
	public static String getDataFromOpenAPIServer(String url,Map paramsData) {
		// Posts through HttpClientTool; failures come back as unchecked rethrows from the helper.
		return ReqeustParasParseHelper.getDataFromOpenAPIServer(url, paramsData);
	}

	/**
	 * 不声明受检异常而重新抛出异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Rethrows a checked exception unchecked, as in the helper class.
		throw (T) thrown;
	}
}
