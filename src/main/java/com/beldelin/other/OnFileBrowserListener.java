/*
 * Callback pair for a file browser, one for chosen files and one for opened directories.
 */
package com.beldelin.other;

public interface OnFileBrowserListener {
	public void onFileItemClick(String filePath);
	public void onDirItemClick(String dirPath);
}
