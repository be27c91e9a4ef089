package com.base;

import android.os.Environment;

import com.common.AppConfig;
import com.sellevik.DownloadManagerM;

import java.io.File;

/**
 * Base of the screens that can download a new version of the app.
 */
public class BaseDownloadActivity extends BaseActivity {

	/**
	 * 下载新版本的安装包
	 * 
	 * @param url
	 *            安装包下载地址
	 */
	public void startUp(String url) {
		// The same path DownloadManagerM downloads to; AboutActivity deletes the file it names.
		String apkFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ DownloadManagerM.DOWNLOAD_FOLDER_NAME
				+ File.separator + DownloadManagerM.DOWNLOAD_FILE_NAME;
		AppConfig.getAppConfig(this).saveValue("ApkFilePath", apkFilePath);
		new DownloadManagerM(this, url).startUpdate();
	}
}
