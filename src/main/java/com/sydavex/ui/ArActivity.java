/*
 * Hosts the AR engine. onCreate registers this Activity with ArCallJava and initialises the native
 * engine with the key. On success it adds a GLES 2 GLSurfaceView drawn by Renderer and reports the
 * screen orientation; on failure it shows a toast and finishes. The GL view follows the activity's
 * pause and resume, and the engine is torn down on destroy only if it started.
 */
package com.sydavex.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.ViewGroup;

import com.garretix.ArCallJava;
import com.garretix.ArNdkJni;
import com.garretix.Renderer;
import com.sydavex.commons.UIHelper;

/**
 * AR扫描: the AR engine's camera view, drawn by Renderer. The engine calls ArCallJava back (on
 * this screen) when a video ends.
 */
public class ArActivity extends Activity {

	/** The engine's licence key; the engine refuses to start without a valid one. */
	private static final String KEY = "";

	private GLSurfaceView glView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar);
		// Set before any native call, so engine callbacks already have this Activity.
		ArCallJava.context = this;
		if (!ArNdkJni.nativeInit(KEY)) {
			UIHelper.showToast(this, getString(R.string.ar_init_fail));
			finish();
			return;
		}
		glView = new GLSurfaceView(this);
		glView.setEGLContextClientVersion(2);
		glView.setRenderer(new Renderer());
		((ViewGroup) findViewById(R.id.ar_preview)).addView(glView);
		// Passes true for any orientation other than landscape.
		ArNdkJni.nativeRotationChange(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (glView != null)
			glView.onResume();
	}

	@Override
	protected void onPause() {
		if (glView != null)
			glView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// glView is non-null only when nativeInit succeeded, so this tears down only an engine
		// that started.
		if (glView != null)
			ArNdkJni.nativeDestory();
	}
}
