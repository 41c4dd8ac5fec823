/*
 * Drives the camera of the scan screens under Robolectric. start finds the CameraPreview in a view
 * tree, fires a surface change on its fake holder and returns the camera the preview then holds.
 * feed pushes a byte frame through that camera's preview callback. qr and colour size their NV21
 * frames from the camera's current preview size, so they come after start. ShadowYuvImage, when
 * active as a shadow, turns those frames back into real JPEG pixels using the inverse of the
 * conversion in colour.
 */
package com.sydavex.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sydavex.widget.CameraPreview;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/** Plays Robolectric's camera for the scan screens: brings the preview surface up and feeds NV21 frames. */
public final class CameraFeed {
    private CameraFeed() {}

    /** Lets the preview's surface come up (as the system would) and returns the camera it shows. */
    public static Camera start(View root) {
        CameraPreview preview = find(root);
        // mCamera is read only after this surface change, so it holds whatever the preview set up
        // in response to it.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 320, 470);
        return ReflectionHelpers.getField(preview, "mCamera");
    }

    /**
     * Depth-first search that returns the first CameraPreview in child order, or null when the
     * tree has none; start needs a tree that contains one.
     */
    private static CameraPreview find(View v) {
        if (v instanceof CameraPreview) return (CameraPreview) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CameraPreview p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    public static void feed(Camera camera, byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** A grey frame of the preview size with a QR code of text in its middle. */
    public static byte[] qr(Camera camera, String text) throws Exception {
        Camera.Size s = camera.getParameters().getPreviewSize();
        // The frame starts white and only the code's set modules drop to luma 0, with chroma left
        // alone, so the modules come out black on white.
        byte[] f = colour(camera, 0xFFFFFF);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // Centres the 200 by 200 code: a 640 by 480 preview gives x0 = 220 and y0 = 140. A preview
        // smaller than 200 in either dimension puts these indexes outside the frame.
        int x0 = (s.width - 200) / 2, y0 = (s.height - 200) / 2;
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (m.get(x, y)) f[(y0 + y) * s.width + x0 + x] = 0;
        return f;
    }

    /** A frame of the preview size in one colour (RRGGBB). */
    public static byte[] colour(Camera camera, int rgb) {
        Camera.Size s = camera.getParameters().getPreviewSize();
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        // NV21 layout: a full luma plane, then one interleaved chroma pair per 2 by 2 block, so
        // 640 by 480 gives 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[s.width * s.height * 3 / 2];
        // BT.601 luma weights: 0xFFFFFF gives about 255 and 0x000000 gives 0.
        Arrays.fill(f, 0, s.width * s.height, (byte) (0.299 * r + 0.587 * g + 0.114 * b));
        // Each pair is written V then U, the order the decoder below reads back; any grey gives
        // about 128 for both.
        for (int i = s.width * s.height; i < f.length; i += 2) {
            f[i] = (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128);
            f[i + 1] = (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128);
        }
        return f;
    }

    /** Robolectric has no YUV encoder: this one turns the NV21 frame into RGB and compresses it as JPEG. */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        @RealObject private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            int w = real.getWidth(), h = real.getHeight();
            byte[] d = real.getYuvData();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Offset of the VU pair shared by this pixel's 2 by 2 block. For w=4, h=2 and
                    // pixel (3, 1), c = 8 + 0 + 2 = 10, so V is byte 10 and U is byte 11.
                    int c = w * h + (y / 2) * w + (x & ~1);
                    int yy = d[y * w + x] & 0xFF, v = (d[c] & 0xFF) - 128, u = (d[c + 1] & 0xFF) - 128;
                    int r = clamp(yy + 1.402 * v), g = clamp(yy - 0.344 * u - 0.714 * v), b = clamp(yy + 1.772 * u);
                    px[y * w + x] = 0xFF000000 | r << 16 | g << 8 | b;
                }
            }
            // rect is not consulted: the whole image is converted, then compressed at the given
            // quality.
            return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double v) {
            // Clips first and truncates after, so 300.7 gives 255, -4.2 gives 0 and 127.9 gives
            // 127.
            return (int) Math.max(0, Math.min(255, v));
        }
    }
}
