/*
 * Shows the camera preview on the layout's surface and tries to decode a barcode from every
 * preview frame with zxing. The surface callbacks own the camera: surfaceCreated opens it and
 * routes frames to onPreviewFrame, and surfaceDestroyed detaches and releases it. The first frame
 * that decodes sets the decoded flag, returns the text as RESULT_OK and finishes. The back key
 * finishes with RESULT_CANCELED and no intent.
 */
package com.ertanhydro.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zaldetor.android.R;

/**
 * 条码扫描界面: 相机预览显示在 preview_view 上, 每一帧用 zxing 解码, 解出第一个条码后
 * 以 RESULT_OK 返回, 结果在 SCAN_RESULT 中; 按返回键为 RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; it stays null while there is no
	 * surface or if opening failed.
	 */
	private Camera camera;
	/**
	 * One reader is reused for every frame; the finally block in onPreviewFrame resets it after
	 * each attempt.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Frames can still arrive after finish() is called, so this flag makes every frame after the
	 * first success return at once.
	 */
	private boolean decoded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxingcapture);
		((TextView) findViewById(R.id.status_view)).setText("将条码放入取景框内");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		// Registering here ties the camera's lifetime to the surface rather than to the activity's
		// resume and pause.
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Any failure while opening or starting the camera is only logged, so the screen stays
		// open with no preview and no frames.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			// Each preview frame is delivered to onPreviewFrame on this activity.
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e("CaptureActivity", "打开相机出错", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing the field lets a later surfaceCreated open the camera again, and the null
			// check stops a second release.
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded) {
			return;
		}
		// The frame size is read from the camera that delivered the frame, so the source's width
		// and height match the data array.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame and is not mirrored; only the first width×height bytes,
		// the luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			// A frame with no readable code throws ReaderException, which is caught below so the
			// screen waits for the next frame.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// The flag is set before finish() so frames that are already queued are ignored.
			decoded = true;
			Intent intent = new Intent();
			intent.putExtra("SCAN_RESULT", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有条码, 等下一帧
		} finally {
			reader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
