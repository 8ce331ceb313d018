/*
 * Runs the pattern lock shown before the main screen. onCreate reads the saved PASSWORD; when it
 * is empty, the lock is skipped and unlock runs at once. Otherwise it loads the layout through the
 * app's resource map and adds a LockView. The view turns each finished stroke into a digit string
 * and hands it to checkPattern. A match calls unlock, which marks the app as logged in, starts the
 * main activity named by the app and finishes.
 */
package com.zaldetor.android.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldetor.android.common.ConstApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动图案解锁界面. 图案为依次划过的点的序号 (1 到 9, 自上而下逐行), 与服务端设定并由
 * loginCallback 保存的 PASSWORD 比较. 所用资源由启动界面放入 ConstApp.getResMap().
 */
public class SecurityActivity extends Activity {

	/**
	 * Set only when a pattern exists; checkPattern writes the retry message into it.
	 */
	private TextView showSetInfo;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstApp app = (ConstApp) getApplicationContext();
		// The empty default means "no pattern set", which the next check treats as unlocked.
		password = getSharedPreferences(app.getSpfileName(), Context.MODE_PRIVATE).getString("PASSWORD", "");
		if (password.length() == 0) {
			// 未设定解锁图案, 直接进入
			Log.d("SecurityActivity", "未设定解锁图案");
			unlock();
			// Returning skips setContentView, so this activity never shows a layout when no
			// pattern is set.
			return;
		}
		// Layout, view and drawable ids are looked up by their "R..." names in the app's map, not
		// through this package's R class.
		setContentView(app.getResMap().get("R.layout.activity_security"));
		showSetInfo = (TextView) findViewById(app.getResMap().get("R.id.show_set_info"));
		ViewGroup nineCon = (ViewGroup) findViewById(app.getResMap().get("R.id.nine_con"));
		nineCon.addView(new LockView(this, app), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 图案画完后校验
	 */
	void checkPattern(String pattern) {
		// This is a plain string match. Strokes 1-2-3-5-7-8-9 give "1235789", and only that exact
		// order matches.
		if (password.equals(pattern)) {
			unlock();
		} else {
			showSetInfo.setText("解锁图案不正确，请重新滑动解锁。");
		}
	}

	private void unlock() {
		ConstApp app = (ConstApp) getApplicationContext();
		// The login flag is set before the main screen starts.
		app.setAlreadyLogin(true);
		try {
			// The main screen is found by class name through reflection.
			startActivity(new Intent(this, Class.forName(app.getMainActivity())));
		} catch (ClassNotFoundException e) {
			Log.e("SecurityActivity", "主界面不存在:" + app.getMainActivity(), e);
		}
		// finish() runs even when the class is missing, so the lock closes either way.
		finish();
	}

	/**
	 * 九个点的画布: 点在宽高中较小者的正方形内, 三行三列, 居中.
	 */
	class LockView extends View {
		private final Drawable pointDrawable;
		private final Drawable touchedDrawable;
		private final Drawable logoDrawable;
		private final Paint linePaint = new Paint();
		/**
		 * Holds the 0-based indices of the points hit in the current stroke, in hit order and
		 * without repeats.
		 */
		private final List<Integer> touched = new ArrayList<Integer>();

		LockView(Context context, ConstApp app) {
			super(context);
			pointDrawable = getResources().getDrawable(app.getResMap().get("R.drawable.lock"));
			touchedDrawable = getResources().getDrawable(app.getResMap().get("R.drawable.indicator_lock_area"));
			logoDrawable = getResources().getDrawable(app.getResMap().get("R.drawable.ic_launcher"));
			linePaint.setColor(Color.rgb(0x33, 0x99, 0xff));
			linePaint.setStrokeWidth(8);
		}

		/**
		 * A 600×900 view gives 600/3 = 200 px per cell.
		 */
		private float cell() {
			return Math.min(getWidth(), getHeight()) / 3f;
		}

		private float centerX(int index) {
			// The first term centres the 3-cell square horizontally, and index % 3 is the column.
			// For 600×900, index 4 gives 0 + 1.5×200 = 300.
			return (getWidth() - 3 * cell()) / 2 + (index % 3 + 0.5f) * cell();
		}

		private float centerY(int index) {
			// For 600×900, the top margin is (900 − 600)/2 = 150, and index 4 (row 1) gives 150 +
			// 300 = 450.
			return (getHeight() - 3 * cell()) / 2 + (index / 3 + 0.5f) * cell();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// r is both the logo's size and the half-size of each point; a 200 px cell gives r =
			// 50 and 100 px points.
			int r = (int) (cell() / 4);
			logoDrawable.setBounds(0, 0, r, r);
			logoDrawable.draw(canvas);
			// Lines join each pair of consecutive touched points and are drawn before the points,
			// so the points cover the line ends.
			for (int i = 1; i < touched.size(); i++) {
				int from = touched.get(i - 1), to = touched.get(i);
				canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
			}
			for (int i = 0; i < 9; i++) {
				Drawable d = touched.contains(i) ? touchedDrawable : pointDrawable;
				d.setBounds((int) centerX(i) - r, (int) centerY(i) - r, (int) centerX(i) + r, (int) centerY(i) + r);
				d.draw(canvas);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A new press starts a new stroke, dropping any points left from before.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touched.clear();
			}
			// The hit zone is a square with half-width cell/3, about 66 px for a 200 px cell. The
			// zones are 200 px apart and do not overlap, so one event hits at most one point.
			float r = cell() / 3;
			// Down, move and up events are all tested. A point is added only if some event lands
			// inside its zone, so a fast swipe can pass over a point without adding it.
			for (int i = 0; i < 9; i++) {
				if (!touched.contains(i) && Math.abs(event.getX() - centerX(i)) < r
						&& Math.abs(event.getY() - centerY(i)) < r) {
					touched.add(i);
				}
			}
			// A release with no point touched ends the stroke without a check.
			if (event.getAction() == MotionEvent.ACTION_UP && !touched.isEmpty()) {
				StringBuilder pattern = new StringBuilder();
				for (int i : touched) {
					// Indices are stored from 0, so adding 1 gives the digits 1 to 9.
					pattern.append(i + 1);
				}
				// Clearing before the check means the view redraws empty after a wrong pattern.
				touched.clear();
				checkPattern(pattern.toString());
			}
			invalidate();
			// Returning true for the down event is what keeps the move and up events coming to
			// this view.
			return true;
		}
	}
}
