package lcdi.edu.cancern.api.util;

/**
 * Tells Chinese search words from others.
 */
public class IsChineseOrEnglish {

	/**
	 * True when the text holds at least one Chinese character (CJK Unified Ideographs).
	 */
	public static boolean isChinese(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only the basic block U+4E00 to U+9FFF counts. Extension-block characters and Chinese
			// punctuation do not.
			if (c >= '\u4e00' && c <= '\u9fff') {
				return true;
			}
		}
		return false;
	}
}
