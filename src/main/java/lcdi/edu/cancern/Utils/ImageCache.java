package lcdi.edu.cancern.Utils;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * Downloaded pictures by address; the garbage collector may drop them when memory runs short.
 */
public class ImageCache extends WeakHashMap<String, Bitmap> {
}
