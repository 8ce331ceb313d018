/*
 * Stand-in for the Tencent XG push SDK (a push service, not served by any registry).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
