package com.sydavex.app;

import android.content.Context;
import android.widget.Toast;

/**
 * 应用程序异常：网络、服务器返回码、数据解析、文件读写
 */
public class AppException extends Exception {

	public static final byte TYPE_NETWORK = 1;
	public static final byte TYPE_HTTP_CODE = 2;
	public static final byte TYPE_JSON = 3;
	public static final byte TYPE_IO = 4;

	private final byte type;
	private final int code;

	private AppException(byte type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public byte getType() {
		return type;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException io(Exception e) {
		return new AppException(TYPE_IO, 0, e);
	}

	/** 按异常类型提示用户 */
	public void makeToast(Context ctx) {
		String msg;
		switch (type) {
		case TYPE_NETWORK:
			msg = "网络连接失败，请检查网络设置";
			break;
		case TYPE_HTTP_CODE:
			msg = "网络异常，错误码：" + code;
			break;
		case TYPE_JSON:
			msg = "数据解析异常";
			break;
		default:
			msg = "文件读写异常";
			break;
		}
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
