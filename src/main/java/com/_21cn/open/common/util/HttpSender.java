package com._21cn.open.common.util;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 基于 commons-httpclient 3.1 发送 post 和 get 请求，参数与返回数据均按 UTF-8 处理
 */
public class HttpSender {
	private static final String CHARSET = "UTF-8";

	private static final HttpSender instance = new HttpSender();

	private final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

	/**
	 * @return 共享的实例
	 */
	public static HttpSender getInstance() {
		return instance;
	}

	/**
	 * 以表单(application/x-www-form-urlencoded)方式 post 请求参数
	 * @param url 请求地址
	 * @param content Map:请求参数
	 * @return 服务器返回的数据
	 */
	public String post(String url, Map content) throws HttpException, IOException {
		PostMethod method = new PostMethod(url);
		method.setRequestBody(toPairs(content));
		return execute(method);
	}

	/**
	 * 以 url 查询串方式 get 请求参数
	 * @param url 请求地址
	 * @param content Map:请求参数
	 * @return 服务器返回的数据
	 */
	public String get(String url, Map content) throws HttpException, IOException {
		GetMethod method = new GetMethod(url);
		method.setQueryString(toPairs(content));
		return execute(method);
	}

	private String execute(HttpMethodBase method) throws HttpException, IOException {
		method.getParams().setContentCharset(CHARSET);
		try {
			httpClient.executeMethod(method);
			return method.getResponseBodyAsString();
		} finally {
			method.releaseConnection();
		}
	}

	private static NameValuePair[] toPairs(Map content) {
		NameValuePair[] pairs = new NameValuePair[content == null ? 0 : content.size()];
		int i = 0;
		if (content != null) {
			for (Iterator iter = content.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				pairs[i++] = new NameValuePair((String) entry.getKey(), (String) entry.getValue());
			}
		}
		return pairs;
	}
}
