/*
 * Base class for the Robolectric tests. Before each test it builds MainActivity through its full
 * start-up and stores it in activity. Subclasses use the helpers to find and click views, send
 * touches through the window, advance the main looper's clock, and read the preferences and the ad
 * log. Every helper acts on the current activity field, so a test that builds a new activity must
 * assign it before calling them.
 */
package com.ixritec.hammernail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the game as the host does and drives it as a player: clicks, touches and time. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	MainActivity activity;

	@Before
	public void startGame() {
		activity = start().get();
	}

	ActivityController<MainActivity> start() {
		// Each media player gets media info with a 1000 ms duration and no preparation delay, so
		// the activity's sounds can be prepared under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	SharedPreferences prefs() {
		return activity.getSharedPreferences("HAMMER_NAIL_PIN", Context.MODE_PRIVATE);
	}

	String timer() {
		return ((TextView) view(R.id.timer)).getText().toString();
	}

	<T extends View> T view(int id) {
		return activity.findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
	}

	/** A touch at a screen point, dispatched through the window. */
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// Sending the event to the decor view lets the activity's own touch handling see it, as a
		// finger on the screen would.
		activity.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void passTime(long millis) {
		// Advances the clock and runs every main-looper task that falls due within that time.
		// Countdowns and delayed posts move only through this method.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<String> adLog() {
		List<String> shown = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdStandIn")) shown.add(item.msg);
		return shown;
	}
}
