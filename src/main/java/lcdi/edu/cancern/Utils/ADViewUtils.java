/*
 * Puts a banner ad into a LinearLayout when DefaultTools reports network access. Otherwise it sets
 * the layout to GONE so it takes no space. Both overloads do the same work: one takes the layout
 * itself, the other finds it by id in the activity.
 */
package lcdi.edu.cancern.Utils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class ADViewUtils {
	
	public static void setAdView(LinearLayout view,Activity context){
		if(DefaultTools.isAccessNetwork(context)){    //是否有网络
			AdView adView = new AdView(context, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			view.addView(adView);
			AdRequest adRequest = new AdRequest();
			// setTesting(false) asks for live ads rather than test ads.
			adRequest.setTesting(false);
			adView.loadAd(adRequest);
		}else{
			// 隐藏 view
			view.setVisibility(View.GONE);
		}
	}
	
	public static void setAdView(int id,Activity context){
		LinearLayout ll = (LinearLayout)context.findViewById(id);
		if(DefaultTools.isAccessNetwork(context)){    //是否有网络
			AdView adView = new AdView(context, AdSize.BANNER,
					"YOUR_ADMOB_PUBLISHER_ID");
			ll.addView(adView);
			AdRequest adRequest = new AdRequest();
			adRequest.setTesting(false);
			adView.loadAd(adRequest);
		}else{
			// 隐藏 view
			ll.setVisibility(View.GONE);
		}
	}
}
