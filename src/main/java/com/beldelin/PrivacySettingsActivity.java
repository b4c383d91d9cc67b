/*
 * Reads the user's five privacy flags from the get_privacy endpoint on a background task and shows
 * them as a multi-choice dialog. Each flag is checked when the server returns "0". When OK is
 * pressed, the checked rows of the dialog's ListView are turned back into update parameters, which
 * are posted on a second background task. Cancel, a failed load or a successful update closes the
 * screen. The dialog's ListView is stored in lvSetting right after show, before any button can be
 * pressed.
 */
package com.beldelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.beldelin.dao.DBHelper;
import com.beldelin.dao.PrivacySettingsDao;
import com.beldelin.entity.PrivacySettings;
import com.beldelin.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**隐私设置Activity
 * 
 *
 */
public class PrivacySettingsActivity extends Activity{
	protected GetSign getSign = new GetSign(
			"YOUR_CONSUMER_KEY",
			"YOUR_CONSUMER_SECRET", this);
	private UserInfo info;
	/**
	 * The order here defines the index used by bs and by the OK handler: comment, message, real
	 * name, geo, badge.
	 */
	private String [] strings={"所有人都可以评论我的微薄","所有人都可以给我发私信","允许别人通过真实姓名搜索到我","允许微博保存并显示所处的地理位置信息。"," 公开显示勋章"};
	private ListView lvSetting;
	/**
	 * Starts all false, so every option is unchecked unless iniPrivacySettings sees "0" for it.
	 */
	boolean [] bs=new boolean[5];
	
	@Override
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacysettings);
		info=new DBHelper(this).getUserInfoByShared();
		iniView();
	}
	
	public void iniView(){
		// 在后台获取隐私设置，获取成功后再显示dialog
		new AsyncTask<Void, Void, Boolean>() {
			// The network call runs off the main thread; only onPostExecute touches the UI.
			protected Boolean doInBackground(Void... params) {
				return iniPrivacySettings();
			}
			protected void onPostExecute(Boolean result) {
				if(result){
					iniMultiChoiceDialog();
				}else{
					Toast.makeText(PrivacySettingsActivity.this, "获取隐私设置失败！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}.execute();
	}
	
	/**初始化隐私设置
	 * @return 获取失败时返回false
	 */
	public boolean iniPrivacySettings(){
		String requestStr="http://api.t.sina.com.cn/account/get_privacy.xml";
		List<NameValuePair> ps= new ArrayList<NameValuePair>();
		ps.add(new BasicNameValuePair("source", getSign.consumerKey));
		PrivacySettings privacySettings;
		privacySettings=new PrivacySettingsDao().getPrivacySettings(getSign, info, ps, requestStr);
		// A null result means the fetch failed, and iniView then shows a toast and finishes
		// instead of the dialog.
		if(privacySettings==null){
			return false;
		}
		// A value of "0" means checked; any other value, for example "1", leaves the box
		// unchecked.
		if("0".equals(privacySettings.getComment().trim())){
			bs[0]=true;
		}
		if("0".equals(privacySettings.getDm().trim())){
			bs[1]=true;
		}
		if("0".equals(privacySettings.getReal_name().trim())){
			bs[2]=true;
		}
		if("0".equals(privacySettings.getGeo().trim())){
			bs[3]=true;
		}
		if("0".equals(privacySettings.getBadge().trim())){
			bs[4]=true;
		}
		return true;
	}
	
	/**初始化dialog
	 * 
	 */
	public void iniMultiChoiceDialog(){
		// The item click listener does nothing; the state is read from the ListView's checked
		// positions only when OK is pressed.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("隐私管理").setMultiChoiceItems(strings,bs, new DialogInterface.OnMultiChoiceClickListener() {          
            @Override  
            public void onClick(DialogInterface dialog, int which,boolean isChecked) {  
            }  
        })          
        .setPositiveButton("确定",new DialogInterface.OnClickListener() 
        {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {
	        	lvSetting.getCount();
		        List<NameValuePair> ps= new ArrayList<NameValuePair>();
				ps.add(new BasicNameValuePair("source", getSign.consumerKey));
				// Each of the five indices adds exactly one parameter: checked sends "0",
				// unchecked sends "1", except badge, which sends "-1". Example: only the first two
				// checked gives comment=0, message=0, realname=1, geo=1, badge=-1.
				for(int i = 0; i <strings.length; i++)
		        {  
					if(lvSetting.getCheckedItemPositions().get(i)){//选中
						if(i==0){
							ps.add(new BasicNameValuePair("comment", "0"));
						}
						if(i==1){
							ps.add(new BasicNameValuePair("message", "0"));
						}
						if(i==2){
							ps.add(new BasicNameValuePair("realname", "0"));
						}
						if(i==3){
							ps.add(new BasicNameValuePair("geo", "0"));
						}
						if(i==4){
							ps.add(new BasicNameValuePair("badge", "0"));
						}
					}
					else{//等于false
						if(i==0){
							ps.add(new BasicNameValuePair("comment", "1"));
						}
						if(i==1){
							ps.add(new BasicNameValuePair("message", "1"));
						}
						if(i==2){
							ps.add(new BasicNameValuePair("realname", "1"));
						}
						if(i==3){
							ps.add(new BasicNameValuePair("geo", "1"));
						}
						if(i==4){
							ps.add(new BasicNameValuePair("badge", "-1"));
						}
					}
		        }
				final String requestString="http://api.t.sina.com.cn/account/update_privacy.xml";
				// 在后台提交设置，完成后提示
				new AsyncTask<Void, Void, Boolean>() {
					protected Boolean doInBackground(Void... params) {
						return new PrivacySettingsDao().setPrivacySetting(getSign, info, ps, requestString);
					}
					protected void onPostExecute(Boolean success) {
						// The OK button has already closed the dialog, so after a failure only the
						// toast appears and the screen stays open.
						if(success){
							Toast.makeText(PrivacySettingsActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
							finish();
						}else
							Toast.makeText(PrivacySettingsActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
					}
				}.execute();
		  }  
        })          
        .setNeutralButton("取消", new DialogInterface.OnClickListener() {          
            @Override  
            public void onClick(DialogInterface dialog, int which) {
            	// Cancel leaves the settings unchanged and closes the screen.
            	finish();
            }  
        }).show();  
        // The OK handler reads checked positions from this field, so it has to be assigned here,
        // after show.
        lvSetting=alertDialog.getListView();  
	}
	
}
