package com._21cn.open.openapi.common;

import static org.junit.Assert.*;

import com._21cn.open.common.util.HexUtil;
import com._21cn.open.common.util.QueryStringParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ParasAndSignTest {
	private static final String HMAC_ABC_KEY = "4FD0B215276EF12F2B3E4C8ECAC2811498B656FC";
	private static final String RETURN_URL = "http://shop.example/back?a=1&b=x=y";

	@Test
	public void initComParamFillsOnlyMissingFields() {
		Map made = OauthRequestUtil.initComParam(null, "cid", "v1");
		assertEquals("cid", made.get("clientId"));
		assertEquals("v1", made.get("version"));
		assertNotNull(made.get("timeStamp"));
		assertNotNull(made.get("clientIp"));

		Map given = new HashMap();
		given.put("clientId", "mine");
		assertSame(given, OauthRequestUtil.initComParam(given, "cid", "v1"));
		assertEquals("mine", given.get("clientId"));
		assertEquals(4, given.size());
	}

	@Test
	public void signIsHmacOfValuesInKeyOrderAndDropsOldSign() {
		Map params = new LinkedHashMap();
		params.put("sign", "old");
		params.put("b", "c");
		params.put("a", "ab");
		OauthRequestUtil.sign(params, "key");
		assertEquals(HMAC_ABC_KEY, params.get("sign"));
		assertEquals(HMAC_ABC_KEY, RequestSignatureHelper.generateHmacSignature("abc", "key"));
		assertEquals(HMAC_ABC_KEY, RequestParasUtil.generateHmacSignature("abc", "key"));
	}

	@Test
	public void signOfEmptyOrNullMapThrows() {
		for (Map params : new Map[] { new HashMap(), null }) {
			try {
				OauthRequestUtil.sign(params, "key");
				fail("no exception");
			} catch (Exception e) {
				assertTrue(e.getMessage().contains("is null"));
			}
		}
	}

	@Test
	public void setParasEncryptsSignsAndRoundTrips() throws Exception {
		Map params = new HashMap();
		params.put("returnURL", RETURN_URL);
		params.put("money", "1");
		RequestParasUtil.setParas(params, "app", "sk", "1.0", null, "web");
		assertEquals(6, params.size());
		assertEquals("json", params.get("format"));
		String paras = (String) params.get("paras");
		assertEquals(RequestParasUtil.generateHmacSignature("appwebjson1.0" + paras, "sk"), params.get("sign"));

		Map back = new HashMap();
		ReqeustParasParseHelper.parseXXTeaParasData(paras, "sk", back);
		assertEquals(RETURN_URL, back.get("returnURL"));
		assertEquals("1", back.get("money"));
		assertNotNull(back.get("timeStamp"));
		assertEquals(3, back.size());
	}

	@Test
	public void setParasWithoutAppIdLeavesMapAlone() {
		Map params = new HashMap();
		params.put("money", "1");
		RequestParasUtil.setParas(params, null, "sk", "1.0", "json", "web");
		assertEquals(1, params.size());
		assertEquals("1", params.get("money"));
	}

	@Test
	public void helperSetParasReturnsQueryString() throws Exception {
		Map params = new LinkedHashMap();
		params.put("returnURL", RETURN_URL);
		String url = ReqeustParasParseHelper.setParas(params, "app", "sk", "1.0", "xml", "web");
		String paras = (String) params.get("paras");
		assertEquals("?appId=app&version=1.0&clientType=web&format=xml&paras=" + paras + "&sign=" + params.get("sign"), url);
		assertEquals(RequestParasUtil.generateHmacSignature("appwebxml1.0" + paras, "sk"), params.get("sign"));
		Map back = RequestParasUtil.parseXXTeaParasData(paras, "sk");
		assertEquals("http%3A%2F%2Fshop.example%2Fback%3Fa%3D1%26b%3Dx%3Dy", back.get("returnURL"));

		String cipher = ReqeustParasParseHelper.generateXXTeaParasData("a=1&b=2", "sk");
		assertEquals("2", ReqeustParasParseHelper.parseXXTeaParasData(cipher, "sk").get("b"));
	}

	@Test
	public void undecryptableCipherThrows() {
		for (int i = 0; i < 2; i++) {
			try {
				if (i == 0)
					RequestParasUtil.parseXXTeaParasData("not hex!", "sk");
				else
					ReqeustParasParseHelper.parseXXTeaParasData("abc", "sk");
				fail("no exception");
			} catch (Exception e) {
				assertEquals("XXTea-decypt-error", e.getMessage());
			}
		}
	}

	@Test
	public void requestSignatureMatchesSetParasSign() {
		final Map params = new HashMap();
		params.put("money", "1");
		RequestParasUtil.setParas(params, "app", "sk", "1.0", null, "web");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return "getParameter".equals(method.getName()) ? params.get(args[0]) : null;
					}
				});
		assertEquals(params.get("sign"), RequestSignatureHelper.generateRequestSignature(request, "sk"));
		assertFalse(params.get("sign").equals(RequestSignatureHelper.generateRequestSignature(request, "other")));
	}

	@Test
	public void demoPrintsCipherOfItsSample() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ReqeustParasParseHelper.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		Map sample = ReqeustParasParseHelper.parseXXTeaParasData(printed.toString().trim(), "YOUR_SECRET_KEY");
		assertEquals("demo_user", sample.get("userName"));
		assertEquals("http://www.baidu.com", sample.get("notifyUrl"));
		assertEquals(6, sample.size());
	}

	@Test
	public void hexAndQueryStringRules() {
		assertEquals("00ff7f80", HexUtil.toHex(HexUtil.fromHex("00FF7f80")));
		assertNull(HexUtil.fromHex("abc"));
		assertNull(HexUtil.fromHex("g0"));
		assertNull(HexUtil.fromHex("0g"));
		assertNull(HexUtil.fromHex(""));

		Map parsed = QueryStringParser.parse("a=1& =2&b=&=c&d=x=y&e");
		assertEquals(2, parsed.size());
		assertEquals("1", parsed.get("a"));
		assertEquals("x=y", parsed.get("d"));
	}
}
