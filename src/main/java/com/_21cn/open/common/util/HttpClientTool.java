package com._21cn.open.common.util;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此工具提供统一发送post 和 get请求的方法
 */
public class HttpClientTool {
	private static Log log = LogFactory.getLog(HttpClientTool.class);
	
	  
    /** 
     * post请求发送 
     * @param url 
     * @param content Map:请求参数 
     * @return
     * @throws HttpException
     * @throws IOException
     * @throws Exception 
     */  
    public static String post(String url,Map content) throws HttpException, IOException, Exception{  
		try {
			/** 发送 */
			return HttpSender.getInstance().post(url, content); 
		} catch (HttpException e) {
			log.error("HttpClientTool.HttpException"+e);
			throw e; 
		} catch (IOException e) {
			log.error("HttpClientTool.IOException"+e);
			throw e;
		} catch (Exception e) {
			log.error("HttpClientTool.Exception"+e);
			throw e;
		}
    }  
    
    /** 
     * get请求发送 
     * @param url 
     * @param content Map:请求参数 
     * @return
     * @throws HttpException
     * @throws IOException
     * @throws Exception 
     */  
    public static String get(String url,Map content) throws HttpException, IOException, Exception{  
		try {
			/** 发送 */
			return HttpSender.getInstance().get(url, content);
		} catch (HttpException e) {
			log.error("HttpClientTool.HttpException"+e);
			throw e; 
		} catch (IOException e) {
			log.error("HttpClientTool.IOException"+e);
			throw e;//HttpException extends IOException
		} catch (Exception e) {
			log.error("HttpClientTool.Exception"+e);
			throw e;
		}
    }  
    
}
