/*
 * Checks Mapper's lookups. Button names give key code strings or null. Keyboard character codes
 * give a code that depends on the TV's browser type and software version.
 */
package com.Welderia.TVCommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Key codes for buttons and keyboard characters. */
public class MapperTest {
	private final Mapper mapper = Mapper.getInstance();

	@Test
	public void buttonCodes() {
		assertEquals("1016", mapper.getValueForMessage("BUTTON_VOL_UP"));
		assertNull(mapper.getValueForMessage("BUTTON_NONE"));
	}

	@Test
	public void keyboardValuesFollowBrowserAndSoftware() {
		TV tv = new TV();
		// A bare TV has browser type 0 and software code 0.
		assertEquals("206", mapper.getSupportedKeyboardValue(351, tv));
		assertNull(mapper.getSupportedKeyboardValue(65, tv));
		tv.setBrowserType(1);
		assertEquals("206", mapper.getSupportedKeyboardValue(351, tv));
		assertNull(mapper.getSupportedKeyboardValue(65, tv));
		// 336103 is 336g by TV.getTVSoftwareVersion. With it, letters pass through as their own
		// codes, while some characters map to another code or to null.
		tv.setSoftwareVersionCode(336103);
		assertNull(mapper.getSupportedKeyboardValue(140, tv));
		assertNull(mapper.getSupportedKeyboardValue(173, tv));
		assertEquals("128", mapper.getSupportedKeyboardValue(8364, tv));
		assertEquals("351", mapper.getSupportedKeyboardValue(351, tv));
		assertEquals("65", mapper.getSupportedKeyboardValue(65, tv));
		assertNull(mapper.getSupportedKeyboardValue(1000, tv));
	}
}
