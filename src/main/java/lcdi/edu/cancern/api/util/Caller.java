package lcdi.edu.cancern.api.util;

/**
 * Holds the request cache set at start.
 */
public class Caller {

	/**
	 * Static, so one cache serves the whole process. A later call replaces it.
	 */
	private static RequestCache requestCache;

	public static void setRequestCache(RequestCache cache) {
		requestCache = cache;
	}
}
