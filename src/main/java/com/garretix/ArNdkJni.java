/*
 * Loads two native libraries, in order, when the class initialises. It exposes static native calls
 * for init with a key, GL setup, resize, render, teardown and orientation.
 */
package com.garretix;

public class ArNdkJni {
    static {
        System.loadLibrary("GarreTix");
        System.loadLibrary("HelloARVideoNative");
    }

    public static native boolean nativeInit(String key);

    public static native void nativeInitGL();

    public static native void nativeResizeGL(int w, int h);

    public static native void nativeRender();

    public static native void nativeDestory();

    public static native void nativeRotationChange(boolean portrait);

}
