package com.evnevo.Tools.XML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;

public class QuickReaderJDOMTest {
	@Test
	public void readsItemsAlongAPath() throws Exception {
		QuickReaderJDOM reader = new QuickReaderJDOM("<root><status>1</status><movies>"
				+ "<movie id=\"7\"><name>Alpha</name></movie><movie id=\"9\"><name>Beta</name></movie>"
				+ "</movies></root>");
		assertEquals("1", reader.getTagText("status"));
		ArrayList<_AbstractSubData> items = reader.getItems("movies", "movie");
		assertEquals(2, items.size());
		assertEquals("9", items.get(1).getAttribute("id"));
		assertEquals("Beta", items.get(1).getTagText("name"));
		assertNull(reader.getItems("nothing", "movie"));
	}
}
