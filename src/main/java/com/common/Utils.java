/*
 * Starts the system picture picker and crop screens for a result, and turns a returned URI back
 * into a file path by querying content providers. The start methods only launch activities: the
 * calling activity gets the results in onActivityResult under the request codes held here, then
 * passes the URI to getPath.
 */
package com.common;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 图片选择、裁剪与路径工具
 */
public class Utils {

	/** 相册选图: 4.4 以前返回 media 的 content uri, 之后返回 document uri */
	private static final int SELECT_PICTURE_OLD = 0;
	private static final int SELECT_PICTURE_KITKAT = 1;
	/** 裁剪结果写入 output uri */
	private static final int CROP_PICTURE = 4;

	private static Utils instance;

	public static Utils getInstance() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	/** 从相册选择图片 */
	public void selectPicture(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// The request code tells the result handler which kind of URI to expect.
		activity.startActivityForResult(intent,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? SELECT_PICTURE_KITKAT
						: SELECT_PICTURE_OLD);
	}

	/** 裁剪图片 (正方形), 结果保存到 out */
	public void cropCameraPicture(Activity activity, Uri uri, Uri out) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Equal aspect values keep the crop square, and the output size scales the result to 300
		// by 300 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// With return-data false, the crop screen writes the image to out instead of putting a
		// bitmap in the result intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, CROP_PICTURE);
	}

	/** uri (file、content 或 4.4 的 document) 对应的文件路径 */
	public String getPath(Context context, Uri uri) {
		// Document URIs are resolved by provider authority and all other URIs by scheme. An
		// unknown authority or scheme yields null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// An id such as "primary:DCIM/a.jpg" yields the part after the colon, appended to
				// the external storage root.
				String[] split = docId.split(":");
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id already holds a full path. Any other id is parsed as a number and
				// appended to the public downloads URI.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				// 只选图片, 如 "image:123"
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
						new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		// Reads only the DATA column of the first row. A null cursor or no rows gives null, and an
		// opened cursor is always closed.
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection,
				selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
