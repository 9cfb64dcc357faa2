/*
 * Orders map entries by key using String.compareTo; a non-String or null key throws.
 */
package com._21cn.open.sign;

import java.util.Comparator;
import java.util.Map;

final class EntryKeyComparator implements Comparator<Map.Entry> {
	/**
	 * <p>
	 * Sort by key
	 * </p>
	 */
	public final int compare(final Map.Entry entry1, final Map.Entry entry2) {
		return ((String) entry1.getKey()).compareTo((String) entry2.getKey());
	}
}
