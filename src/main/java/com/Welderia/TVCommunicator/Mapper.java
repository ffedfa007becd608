/*
 * Translates user input into the numeric codes sent to a TV. getSupportedKeyboardValue turns a
 * typed character code into a value the given TV can accept, and getValueForMessage turns a button
 * or keyboard action name into its command code. The constructor fills all lookup tables once, and
 * afterwards they are only read. getInstance hands out one shared, lazily built instance. Keys and
 * values are decimal strings, so int codes go through Integer.toString before lookup.
 */
package com.Welderia.TVCommunicator;

import java.util.ArrayList;
import java.util.HashMap;

public class Mapper {
	/**
	 * Null until the first getInstance call; the constructor stays public, so other instances can
	 * still be made directly.
	 */
	private static Mapper mapperInstance;
	/**
	 * Used alone when the TV's browser type or software version code is 0. It maps twelve key
	 * codes to codes 199 to 210, for example 231 to 200, and gives null for any other code.
	 */
	private HashMap<String, String> mapOfTurkishChar = new HashMap<String, String>();
	/**
	 * Checked before the plain pass-through path. Six codes map to themselves, which lets those
	 * codes above 255 through, and 8364 maps to 128.
	 */
	private HashMap<String, String> mapOfOtherChar = new HashMap<String, String>();
	/**
	 * Codes in this set produce null on the newer path, alongside the range 129 to 159.
	 */
	private HashMap<String, String> mapOfNotSupportedChar = new HashMap<String, String>();
	/**
	 * Several names share a code: every BUTTON_POWER variant maps to 1012, and BUTTON_NEXT and
	 * BUTTON_TEXT both map to 1255. The digit keys "48" to "57" map to themselves.
	 */
	private HashMap<String, String> mapOfMessage;		

	/**
	 * Public and mutable, in insertion order. BUTTON_EXIT_2 is listed here but has no mapOfMessage
	 * entry, so looking it up yields null.
	 */
	public ArrayList<String> buttonList;

