package lcdi.edu.cancern.api.util;

/**
 * Tells Chinese search words from others.
 */
public class IsChineseOrEnglish {

	/**
	 * True when the text holds at least one Chinese (Han) character.
	 */
	public static boolean isChinese(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}
}
