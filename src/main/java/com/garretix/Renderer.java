/*
 * Forwards each GLSurfaceView callback to native code: surface creation sets up GL, size changes
 * pass width and height, and each frame renders.
 */
package com.garretix;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 渲染器
 */
public class Renderer implements GLSurfaceView.Renderer {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // GLSurfaceView calls these on its GL thread, so the native GL calls run there.
        ArNdkJni.nativeInitGL();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        ArNdkJni.nativeResizeGL(w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        ArNdkJni.nativeRender();
    }

}
