/*
 * Recomputes the HMAC sign of an incoming servlet request from its appId, clientType, format,
 * version and paras parameters, in the order the setParas methods sign them, so the result can be
 * compared with the request's sign.
 */
package com._21cn.open.openapi.common;

import com._21cn.open.sign.SignatureGenerator;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestSignatureHelper {

	private static Log log = LogFactory.getLog(RequestSignatureHelper.class);

	public static String generateHmacSignature(String plainText, String secretKey) {
		// Null is returned when signing throws.
		String hmacSignature = null;
		try {

			hmacSignature = SignatureGenerator.generateHmacSignature(plainText, secretKey);

		} catch(Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		return hmacSignature;
	}
	
	public static String generateRequestSignature(HttpServletRequest request,String privKey){
		// An empty string is returned if an exception escapes; a missing parameter is joined in as
		// "null".
		String rspSignature = "";
		try{
			String appId = request.getParameter("appId");
			String clientType = request.getParameter("clientType");
			String format = request.getParameter("format");
			String version = request.getParameter("version");
			String paras = request.getParameter("paras");
			
			String plainText = appId+clientType+format+version+paras;
			rspSignature = SignatureGenerator.generateHmacSignature(plainText, privKey);

		}catch(Exception e){
			e.printStackTrace();
			log.error(e);
		}
		return rspSignature;
	}

	public static void main(String[] args) {
	}

}
