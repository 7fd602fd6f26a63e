package lcdi.edu.cancern.api.impl;

/**
 * One lyric line: when it begins and how long it lasts, in milliseconds, and its text.
 */
public class LRCbean {
	private int beginTime;
	/**
	 * A length, not an end time: the line ends at beginTime plus lineTime.
	 */
	private int lineTime;
	private String lrcBody;

	public int getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public int getLineTime() {
		return lineTime;
	}

	public void setLineTime(int lineTime) {
		this.lineTime = lineTime;
	}

	public String getLrcBody() {
		return lrcBody;
	}

	public void setLrcBody(String lrcBody) {
		this.lrcBody = lrcBody;
	}
}
