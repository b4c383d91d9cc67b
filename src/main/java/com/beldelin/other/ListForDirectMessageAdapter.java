/*
 * Turns a list of direct messages into list rows that show only the sender's name, and can load a
 * user's profile picture into an ImageView through a file cache on external storage. The
 * constructor creates the cache directory. getView inflates a row for each position. bindImage
 * derives a file name from the picture URL and reads the cached file through DBHelper. When no
 * cached file is found, it downloads and saves the picture first, then decodes it.
 */
package com.beldelin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldelin.R;
import com.beldelin.dao.DBHelper;
import com.beldelin.entity.DirectMessage;
import com.beldelin.entity.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ListForDirectMessageAdapter extends BaseAdapter {

	private Context context;
	private List<DirectMessage> list;
	private DBHelper dbHelper = new DBHelper(context);
	/**
	 * Cache directory for profile pictures, computed once per adapter instance from the external
	 * storage root.
	 */
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/sinaweibo";

	private boolean isHaveDir;



	public ListForDirectMessageAdapter(Context context, List<DirectMessage> list) {
		this.context = context;
		this.list = list;
		dbHelper.createDir(DATABASE_PATH);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers get null here; the messages themselves are reachable only through getList().
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		DirectMessage directMessage = list.get(position);
		LinearLayout layoutItem;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is not reused, so every call inflates and returns a new row.
		layoutItem = (LinearLayout) inflater.inflate(
				R.layout.listviewdirectmessage, null);

		TextView tvUserName = (TextView) layoutItem
				.findViewById(R.id.tvUserName);
		tvUserName.setText(directMessage.getSender().getName());

		return layoutItem;

	}

	

	public List<DirectMessage> getList() {
		return list;
	}

	public void setList(List<DirectMessage> list) {
		this.list = list;
	}

	
	public void bindImage(ImageView img, Status status) {

		String[] imageUrl = status.getUser().getProfile_image_url()
				.split("/");

		StringBuffer url = new StringBuffer();

		// the cached file name is built from the last two URL segments
		for (int i = 0; i < imageUrl.length; i++) {
			// Keeps only the last two URL segments; for example "x/y/c/d" gives "cd", so the cache
			// file becomes DATABASE_PATH + "/cd.jpg".
			if (i == imageUrl.length - 1 || i == imageUrl.length - 2) {
				url.append(imageUrl[i]);
			}
		}

		String name = url.toString();

		name = DATABASE_PATH + "/" + name + ".jpg";

		InputStream inpuStream = dbHelper.getImageHead(name);

		// A null stream means no cached file. The picture is then fetched from the full URL and
		// written under the derived name.
		if (inpuStream == null) {
			inpuStream = dbHelper.getImageInputStreamByStr(status.getUser()
					.getProfile_image_url());
			dbHelper.saveImageHead(name, inpuStream);
			// 保存已读完下载的流，重新打开保存的文件
			inpuStream = dbHelper.getImageHead(name);
		}

		BitmapFactory.Options ops = new BitmapFactory.Options();
		// Decodes at half width and half height, so a quarter of the pixels.
		ops.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile(name, ops);
		img.setImageBitmap(bm);

		// Decoding the reopened stream replaces the bitmap set just before it on the same
		// ImageView.
		Bitmap bitmap = BitmapFactory.decodeStream(inpuStream);

		img.setImageBitmap(bitmap);

		// A close failure is only logged, and the image stays set.
		try {
			inpuStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
