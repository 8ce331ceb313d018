/*
 * Listens for the file-close broadcast and only logs each extra in the intent's Bundle as key and
 * value. Any other action is ignored, nothing is stored, and no other code in the document is
 * called.
 */
package com.zaldetor.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

/**
 * WPS关闭广播接收器
 */
public class WpsCloseReceiver extends BroadcastReceiver {

	
	/**
	 * 关闭文档时的回调
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("cn.wps.moffice.file.close")) {
			Bundle bundle = intent.getExtras();
			Log.d("WpsCloseReceiver", "监听到用户关闭了文档!");
			// Every key is logged with whatever value the Bundle holds, so both the keys and the
			// value types depend on the sender.
			Iterator<String> iter = bundle.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Log.d("WpsCloseReceiver", "key="+key+",value="+bundle.get(key));
			}
		}
	}
}
