package com._21cn.open.openapi.common;

import static org.junit.Assert.*;

import com._21cn.open.common.util.QueryStringParser;
import com._21cn.open.sign.SignatureGenerator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OpenApiServerCallTest {
	private static final String REPLY = "{\"result\":\"成功\"}";

	private HttpServer server;
	private String url;
	private String method;
	private String received;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				method = exchange.getRequestMethod();
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;)
					body.write(b);
				received = "GET".equals(method) ? exchange.getRequestURI().getRawQuery() : body.toString("UTF-8");
				byte[] reply = REPLY.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Map receivedFields() throws Exception {
		Map fields = QueryStringParser.parse(received);
		for (Iterator iter = fields.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			entry.setValue(URLDecoder.decode((String) entry.getValue(), "UTF-8"));
		}
		return fields;
	}

	@Test
	public void signedPostArrivesAsFormFieldsAndReplyComesBack() throws Exception {
		Map params = OauthRequestUtil.initComParam(null, "cid", "v1");
		params.put("userName", "张 三&");
		assertEquals(REPLY, OauthRequestUtil.signPostOpenAPIServer(url, params, "key"));
		assertEquals("POST", method);
		Map fields = receivedFields();
		assertEquals("张 三&", fields.get("userName"));
		String sign = (String) fields.remove("sign");
		assertEquals(SignatureGenerator.generateSignature(fields, "key"), sign);
		assertEquals(5, fields.size());
	}

	@Test
	public void getCarriesParametersInQuery() throws Exception {
		Map params = new HashMap();
		params.put("q", "张 b&c=d");
		assertEquals(REPLY, OauthRequestUtil.doGetOpenAPIServer(url, params));
		assertEquals("GET", method);
		assertEquals(params, receivedFields());
	}

	@Test
	public void closedPortRaisesToCaller() throws Exception {
		ServerSocket socket = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"));
		String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/api";
		socket.close();
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0)
					RequestParasUtil.getDataFromOpenAPIServer(closed, new HashMap());
				else
					OauthRequestUtil.doGetOpenAPIServer(closed, new HashMap());
				fail("no exception");
			} catch (Exception e) {
				assertTrue(e instanceof IOException);
			}
		}
	}
}
