/*
 * Resolves a picker Uri to a file path. Document Uris from the external storage, downloads and
 * media providers are handled by authority, other content Uris are queried for their _data column,
 * and file Uris return their path. Any case it can't resolve yields null.
 */
package com.sydavex.commons;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把选择器返回的Uri转成文件路径，包括4.4以后的文档Uri
 */
public class GetPathFromUri4kitkat {

	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest; for example, primary:DCIM/a.jpg gives the
			// external storage root plus /DCIM/a.jpg.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// The downloads id must be numeric; Long.valueOf throws otherwise.
				Uri contentUri = ContentUris.withAppendedId(
						Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// For media ids, split[1] is the row id looked up through _id; an unknown type
				// leaves contentUri null, and getDataColumn then returns null.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/** 查询Uri的_data列（文件路径） */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			// Only the first row is read; the cursor is always closed in finally.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
