/*
 * Opens UserDetail for the User stored as the clicked view's tag. Because the user comes from each
 * view rather than the listener, one instance can serve many avatar views, as long as each holds a
 * User tag.
 */
package com.beldelin.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldelin.UserDetail;
import com.beldelin.entity.User;

/**
 * 点击头像：标签中的用户在UserDetail中显示
 */
public class ImageViewClick implements View.OnClickListener {
	private Activity activity;

	public ImageViewClick(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		Intent intent = new Intent(activity, UserDetail.class);
		intent.putExtra("user", (User) v.getTag());
		activity.startActivity(intent);
	}
}
