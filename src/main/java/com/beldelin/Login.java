/*
 * Decides on startup whether the user is already signed in. With exactly one saved account, that
 * account becomes the current user and the main screen opens. With no saved accounts, OAuth
 * authorization starts with a callback URL. When the callback intent arrives in onNewIntent, the
 * token is exchanged for a user, who is stored both as the current user and as the only saved
 * account. Default display settings are then saved and the main screen opens. With two or more
 * saved accounts, neither branch runs and only the login layout is shown.
 */
package com.beldelin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.beldelin.dao.DBHelper;
import com.beldelin.entity.AppSetting;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 认证新浪微博账号 
 *
 */
public class Login extends Activity {
	private DBHelper dbHelper=new DBHelper(this);
	OAuthProvider httpOauthprovider;
	CommonsHttpOAuthConsumer httpOauthConsumer;
	GetSign getSign;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		List<UserInfo> users=null;
		try {
			// If reading the saved accounts throws, users stays null and the authorization branch
			// runs.
			users = dbHelper.getByShared();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (users!=null&&(users.size()>0)) {
			if (users.size() == 1) {
				dbHelper.saveUserInfoByShared(users.get(0));
				Intent mainIntent = new Intent(Login.this, DefaultActivity.class);
				Login.this.startActivity(mainIntent);
			}
		} else {
			try
			{
				String oauthKey="YOUR_CONSUMER_KEY";
				String oauthSecret="YOUR_CONSUMER_SECRET";
				String callBackUrl = "myapp://Login";
				getSign = new GetSign(oauthKey, oauthSecret, this);
				getSign.RequestAccessToken(this, callBackUrl);
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any failure while starting authorization ends this screen after the message.
				Toast.makeText(this, "连接新浪微博失败，请检查网络后重试！", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		try {
			// getSign is assigned only in the onCreate branch that starts authorization, so this
			// path depends on that flow having run. Any exception shows a message and closes this
			// screen, so the next start authorizes again.
			UserInfo user=getSign.GetAccessToken(intent);
			dbHelper.saveUserInfoByShared(user);//SharedPreferences保存最新的用户信息
			//保存用户信息到用户列表中
			List<UserInfo> users=new ArrayList<UserInfo>();
			users.add(user);
			// The saved account list is overwritten with a list holding only this user.
			dbHelper.saveByShared(users);
			//设置默认的
			AppSetting appSetting = new AppSetting();
			// Both list display modes start in the picture mode value used here.
			appSetting.setCommentListShowModel("图片模式");
			appSetting.setStatusListShowModel("图片模式");
			dbHelper.saveSetting(appSetting);
			//显示主界面信息
			Intent mainIntent = new Intent(Login.this, DefaultActivity.class);
			Login.this.startActivity(mainIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "授权失败，请重新登录！", Toast.LENGTH_LONG).show();
			finish();
		}
		
	}
}
