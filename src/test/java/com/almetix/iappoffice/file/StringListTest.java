/*
 * Tests of StringList's key-value lines, where each line is a key followed by values that each end
 * with a semicolon.
 */
package com.almetix.iappoffice.file;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringListTest {

	@Test
	public void setKeyValueAppendsNewValuesOnceToTheExistingKey() {
		StringList list = new StringList();
		list.setKeyValue("K=", "a");
		list.setKeyValue("K=", "b");
		list.setKeyValue("K=", "a");
		list.setKeyValue("K=", "b");
		list.setKeyValue("L=", "c");

		assertEquals(2, list.count());
		// A repeated value is not appended again, and a new key gets a line of its own.
		assertEquals("K=a;b;", list.getText(0));
		assertEquals("L=c;", list.getText(1));
	}

	@Test
	public void getKeyValueGivesTheTextAfterTheKey() {
		StringList list = new StringList();
		list.add("A=x;y;");

		assertEquals("x;y;", list.getKeyValue("A="));
		assertEquals("", list.getKeyValue("B="));
	}

	@Test
	public void getMarkNameListCollectsOnlyForMarkName() {
		StringList list = new StringList();
		list.add("MarkName=one;");
		list.add("Other=two;");
		list.add("MarkName=three;");

		StringList marks = list.getMarkNameList("MarkName");
		assertEquals("MarkName=one;MarkName=three;", marks.getAllText());
		// Lines keyed Other are not collected, and getAllText joins lines with no separator.
		assertEquals(0, list.getMarkNameList("Other").count());
	}
}
