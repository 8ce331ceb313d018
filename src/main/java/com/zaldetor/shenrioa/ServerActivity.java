package com.zaldetor.shenrioa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.zaldetor.android.common.ConstApp;
import com.zaldetor.android.common.plugins.SystemHelper;
import com.zaldetor.core.common.util.CommonUtil;

public class ServerActivity extends Activity {

	private EditText mServerUrlView; // 服务器地址
	private String mServerUrl; // 服务器地址

	ConstApp constApp;
	SharedPreferences shareDate;

	/**
	 * 显示连接测试结果对话框
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A test thread can finish after save has already called finish(), so no dialog is
			// shown on a closing screen.
			if (isFinishing()) {	// 已保存并离开此画面
				return;
			}
			new AlertDialog.Builder(ServerActivity.this)
					.setTitle("测试结果")
					.setMessage(msg.what == 1 ? "连接成功!" : "连接不成功").show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server);

		// The cast requires the application object to be a ConstApp, which also supplies the
		// preferences file name.
		constApp = (ConstApp) getApplicationContext();
		String sName = constApp.getSpfileName();
		shareDate = getSharedPreferences(sName, Context.MODE_PRIVATE);

		// 读取已保存的服务器地址
		mServerUrl = shareDate.getString("SERVERURL", "");

		mServerUrlView = (EditText) findViewById(R.id.serverUrl);
		if (CommonUtil.empty(mServerUrl)) {
			mServerUrl = "http://203.0.113.10:8888";
		}

		// 去掉地址中的http://
		mServerUrl = mServerUrl.replace("http://", "");
		mServerUrlView.setText(mServerUrl);

		// 测试连接
		findViewById(R.id.server_test_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 地址不用输入http://
						mServerUrl = mServerUrlView.getText().toString()
								.trim();
						mServerUrl = processServerUrl(mServerUrl);

						// testOnline runs off the UI thread, and its result reaches the dialog
						// only through handler messages.
						new Thread() {
							@Override
							public void run() {
								boolean bOnLine = SystemHelper
										.testOnline(mServerUrl);
								if (bOnLine) {
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(0);
								}

							}
						}.start();

					}
				});

		// 保存地址
		findViewById(R.id.server_save_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 地址不用输入http://

						mServerUrl = mServerUrlView.getText().toString();
						mServerUrl = processServerUrl(mServerUrl);

						// 保存到本地
						shareDate.edit().putString("SERVERURL", mServerUrl)
								.commit();
						// 保存到内存
						constApp.setServerUrl(mServerUrl);

						// 跳回主界面
						Intent sIntent = new Intent();
						sIntent.setClass(ServerActivity.this,
								MainActivity.class);
						startActivity(sIntent); // 跳转
						finish();

					}
				});

	}

	/**
	 * 处理URL地址，得到完整URL
	 */
	private String processServerUrl(String serverUrl) {
		serverUrl = "http://" + serverUrl.trim();
		String sstr = "/";
		if (serverUrl.endsWith(sstr)) {
			serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
		}

		return serverUrl;
	}

}
