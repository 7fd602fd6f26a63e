package lcdi.edu.cancern.api.util;

/**
 * The request cache that BSTApplication hands to Caller. No request reads it yet.
 */
public class RequestCache {
}
