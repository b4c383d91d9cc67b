/*
 * A click listener that shows a long toast with the clicked view's numeric id as text, in the
 * context given at construction.
 */
package com.beldelin.other;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class BtnOnclick implements View.OnClickListener{
	private Context context;
	
	public BtnOnclick(Context context) {
		this.context = context;
	}

	public void onClick(View arg0) {
		Toast.makeText(context, arg0.getId()+"", Toast.LENGTH_LONG).show();
	}

}
