/*
 * Splits a query string on '&' into a map from trimmed names to trimmed values, without
 * URL-decoding. Pairs with a blank name or value are dropped, and a repeated name keeps its last
 * value.
 */
package com._21cn.open.common.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class QueryStringParser {
	private static Map invalidResults = new HashMap();
	
	public static Map parse(String queryString) {
		Map results = new HashMap();
		
		if ( StringUtils.isNotBlank(queryString) ) {
			String[] parameters = queryString.trim().split("&");
			for (String parameter : parameters) {
				if ( StringUtils.isNotBlank( parameter ) ) {
					parameter = parameter.trim();
					int pos = parameter.indexOf("=");
					// pos > 0 skips pieces with no '=' and pieces such as "=x"; "a=b=c" gives name
					// a and value "b=c".
					if ( pos > 0 ) {
						String name = parameter.substring(0, pos);
						String value = parameter.substring(pos + 1);
						if ( StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value) ) {
							results.put(name.trim(), value.trim());
						}
					}
				}
			}
		}
		
		return results;
	}
}
