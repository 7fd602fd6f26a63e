/*
 * Hosts SearchActivity inside an ActivityStack: onCreate sets the index layout, keeps a static
 * instance and adds SearchActivity through addView.
 */
package lcdi.edu.cancern.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import lcdi.edu.cancern.R;

public class search extends ActivityStack
{
	
	public static search instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.index);
		instance = this;		
	    Intent intent = new Intent(this, SearchActivity.class);
		addView(intent);
	}
	
	public LinearLayout getMainView() {
		return (LinearLayout)findViewById(R.id.main0);
	}
	
	
}
