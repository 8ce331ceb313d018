package com.zaldetor.android.zxing;

/**
 * 条码扫描界面在 Android 3.0 以前的名称, 与 com.ertanhydro.zxing.CaptureActivity 相同.
 */
public class CaptureActivity extends com.ertanhydro.zxing.CaptureActivity {
}
