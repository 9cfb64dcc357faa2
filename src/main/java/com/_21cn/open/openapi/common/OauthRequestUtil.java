package com._21cn.open.openapi.common;

import com._21cn.open.common.util.HttpClientTool;
import com._21cn.open.sign.SignatureGenerator;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Description: 帐号鉴权请求工具类</p>
 *
 */
public class OauthRequestUtil {
	private static Log log = LogFactory.getLog(OauthRequestUtil.class);

	/**
	 * 初始化参数
	 * @param params 参数数据
	 * @param clientId 客户端id
	 * @param version 版本号
	 * @return Map类型的参数
	 */
	@SuppressWarnings("unchecked")
	public static Map initComParam(Map params,String clientId,String version) {
		try {
			if(params == null) {
				params = new HashMap();
				params.put("clientId",clientId);
				params.put("timeStamp",getTimeStamp());
				params.put("clientIp", InetAddress.getLocalHost().getHostAddress());
				params.put("version",version);
			}else{
				if(!params.containsKey("clientId"))
					params.put("clientId",clientId);
				if(!params.containsKey("timeStamp"))
					params.put("timeStamp",getTimeStamp());
				if(!params.containsKey("clientIp"))
					params.put("clientIp",InetAddress.getLocalHost().getHostAddress());
				if(!params.containsKey("version"))
					params.put("version",version);
			}
			return params;
		}catch(Exception e) {
			log.error(e);
			return null;
		}
	}

	/**
	 * oauth api鉴权
	 * 鉴权不需要加密
	 * @param requestData Map类型的请求参数
	 * @param signKey 加签秘钥
	 * @return map 加上sign值
	 * @throws Exception 参数为空时
	 */
	@SuppressWarnings("unchecked")
	public static Map sign(Map requestData, String signKey){
		try {
			if(requestData != null && !requestData.isEmpty()) {
				if(requestData.containsKey("sign"))
					requestData.remove("sign");

				String sign = SignatureGenerator.generateSignature(requestData,signKey);
				requestData.put("sign",sign);
				return requestData;
			}else{
				log.error("signVerComParam param is null ! " );
				throw new Exception("signVerComParam param requestData is null !");
			}
		}catch(Exception e) {
			throw sneakyThrow(e);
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
	 * 加签后以post方式请求
	 * @param url 请求地址 
	 * @param paramsData Map请求参数
	 * @param signKey 加签秘钥
	 * @return 服务器返回的数据
	 */
	@SuppressWarnings("unchecked")
	public static String signPostOpenAPIServer(String url, Map paramsData, String signKey) {
		try {			
			sign(paramsData,signKey);
			return doPostOpenAPIServer(url,paramsData);
		}catch(Exception e) {
			log.error("getDataFromInnerServer-exception:"+e);
			throw e;
		}
	}

	/**
	 * post请求
	 * @param url 请求地址
	 * @param paramsData Map请求参数
	 * @return 服务器返回的数据
	 */
	@SuppressWarnings("unchecked")
	public static String doPostOpenAPIServer(String url, Map paramsData) {
		try {
			return HttpClientTool.post(url,paramsData);
		}catch(Exception e) {
			log.error("getDataFromInnerServer-exception:"+e);
			throw sneakyThrow(e);
		}
	}

	/**
	 * get请求
	 * @param url 请求地址
	 * @param paramsData Map请求参数
	 * @return 服务器返回的数据
	 */
	@SuppressWarnings("unchecked")
	public static String doGetOpenAPIServer(String url, Map paramsData) {
		try {
			return HttpClientTool.get(url,paramsData);
		}catch(Exception e) {
			log.error("getDataFromInnerServer-exception:"+e);
			throw sneakyThrow(e);
		}
	}

	/**
	 * 不声明受检异常而重新抛出异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
