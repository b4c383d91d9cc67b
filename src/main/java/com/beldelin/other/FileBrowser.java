/*
 * Lists a directory's entries as plain text rows, starting at external storage. A click on a
 * folder reloads the list with that folder's contents, and a click on anything else is only
 * reported to the listener. browseTo rebuilds names and sets a new adapter over it, and
 * onItemClick maps the clicked position back into names, so both rely on the same row order.
 */
package com.beldelin.other;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件浏览列表：从sd卡开始，".."返回上一级，点击文件夹进入，点击文件选中
 */
public class FileBrowser extends ListView implements AdapterView.OnItemClickListener {
	/**
	 * The directory being shown; both ".." and the child names are resolved against it.
	 */
	private File currentDir;
	private List<String> names = new ArrayList<String>();
	private OnFileBrowserListener onFileBrowserListener;

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
		browseTo(Environment.getExternalStorageDirectory());
	}

	public void setOnFileBrowserListener(OnFileBrowserListener listener) {
		this.onFileBrowserListener = listener;
	}

	private void browseTo(File dir) {
		currentDir = dir;
		names.clear();
		// The filesystem root has no parent, so ".." is offered only below it.
		if (dir.getParentFile() != null) {
			names.add("..");
		}
		// list() returns null when the directory can't be read, and the view then shows at most
		// "..".
		String[] files = dir.list();
		if (files != null) {
			Arrays.sort(files);
			names.addAll(Arrays.asList(files));
		}
		// A fresh adapter over the rebuilt names list makes the view show the new directory.
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_list_item_1, names));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = names.get(position);
		File file = "..".equals(name) ? currentDir.getParentFile() : new File(currentDir, name);
		// The folder listener fires after browseTo, so when it runs the list already shows the new
		// folder.
		if (file.isDirectory()) {
			browseTo(file);
			if (onFileBrowserListener != null) {
				onFileBrowserListener.onDirItemClick(file.getAbsolutePath());
			}
		} else if (onFileBrowserListener != null) {
			onFileBrowserListener.onFileItemClick(file.getAbsolutePath());
		}
	}
}
