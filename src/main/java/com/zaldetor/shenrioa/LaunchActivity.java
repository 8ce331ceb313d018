/*
 * Sets up the shared ConstApp before the base launch activity runs. It sets the app key, registers
 * layout, view and drawable IDs under their "R.…" string names so the base code can look them up,
 * and names the main, settings, server and launch activity classes.
 */
package com.zaldetor.shenrioa;

import android.os.Bundle;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.activity.BaseLaunchActivity;

public class LaunchActivity extends BaseLaunchActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ConstApp constApp = (ConstApp)getApplicationContext();
		constApp.setAppkey("shenrioa");

		// 动态ID设定
		constApp.getResMap().put("R.layout.activity_launch", R.layout.activity_launch);
		constApp.getResMap().put("R.layout.activity_security", R.layout.activity_security);
		constApp.getResMap().put("R.id.nine_con", R.id.nine_con);
		constApp.getResMap().put("R.id.show_set_info", R.id.show_set_info);
		constApp.getResMap().put("R.drawable.lock", R.drawable.lock);
		constApp.getResMap().put("R.drawable.ic_launcher", R.drawable.ic_launcher);
		constApp.getResMap().put("R.drawable.indicator_lock_area", R.drawable.indicator_lock_area);

		// 主Activity指定
		constApp.setMainActivity("com.zaldetor.shenrioa.MainActivity");
		// 设置Activity指定
		constApp.setSettingsActivity("com.zaldetor.shenrioa.SettingsActivity");
		// 服务器设置Activity指定
		constApp.setServerActivity("com.zaldetor.shenrioa.ServerActivity");
		// 启动Activity指定
		constApp.setLaunchActivity("com.zaldetor.shenrioa.LaunchActivity");

		// Called last, so the base class's onCreate sees the key, resource map and activity names
		// already set.
		super.onCreate(savedInstanceState);

	}
}