	public Mapper() {

		mapOfTurkishChar.put("199", "199");
		mapOfTurkishChar.put("231", "200");
		mapOfTurkishChar.put("214", "207");
		mapOfTurkishChar.put("246", "208");
		mapOfTurkishChar.put("220", "209");
		mapOfTurkishChar.put("252", "210");
		mapOfTurkishChar.put("286", "201");
		mapOfTurkishChar.put("287", "202");
		mapOfTurkishChar.put("304", "203");
		mapOfTurkishChar.put("305", "204");
		mapOfTurkishChar.put("350", "205");
		mapOfTurkishChar.put("351", "206");

		mapOfNotSupportedChar.put("173", "173");
		mapOfNotSupportedChar.put("177", "177");
		mapOfNotSupportedChar.put("178", "178");
		mapOfNotSupportedChar.put("179", "179");
		mapOfNotSupportedChar.put("184", "184");
		mapOfNotSupportedChar.put("169", "169");
		mapOfNotSupportedChar.put("174", "174");

		mapOfOtherChar.put("286", "286");
		mapOfOtherChar.put("287", "287");
		mapOfOtherChar.put("304", "304");
		mapOfOtherChar.put("305", "305");
		mapOfOtherChar.put("350", "350");
		mapOfOtherChar.put("351", "351");
		mapOfOtherChar.put("8364", "128");

		buttonList = new ArrayList<String>();
		buttonList.add("BUTTON_HOME");
		buttonList.add("BUTTON_POWER");
		buttonList.add("BUTTON_POWER_NAV");
		buttonList.add("BUTTON_POWER_PLAYER");
		buttonList.add("BUTTON_POWER_PVM");
		buttonList.add("BUTTON_POWER_GES_NAV");
		buttonList.add("BUTTON_POWER_GES_PLAYER");
		buttonList.add("BUTTON_POWER_GES_PVM");
		buttonList.add("BUTTON_RECORD");
		buttonList.add("BUTTON_PLAY");
		buttonList.add("BUTTON_PAUSE");
		buttonList.add("BUTTON_STOP");
		buttonList.add("BUTTON_PREVIOUS");
		buttonList.add("BUTTON_REWIND");
		buttonList.add("BUTTON_FORWARD");
		buttonList.add("BUTTON_NEXT");
		buttonList.add("BUTTON_SCREEN");
		buttonList.add("BUTTON_LANG");
		buttonList.add("BUTTON_SUBTITLE");
		buttonList.add("BUTTON_PRESETS");
		buttonList.add("BUTTON_EPG");
		buttonList.add("BUTTON_TEXT");
		buttonList.add("BUTTON_FAV");
		buttonList.add("BUTTON_SLEEP");
		buttonList.add("BUTTON_0");
		buttonList.add("BUTTON_1");
		buttonList.add("BUTTON_2");
		buttonList.add("BUTTON_3");
		buttonList.add("BUTTON_4");
		buttonList.add("BUTTON_5");
		buttonList.add("BUTTON_6");
		buttonList.add("BUTTON_7");
		buttonList.add("BUTTON_8");
		buttonList.add("BUTTON_9");
		buttonList.add("BUTTON_MENU");
		buttonList.add("BUTTON_MUTE");
		buttonList.add("BUTTON_UP");
		buttonList.add("BUTTON_LEFT");
		buttonList.add("BUTTON_OK");
		buttonList.add("BUTTON_RIGHT");
		buttonList.add("BUTTON_DOWN");
		buttonList.add("BUTTON_VOL_UP");
		buttonList.add("BUTTON_VOL_DOWN");
		buttonList.add("BUTTON_VOL_UP_2");
		buttonList.add("BUTTON_VOL_DOWN_2");
		buttonList.add("BUTTON_PROG_UP");
		buttonList.add("BUTTON_PROG_DOWN");
		buttonList.add("BUTTON_BACK");
		buttonList.add("BUTTON_EXIT");
		buttonList.add("BUTTON_RED");
		buttonList.add("BUTTON_GREEN");
		buttonList.add("BUTTON_YELLOW");
		buttonList.add("BUTTON_BLUE");
		buttonList.add("BUTTON_INFO");
		buttonList.add("BUTTON_MMEDIA");
		buttonList.add("BUTTON_SOURCE");
		buttonList.add("BUTTON_SWAP");
		buttonList.add("BUTTON_QMENU");
		buttonList.add("BUTTON_3D");
		buttonList.add("BUTTON_CHAN");
		buttonList.add("BUTTON_EXIT_2");
		
		mapOfMessage = new HashMap<String, String>();
		mapOfMessage.put("BUTTON_HOME", "1046");
		mapOfMessage.put("BUTTON_POWER", "1012");
		mapOfMessage.put("BUTTON_POWER_NAV", "1012");
		mapOfMessage.put("BUTTON_POWER_PLAYER", "1012");
		mapOfMessage.put("BUTTON_POWER_PVM", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_NAV", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_PLAYER", "1012");
		mapOfMessage.put("BUTTON_POWER_GES_PVM", "1012");
		mapOfMessage.put("BUTTON_RECORD", "1051");
		mapOfMessage.put("BUTTON_PLAY", "1025");
		mapOfMessage.put("BUTTON_PAUSE", "1049");
		mapOfMessage.put("BUTTON_STOP", "1024");
		mapOfMessage.put("BUTTON_PREVIOUS", "1034");
		mapOfMessage.put("BUTTON_REWIND", "1027");
		mapOfMessage.put("BUTTON_FORWARD", "1028");
		mapOfMessage.put("BUTTON_NEXT", "1255");
		mapOfMessage.put("BUTTON_SCREEN", "1011");
		mapOfMessage.put("BUTTON_LANG", "1015");
		mapOfMessage.put("BUTTON_SUBTITLE", "1031");
		mapOfMessage.put("BUTTON_PRESETS", "1014");
		mapOfMessage.put("BUTTON_EPG", "1047");
		mapOfMessage.put("BUTTON_TEXT", "1255");
		mapOfMessage.put("BUTTON_FAV", "1040");
		mapOfMessage.put("BUTTON_3D", "1040");
		mapOfMessage.put("BUTTON_SLEEP", "1042");
		mapOfMessage.put("BUTTON_0", "1000");
		mapOfMessage.put("BUTTON_1", "1001");
		mapOfMessage.put("BUTTON_2", "1002");
		mapOfMessage.put("BUTTON_3", "1003");
		mapOfMessage.put("BUTTON_4", "1004");
		mapOfMessage.put("BUTTON_5", "1005");
		mapOfMessage.put("BUTTON_6", "1006");
		mapOfMessage.put("BUTTON_7", "1007");
		mapOfMessage.put("BUTTON_8", "1008");
		mapOfMessage.put("BUTTON_9", "1009");
		mapOfMessage.put("48", "48");
		mapOfMessage.put("49", "49");
		mapOfMessage.put("50", "50");
		mapOfMessage.put("51", "51");
		mapOfMessage.put("52", "52");
		mapOfMessage.put("53", "53");
		mapOfMessage.put("54", "54");
		mapOfMessage.put("55", "55");
		mapOfMessage.put("56", "56");
		mapOfMessage.put("57", "57");		
		mapOfMessage.put("BUTTON_MENU", "1048");
		mapOfMessage.put("BUTTON_MUTE", "1013");
		mapOfMessage.put("BUTTON_UP", "1020");
		mapOfMessage.put("BUTTON_LEFT", "1021");
		mapOfMessage.put("BUTTON_OK", "1053");
		mapOfMessage.put("BUTTON_RIGHT", "1022");
		mapOfMessage.put("BUTTON_DOWN", "1019");
		mapOfMessage.put("BUTTON_VOL_UP", "1016");
		mapOfMessage.put("BUTTON_VOL_DOWN", "1017");
		mapOfMessage.put("BUTTON_VOL_UP_2", "1016");
		mapOfMessage.put("BUTTON_VOL_DOWN_2", "1017");		
		mapOfMessage.put("BUTTON_PROG_UP", "1032");
		mapOfMessage.put("BUTTON_PROG_DOWN", "1033");
		mapOfMessage.put("BUTTON_BACK", "1010");
		mapOfMessage.put("BUTTON_EXIT", "1037");
		mapOfMessage.put("BUTTON_RED", "1055");
		mapOfMessage.put("BUTTON_GREEN", "1054");
		mapOfMessage.put("BUTTON_YELLOW", "1050");
		mapOfMessage.put("BUTTON_BLUE", "1052");
		mapOfMessage.put("BUTTON_INFO", "1018");
		mapOfMessage.put("BUTTON_MMEDIA", "1057");
		mapOfMessage.put("BUTTON_SOURCE", "1056");
		mapOfMessage.put("BUTTON_SWAP", "1034");
		mapOfMessage.put("BUTTON_CHAN", "1045");
		mapOfMessage.put("BUTTON_QMENU", "1043");		
		
		mapOfMessage.put("KEYBOARD_BACKSPACE", "8");
		mapOfMessage.put("KEYBOARD_NEW_LINE", "10");
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static Mapper getInstance() {
		if (mapperInstance == null) {
			mapperInstance = new Mapper();
		}
		return mapperInstance;
	}

	/**
	 * Requires a non-null selectedTV, since it is dereferenced at once. Returns null when the code
	 * has no value to send.
	 */
	public String getSupportedKeyboardValue(int keyCode, TV selectedTV) {
		String replaceValue = null;
		// Logs every incoming code to standard output before any mapping.
		System.out.println("KEYCODE : " + keyCode);
		// Browser type 0 restricts input to the Turkish table, so 231 gives "200" while 65 gives
		// null.
		if (selectedTV.getBrowserType() == 0) {
			replaceValue = mapOfTurkishChar.get(Integer
					.toString(keyCode));
		} else {
			// Software version 0 behaves the same as browser type 0. Otherwise the range check
			// below drops 129 to 159 and the unsupported set, while 128 passes because the lower
			// bound is strict.
			if (selectedTV.getSoftwareVersionCode() == 0) {
				replaceValue = mapOfTurkishChar.get(Integer
						.toString(keyCode));
			} else if (keyCode > 128 && keyCode <= 159
					|| mapOfNotSupportedChar.containsKey(Integer
							.toString(keyCode))) {
				// unsupported characters are mapped to nothing
			} else {
				// A table hit wins over the raw code, so 8364 returns "128" and 286 returns "286"
				// instead of being cut off by the 255 limit.
				if (mapOfOtherChar.containsKey(Integer.toString(keyCode))) {
					replaceValue = mapOfOtherChar.get(Integer
							.toString(keyCode));
				} else {
					// Any other code up to 255 goes out as its own decimal string, so 65 gives
					// "65". Larger unmapped codes, such as 1000, give null.
					if (keyCode <= 255) {
						replaceValue = Integer.toString(keyCode);
					}
				}
			}
		}
		return replaceValue;
	}
	
	/**
	 * A direct lookup with no fallback: an unknown name or null yields null, and
	 * KEYBOARD_BACKSPACE gives "8".
	 */
	public String getValueForMessage(String keyEvent){
		return mapOfMessage.get(keyEvent);
	}
	
}
