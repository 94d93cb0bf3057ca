/*
 * Checks how CommonJSONParser turns JSON text into plain collections: objects become maps, arrays
 * become lists, and numbers and booleans become strings, while text it cannot parse gives an empty
 * map.
 */
package com.galdeto.directorclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonJSONParserTest {

	@Test
	public void objectsBecomeMapsArraysListsAndScalarsStrings() {
		Map<String, Object> map = new CommonJSONParser()
				.parse("{\"Result\":1,\"List\":{\"item00\":{\"depname\":\"大一班\",\"ok\":true}},\"info\":[{\"weekday\":\"1\"},2]}");
		// The number 1 comes back as the string "1", so Result is compared as text.
		assertEquals("1", map.get("Result"));
		Map<String, Map<String, String>> list = (Map<String, Map<String, String>>) map.get("List");
		assertEquals("大一班", list.get("item00").get("depname"));
		assertEquals("true", list.get("item00").get("ok"));
		List<Object> info = (List<Object>) map.get("info");
		assertEquals("1", ((Map<String, Object>) info.get(0)).get("weekday"));
		// Array elements keep their positions, and the bare number 2 becomes the string "2".
		assertEquals("2", info.get(1));
		// rows are changed in place by the screens
		list.get("item00").put("rednum", "0");
	}

	@Test
	public void unparsableTextGivesAnEmptyMap() {
		// Non-JSON text yields an empty map rather than an exception.
		assertTrue(new CommonJSONParser().parse("<html>").isEmpty());
	}
}
