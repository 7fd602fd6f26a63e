package lcdi.edu.cancern.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The Class DefaultTools.
 */
public class DefaultTools {
	
	/**
	 * Checks if is access network.
	 *
	 * @param _context
	 *            the _context
	 * @return true, if is access network
	 */
	public static boolean isAccessNetwork(Context _context) {

		// The active network is checked first; the mobile network is asked only when there is no
		// usable active one.
		boolean bExistNetwork = isAccessNetwork_hard(_context);
		if (!bExistNetwork) {                                         
			bExistNetwork = isMobileConnected(_context);
		}

		return bExistNetwork;
	}

	/**
	 * Checks if is access network_hard.
	 *
	 * @param _context
	 *            the _context
	 * @return true, if is access network_hard
	 */
	public static boolean isAccessNetwork_hard(Context _context) {
		// This method does not check the context or the manager for null, unlike
		// isMobileConnected.
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// This is null when no network is active, which is treated as having no access.
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		if (info != null && info.isAvailable() && info.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}

	/**
	 * Checks if is mobile connected.
	 */
	public static boolean isMobileConnected(Context mContext) {
		boolean retVal = false;
		// With a null context, a missing manager or no mobile network info, the result is false.
		if (null != mContext) {

			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (null != mConnectivityManager) {
				NetworkInfo mMobileNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (null != mMobileNetworkInfo
						&& mMobileNetworkInfo.isAvailable()) {
					retVal = mMobileNetworkInfo.isConnectedOrConnecting();
				}
			}
		}
		return retVal;
	}
}
