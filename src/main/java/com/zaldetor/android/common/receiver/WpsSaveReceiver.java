/*
 * On the file-save broadcast, logs every extra, then splits the ThirdPackage extra into document
 * type, session id and document id. It stores these, together with SavePath, in the application's
 * unsaved-document map, keyed by document id. onReceive only filters the action, while
 * onReceiveSave does the parsing and storing.
 */
package com.zaldetor.android.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zaldetor.android.common.ConstApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * WPS文件保存广播接收器
 */
public class WpsSaveReceiver extends BroadcastReceiver {

	
	/**
	 * 文档保存时的回调
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("cn.wps.moffice.file.save")) {
			onReceiveSave(context,intent);
		} 
	}

	/**
	 * 文档保存时的回调
	 * @param intent
	 */
	public void onReceiveSave(Context context, Intent intent){
		// Does no action check of its own, so it handles whatever intent it is given.
		Bundle bundle = intent.getExtras();
		Log.d("WpsSaveReceiver", "监听到用户保存了文档!");
		Iterator<String> iter = bundle.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			Log.d("WpsSaveReceiver", "key="+key+",value="+bundle.get(key));
		}
		 
		//提取应用自定义参数
		String thirdPackage = bundle.getString("ThirdPackage");
		String savePath = bundle.getString("SavePath");
		// The application object must be a ConstApp, or the cast throws ClassCastException.
		ConstApp constApp = ((ConstApp)context.getApplicationContext());
		// 文档类型_会话id_文档标识
		String [] varArray =  thirdPackage.split("_");
		Map<String,String> vMap = new HashMap<String,String>();
		vMap.put("docType", varArray[0]);	//文档类型
		vMap.put("jsessionid", varArray[1]);//会话id
		vMap.put("docId", varArray[2]);		//文档标识
		vMap.put("savePath", savePath);		//文档保存路径
		// Entries are keyed by docId, so a second save of the same document replaces the first
		// entry under the usual Map.put rule.
		constApp.getUnsaveDocMap().put(vMap.get("docId"), vMap);
		Log.d("WpsSaveReceiver", "将所保存文档的信息放入系统全局变量:"+vMap);
	}
}
