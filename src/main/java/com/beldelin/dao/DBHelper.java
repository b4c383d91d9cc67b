/*
 * Helper bound to an Activity that checks connectivity, keeps Java-serialized objects as Base64
 * text in the private "weibo.xml" shared preferences, and caches images as files on external
 * storage. It also draws rounded-corner bitmaps and formats timestamps for display. All image
 * lookups use one path rule: the last two URL segments joined, placed under the storage folder
 * with a .jpg suffix. bindImage shows a cached file or starts an ImageDownloadTask that downloads,
 * saves and later sets the view. getBitmapByUrl does the same synchronously and falls back to a
 * bundled default image.
 */
package com.beldelin.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.beldelin.R;
import com.beldelin.entity.AppSetting;
import com.beldelin.entity.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class DBHelper {

	/**
	 * Used for shared preferences and resources. The constructor casts its Context, so passing a
	 * non-Activity context throws ClassCastException.
	 */
	private final Activity activity;// 外部调用的activity

	/**
	 * Folder on external storage under which the cached image files are named.
	 */
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/sinaweibo";// 图片存放的地址
	private final String DATABASE_FILENAME = "weatherdb.db";// 数据库名称

	private Xfermode setXfermode;

	public DBHelper(Context context) {
		super();
		this.activity = (Activity) context;
	}

	// 检查网络
	public boolean isNetworkAvailable(Activity activity) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager mConnectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// True only when the active network is connected.
		if (mConnectivityManager != null) {
			// 获取网络连接管理的对象
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			// No active network gives null here, which counts as offline.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isConnected();
			}
		}
		return false;
	}

	/**
	 * Writes the whole list with Java serialization, so the list and each UserInfo must be
	 * Serializable. The bytes are Base64-encoded and stored as text under "userInfos", replacing
	 * any earlier value.
	 */
	public void saveByShared(List<UserInfo> list) {
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		ObjectOutputStream oStream;
		try {
			oStream = new ObjectOutputStream(baoStream);
			oStream.writeObject(list);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String productBase64 = new String(Base64.encodeBase64(baoStream
				.toByteArray()));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userInfos", productBase64);
		editor.commit();

	}

	/**
	 * Same encoding as saveByShared, stored under the "setting" key of the same preferences file.
	 */
	public void saveSetting(AppSetting appSetting) {
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		ObjectOutputStream oStream;
		try {
			oStream = new ObjectOutputStream(baoStream);
			oStream.writeObject(appSetting);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String productBase64 = new String(Base64.encodeBase64(baoStream
				.toByteArray()));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("setting", productBase64);
		editor.commit();

	}

	/**
	 * Reverses saveSetting by reading "setting", Base64-decoding it and deserializing it. A
	 * missing or empty value, or any stream or class error, returns null.
	 */
	public AppSetting getSetting() {
		AppSetting appSetting = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String proString = sharedPreferences.getString("setting", "");
		if (proString != null && !"".equals(proString)) {
			byte[] base64Bytes = Base64.decodeBase64(proString.getBytes());
			ByteArrayInputStream bari = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream oInputStream;
			try {
				oInputStream = new ObjectInputStream(bari);
				appSetting = (AppSetting) oInputStream.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return appSetting;
	}

	/**
	 * 获取用户列表信息
	 */
	public List<UserInfo> getByShared() {
		// Null when "userInfos" is absent, empty or cannot be deserialized. The cast is unchecked,
		// so element types are only checked when the elements are used.
		List<UserInfo> list = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String proString = sharedPreferences.getString("userInfos", "");
		if (proString != null && !"".equals(proString)) {
			byte[] base64Bytes = Base64.decodeBase64(proString.getBytes());
			ByteArrayInputStream bari = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream oInputStream;
			try {
				oInputStream = new ObjectInputStream(bari);
				list = (List<UserInfo>) oInputStream.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return list;

	}

	/**
	 * 保存用户信息
	 * 
	 * @param userInfo
	 */
	public void saveUserInfoByShared(UserInfo userInfo) {
		// Stores a single user under "userInfo", a key separate from the "userInfos" list, so both
		// live side by side in the file.
		ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
		ObjectOutputStream oStream;
		try {
			oStream = new ObjectOutputStream(baoStream);
			oStream.writeObject(userInfo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String productBase64 = new String(Base64.encodeBase64(baoStream
				.toByteArray()));
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userInfo", productBase64);
		editor.commit();

	}

	/**
	 * 获取用户信息
	 */
	public UserInfo getUserInfoByShared() {
		// Null when "userInfo" is absent, empty or unreadable, as in getSetting.
		UserInfo userInfo = null;
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"weibo.xml", Context.MODE_PRIVATE);
		String proString = sharedPreferences.getString("userInfo", "");
		if (proString != null && !"".equals(proString)) {
			byte[] base64Bytes = Base64.decodeBase64(proString.getBytes());
			ByteArrayInputStream bari = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream oInputStream;
			try {
				oInputStream = new ObjectInputStream(bari);
				userInfo = (UserInfo) oInputStream.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return userInfo;

	}

	/**
	 * 根据URL读取数据
	 * 
	 * @param imgURL
	 * @return
	 */
	public InputStream getImageInputStreamByStr(String imgURL) {

		// Any failure, including a malformed URL, is printed and gives null. The caller owns a
		// returned stream and must close it.
		InputStream inputStream = null;
		try {
			URL url = new URL(imgURL);
			URLConnection connection = url.openConnection();
			connection.connect();
			inputStream = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 创建路径
	 * 
	 * @param dir
	 */
	public void createDir(String dir) {

		// mkdir creates only the last folder, so a missing parent leaves it uncreated, and the
		// result is not checked.
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 根据路径查找是否已经有此文件
	 * 
	 * @param path
	 * @return
	 */
	public boolean isExistsImageHead(String path) {
		File file = new File(path);

		return file.exists();
	}

	/**
	 * 保存图片到本地
	 * 
	 * @param path
	 * @param is
	 */
	public void saveImageHead(String path, InputStream is) {

		File file = new File(path);
		FileOutputStream fos = null;

		try {

			// createNewFile does nothing if the file exists, and the FileOutputStream then
			// truncates it.
			file.createNewFile();

			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;

			// Copies in 8 KB chunks until end of stream. The source stream is left open for the
			// caller to close.
			while ((count = is.read(buffer)) > 0) {

				fos.write(buffer, 0, count);
			}

			fos.close();

		} catch (Exception e) {

			e.printStackTrace();
			// 复制失败时关闭并删除不完整的文件，以后重新下载
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e1) {
			}
			file.delete();
		}

	}

	/**
	 * 根据路径找到本地图片
	 * 
	 * @param path
	 * @return
	 */
	public InputStream getImageHead(String path) {

		InputStream inpustream = null;

		try {

			// A missing file returns null, which callers treat as a cache miss. A returned stream
			// must be closed by the caller.
			if (isExistsImageHead(path)) {

				inpustream = new FileInputStream(path);

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return inpustream;

	}

	// 调用此方法传入你所要处理的bitmap，即可返回一张圆角图片
	public Bitmap drawCircle(Bitmap bitmap) {

		// Same size as the input, with ARGB_8888 so the corners outside the rounded shape can stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 5;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Draws an opaque rounded rectangle with a 5-pixel corner radius as a mask. Only its alpha
		// matters for the next step.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask was drawn, clipping the bitmap to the
		// rounded rectangle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * 获得图片存放的本地路径
	 * 
	 * @param imgUrl
	 * @return
	 */
	public String getImageLocalPath(String imgUrl) {
		// Example: a URL ending in "/123/50" gives last segments "123" and "50", so the path is
		// the storage folder plus "/12350.jpg".
		String[] strings = imgUrl.split("/");// 提取部分URL
		String path;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strings.length; i++) {

			// Only the last two segments are kept. A string without any slash splits into one
			// segment and uses just that.
			if (i == strings.length - 1 || i == strings.length - 2) {

				sb.append(strings[i]);
			}
		}

		path = sb.toString();
		path = DATABASE_PATH + "/" + path + ".jpg";
		return path;
	}

	/**
	 * 给imagreView绑定图片
	 * 
	 * @param img
	 *            imageView
	 * @param url
	 *            图片路径
	 */
	public void bindImage(ImageView img, String url) {
		String path = getImageLocalPath(url.trim());
		InputStream inpuStream = getImageHead(path);

		// Cache miss: the download runs off the UI thread and sets the image later, and nothing is
		// shown in the meantime.
		if (inpuStream == null) {

			// 执行下载
			ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
			// The argument order must match ImageDownloadTask.doInBackground: URL, local path,
			// ImageView.
			imageDownloadTask.execute(url.trim(), path, img);

		} else {

			Bitmap bitmap = BitmapFactory.decodeStream(inpuStream);

			if (bitmap != null) {

				img.setImageBitmap(drawCircle(bitmap));

			} else {

				// A cached file that does not decode sets the default head as background and
				// leaves the image source untouched.
				img.setBackgroundResource(R.drawable.defaulthead);

			}
			try {
				inpuStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 根据URL获得图片
	 * 
	 * @param url
	 *            图片路径
	 * @return
	 */
	public Bitmap getBitmapByUrl(String url) {
		// Builds the same cache path as getImageLocalPath, so both methods share cached files.
		String[] strings = url.split("/");// 提取部分URL
		InputStream inpuStream = null;
		String path;
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < strings.length; i++) {

			if (i == strings.length - 1 || i == strings.length - 2) {

				sb.append(strings[i]);
			}
		}

		path = sb.toString();
		path = DATABASE_PATH + "/" + path + ".jpg";
		inpuStream = getImageHead(path);

		if (inpuStream == null) {

			// The network read blocks, so callers should run this method off the UI thread.
			inpuStream = getImageInputStreamByStr(url);
			if (inpuStream != null) {
				// 如果此图片不存在，则在本地存储该图片
				saveImageHead(path, inpuStream);

				// The saved file is reopened because saveImageHead has already read the download
				// stream to its end. If saving failed, the file was deleted and this gives null.
				inpuStream = getImageHead(path);
			}
		}
		Bitmap bitmap = null;
		if (inpuStream != null) {
			bitmap = BitmapFactory.decodeStream(inpuStream);
			try {
				inpuStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Any failure falls back to the bundled default head image.
		if (bitmap == null) {
			bitmap = ((BitmapDrawable) activity.getResources().getDrawable(
					R.drawable.defaulthead)).getBitmap();
		}
		return bitmap;
	}

	/**
	 * As an inner class, it uses the outer DBHelper's download, save and drawCircle methods.
	 */
	private class ImageDownloadTask extends AsyncTask<Object, Object, Bitmap> {
		private ImageView imageView = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bmp = null;
			imageView = (ImageView) params[2];

			String path = params[0].toString();// url
			String localPath = params[1].toString(); // Local Path
			InputStream inputStream = getImageInputStreamByStr(path);
			if (inputStream != null) {
				bmp = BitmapFactory.decodeStream(inputStream);
				// Content that is no image decodes to null and is not saved.
				if (bmp != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encodes the image as PNG, whose quality argument is ignored, and saves
					// those bytes under the .jpg path. BitmapFactory detects the format from the
					// content, so the cached file still decodes.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
					// save to local
					saveImageHead(localPath, new ByteArrayInputStream(baos.toByteArray()));
				}
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The view is set only on success, so a failed download leaves it unchanged.
			if (result != null) {
				imageView.setImageBitmap(drawCircle(result));
			}
		}
	}

	/**
	 * Date.parse throws IllegalArgumentException on text it cannot read. The label is a day part
	 * and a time part joined by two spaces.
	 */
	public String makeDate(String time) {
		StringBuffer stringBuffer = new StringBuffer();
		long m = Date.parse(time);
		Date d = new Date(m);
		Date now = new Date();

		// 日期
		if (d.getDate() == now.getDate() && d.getMonth() == now.getMonth()
				&& d.getYear() == now.getYear()) {
			// 当天则不显示日期
		} else if (d.getDate() == now.getDate() - 1
				&& d.getMonth() == now.getMonth() && d.getYear() == now.getYear()) {
			stringBuffer.append("昨天");
		} else if (d.getDate() == now.getDate() - 2
				&& d.getMonth() == now.getMonth() && d.getYear() == now.getYear()) {
			stringBuffer.append("前天");
		} else {
			// Example: a time on 3 March gives "3.3".
			stringBuffer.append((d.getMonth() + 1) + "." + d.getDate());
		}
		stringBuffer.append("  ");

		if (d.getDate() == now.getDate() && d.getMonth() == now.getMonth()
				&& d.getYear() == now.getYear()
				&& d.getHours() == now.getHours()) {
			// Same hour: minutes elapsed plus one. For example, 10:05 read at 10:20 gives "16分钟前".
			stringBuffer.append((now.getMinutes() - d.getMinutes() + 1) + "分钟前");
		} else if (d.getDate() == now.getDate()
				&& d.getMonth() == now.getMonth() && d.getYear() == now.getYear()) {
			// Same day, earlier hour: the difference of clock hours. For example, 9:50 read at
			// 10:05 gives "1小时前".
			stringBuffer.append((now.getHours() - d.getHours()) + "小时前");
		} else {
			// Other days show hour and minute without zero padding, so 9:05 gives "9:5".
			stringBuffer.append(d.getHours() + ":" + d.getMinutes());
		}
		return stringBuffer.toString();
	}

}
