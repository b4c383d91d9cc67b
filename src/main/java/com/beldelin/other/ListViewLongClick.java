/*
 * Long-press handler for list rows that opens a dialog with three choices: picture mode, text
 * mode, or the row user's profile. The tag ("comment" or "menu") chooses which list's display mode
 * is saved and where the user comes from. For "comment" the user comes from the comment in the
 * row's keyed tag, and for "menu" from the Status in the plain tag. After a mode is saved the
 * adapter is notified, and its getView reads the setting again.
 */
package com.beldelin.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.beldelin.R;
import com.beldelin.UserDetail;
import com.beldelin.dao.DBHelper;
import com.beldelin.entity.AppSetting;
import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;

/***
 * 
 * 用作于文本列表的长按的操作，设置文本模式和显示模式
 *
 */
public class ListViewLongClick implements AdapterView.OnItemLongClickListener{
	Activity activity;
	BaseAdapter adapter;
	DBHelper dbHelper;
	String tag;
	public ListViewLongClick(Activity activity,BaseAdapter adapter,String tag){
		this.activity=activity;
		this.adapter=adapter;
		dbHelper=new DBHelper(activity);
		this.tag=tag;//'comment'  'menu'
	}
	
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The last position is skipped. For example, with 21 rows a long press on position 20
		// opens no dialog.
		if(arg2!=arg0.getCount()-1){
			// 还没有保存过设置时，从新的设置开始
			AppSetting savedSetting = dbHelper.getSetting();
			// A new AppSetting is used when none is saved, so the first choice creates one.
			final AppSetting appSetting = savedSetting != null ? savedSetting : new AppSetting();
			final Comment comment = (Comment) arg1.getTag(R.layout.commentforstatus);
			final Status status=(Status)arg1.getTag();
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(
					"浏览模式选择").setPositiveButton("图片模式",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// With any other tag no mode changes, but the setting is still saved
							// and the adapter still notified.
							if("comment".equals(tag))
								appSetting.setCommentListShowModel("图片模式");
							else if("menu".equals(tag))
								appSetting.setStatusListShowModel("图片模式");
							Toast.makeText(activity,
									"您选择了图片模式，请刷新！", Toast.LENGTH_SHORT)
									.show();
							dbHelper.saveSetting(appSetting);
							// 这里应是修改数据之后刷新界面
							adapter.notifyDataSetChanged();
						}

					}).setNeutralButton("文字模式",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if("comment".equals(tag))
								appSetting.setCommentListShowModel("文字模式");
							else if("menu".equals(tag))
								appSetting.setStatusListShowModel("文字模式");
							dbHelper.saveSetting(appSetting);
							// 这里应是修改数据之后刷新界面
							adapter.notifyDataSetChanged();
						}

					}).setNegativeButton("查看用户资料",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// With any other tag the user stays null and null is passed as the
							// extra.
							User user=null;
							if("comment".equals(tag))
								user=comment.getUser();
							else if("menu".equals(tag))
								user=status.getUser();
							Intent intent = new Intent(activity,
									UserDetail.class);
							intent.putExtra("user", user);
							activity.startActivity(intent);
						}

					});

			dialog.show();
		}
		// Returns true for every row, the skipped last one included, so the long press is always
		// consumed.
		return true;
	}

}
