package com.sydavex.bean;

import android.content.Intent;

/**
 * 上传文件列表（UpLoadFileAdapter）回调提问界面的操作
 */
public interface ChoseUploadFile {
	/** 添加图片 */
	void takePhoto();

	/** 移除文件，type 0图片 1视频 2录音 */
	void deleteFile(int type, int position);

	/** 播放或停止录音 */
	void playVoice();

	/** 转交选择文件的结果 */
	void passData(int requestCode, int resultCode, Intent data);
}
