/*
 * The library's one short example, called as a caller calls it.
 * Run on the built classes: java -cp "target/classes:target/lib/*" example/OpenApiExample.java URL SECRET
 */
import com._21cn.open.openapi.common.OauthRequestUtil;
import com._21cn.open.openapi.common.RequestParasUtil;

import java.util.HashMap;
import java.util.Map;

public class OpenApiExample {
	public static void main(String[] args) {
		String url = args[0];
		String secret = args[1];

		Map params = new HashMap();
		params.put("userName", "demo_user");
		params.put("money", "1");
		params.put("returnURL", "http://shop.example/back?order=1&from=demo");
		RequestParasUtil.setParas(params, "demoApp", secret, "1.0", null, "web");
		System.out.println("setParas + getDataFromOpenAPIServer: " + RequestParasUtil.getDataFromOpenAPIServer(url, params));
		System.out.println("paras decrypted: " + RequestParasUtil.parseXXTeaParasData((String) params.get("paras"), secret));

		Map oauth = OauthRequestUtil.initComParam(null, "demoClient", "1.0");
		System.out.println("signPostOpenAPIServer: " + OauthRequestUtil.signPostOpenAPIServer(url, oauth, secret));
		System.out.println("doGetOpenAPIServer: " + OauthRequestUtil.doGetOpenAPIServer(url, oauth));
	}
}
