/*
 * Camera preview surface. The owner opens and releases the camera; this view attaches the camera
 * to its surface when the surface is created and restarts the preview with the owner's callbacks
 * on every size or format change.
 */
package com.sydavex.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览: shows the camera's preview in portrait, hands every frame to the given preview callback and
 * starts the first auto focus. A null camera (it could not be opened) leaves the surface empty.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera,
			Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb) {
		super(context);
		mCamera = camera;
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push buffers is the surface type that camera preview needs on older platforms; newer
		// ones set it automatically.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera == null)
			return;
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.d("CameraPreview", "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// the fragments release the camera themselves
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null)
			return;
		try {
			// The preview must be stopped before the display is reset; stopping when no preview
			// runs can throw, which is ignored.
			mCamera.stopPreview();
		} catch (Exception e) {
			// no preview was running
		}
		try {
			// Turns the preview a quarter turn so it looks upright in portrait.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			// Only one focus pass is requested per surface change; any repeat focusing has to come
			// from the callback.
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			Log.d("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}
}
