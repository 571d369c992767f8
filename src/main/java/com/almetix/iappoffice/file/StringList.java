/*
 * Wraps an ArrayList of strings used as key/value entries, where setKeyValue writes a key followed
 * by values, each closed with ';'. Lookups match by substring containment, not equality, so the
 * first entry that contains the key anywhere is the one read or extended.
 */
package com.almetix.iappoffice.file;

import java.util.ArrayList;

public class StringList {
	private ArrayList<String> arrayList = new ArrayList<String>();

	public int count() {
		return arrayList.size();
	}

	public boolean add(String str) {
		return arrayList.add(str);
	}

	public void clear() {
		arrayList.clear();
	}

	public void delete(int i) {
		arrayList.remove(i);
	}

	public String getText(int i) {
		return arrayList.get(i);
	}

	public String getAllText() {
		String s = "";
		int len = arrayList.size();
		if (len == 0) {
			return s;
		}

		for (int i = 0; i < len; i++) {
			s += arrayList.get(i);
		}
		return s;
	}

	public String getKeyValue(String ukeyname) {
		String s = "";
		int len = arrayList.size();
		if (len == 0) {
			return s;
		}

		int keylen = ukeyname.length();
		for (int i = 0; i < len; i++) {
			if (arrayList.get(i).contains(ukeyname)) {
				int pos = arrayList.get(i).indexOf(ukeyname);
				// Returns everything after the first occurrence of the key, e.g. entry "Mark=a;b;"
				// with key "Mark=" gives "a;b;".
				return arrayList.get(i).substring(pos + keylen);
			}
		}
		return s;
	}

	public StringList getMarkNameList(String ukeyname) {
		StringList sl = new StringList();
		int len = arrayList.size();
		if (len == 0) {
			return sl;
		}

		for (int i = 0; i < len; i++) {
			if (arrayList.get(i).contains(ukeyname)) {
				// Only the exact key "MarkName" collects anything; for any other key the list
				// comes back empty.
				if (ukeyname.equals("MarkName")) {
					sl.add(arrayList.get(i));
				}
			}
		}
		return sl;
	}

	/**
	 * 设置键值对，若键存在就后面添加
	 */
	public void setKeyValue(String ukeyname, String value) {
		int len = arrayList.size();
		int index = -1;
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				if (arrayList.get(i).contains(ukeyname)) {
					index = i;
					break;
				}
			}
		}
		if (index == -1) {
			arrayList.add(ukeyname + value + ";");
		} else {
			// Skips a value already present after ';' or '='. With key "K=", adding "x" twice
			// leaves "K=x;", and then adding "y" gives "K=x;y;".
			if (!(arrayList.get(index).contains(";" + value + ";")
					|| arrayList.get(index).contains("=" + value + ";"))) {
				arrayList.set(index, arrayList.get(index) + value + ";");
			}
		}
	}
}
