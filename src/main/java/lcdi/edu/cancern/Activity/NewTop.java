/*
 * Hosts the new-top list page: onCreate shows the index layout, stores itself in the static
 * instance and hands an intent for NewTopActivity to ActivityStack.addView.
 */
package lcdi.edu.cancern.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import lcdi.edu.cancern.R;

public class NewTop extends ActivityStack {
	public static NewTop instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		instance = this;
		Intent intent = new Intent(NewTop.this, NewTopActivity.class);
		addView(intent);
	}
	
	public LinearLayout getMainView() {
		return (LinearLayout) findViewById(R.id.main0);
	}

}
