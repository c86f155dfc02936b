/*
 * Plays rounds and checks their rules. A press low on the screen makes a nail that follows the
 * finger and is kept only if released on the board. Four taps drive the nail in, with sound, shake
 * and vibration unless they are switched off, and the round ends when a one-minute countdown
 * reaches zero. Badges are read as badge_N booleans in the preferences. Some tests set activity
 * fields such as nailCountAll, touchWithoutErr and touchWithErr directly to reach a threshold
 * without playing up to it.
 */
package com.ixritec.hammernail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class RoundTest extends GameTest {
	// The 320x470 screen: a press in its lower half makes a nail, the board's ellipse spans
	// y 89..230 around (160, 160).
	static final float X = 160, LOW = 400, BOARD = 200, ON_NAIL = 180, OUTSIDE = 460;

	RelativeLayout nails() {
		return view(R.id.nails);
	}

	/**
	 * Drags from the lower half onto the board and lets go, then idles 20 ms for posted work. Each
	 * press adds one child to the nails layout, so the new nail is the last child.
	 */
	NailView placeNail() {
		touch(MotionEvent.ACTION_DOWN, X, LOW);
		touch(MotionEvent.ACTION_MOVE, X, BOARD);
		touch(MotionEvent.ACTION_UP, X, BOARD);
		passTime(20);
		return (NailView) nails().getChildAt(nails().getChildCount() - 1);
	}

	/**
	 * A key that was never written reads as false, so an unearned badge needs no stored entry.
	 */
	boolean badge(int badge) {
		return prefs().getBoolean("badge_" + badge, false);
	}

	/**
	 * Reads the named MediaPlayer field by reflection and returns its shadow state. STARTED means
	 * the sound was played; PREPARED means it was only loaded.
	 */
	ShadowMediaPlayer.State sound(String field) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, field)).getState();
	}

	@Test
	public void playShowsTheGameClearsTheNailsAndCountsDown() {
		click(R.id.btn_play);
		// A nail is left over from this first round so that the second Play can be shown to clear
		// it; passTime(0) then runs the tasks Play has already posted.
		placeNail();
		click(R.id.btn_menu);
		click(R.id.btn_play);
		passTime(0);
		assertEquals(View.VISIBLE, view(R.id.mainScreen).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.menuScreen).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.btn_share).getVisibility());
		assertEquals(0, nails().getChildCount());
		assertEquals("00:59", timer());
		passTime(1000);
		assertEquals("00:58", timer());
	}

	@Test
	public void aNailIsPlacedUnderTheFingerDraggedAndKeptOnlyOnTheBoard() {
		click(R.id.btn_play);
		touch(MotionEvent.ACTION_DOWN, X, LOW);
		// The nail already exists on ACTION_DOWN, before any move or release.
		NailView nail = (NailView) nails().getChildAt(0);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) nail.getLayoutParams();
		// 320 / 15 = 21 wide, (int) (21 * 3.03) = 63 high, its bottom edge on the finger
		assertEquals(X - 10, at.leftMargin, 0);
		assertEquals(LOW - 63, at.topMargin, 0);
		touch(MotionEvent.ACTION_MOVE, X + 20, BOARD);
		assertEquals(BOARD - 63, at.topMargin, 0);
		touch(MotionEvent.ACTION_UP, X + 20, BOARD);
		assertEquals(1, nails().getChildCount());
		assertEquals(1, activity.touchCnt);

		// Releasing at y 460, below the board, drops the nail and leaves the touch count at 1. A
		// press that starts at y 200, in the upper half, makes no nail.
		touch(MotionEvent.ACTION_DOWN, X, LOW);
		touch(MotionEvent.ACTION_UP, X, OUTSIDE);
		assertEquals(1, nails().getChildCount());
		assertEquals(1, activity.touchCnt);
		touch(MotionEvent.ACTION_DOWN, X, BOARD);
		assertEquals(1, nails().getChildCount());
	}

	@Test
	public void fourTapsHammerANailInWithSoundShakeAndVibration() {
		click(R.id.btn_play);
		NailView nail = placeNail();
		// The nail placed at BOARD has topMargin 200 - 63 = 137 and spans y 137..200, so y 180
		// hits it.
		tap(X, ON_NAIL);
		assertEquals(1, nail.step);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("hammer_sound"));
		assertNotNull(view(R.id.mainScreen).getAnimation());
		assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		tap(X, ON_NAIL);
		tap(X, ON_NAIL);
		// After three taps only the final-hit player has been prepared. The fourth tap starts it,
		// sets step 4 and adds one to the saved nails count that score shows.
		assertEquals(ShadowMediaPlayer.State.PREPARED, sound("hammer_sound_final"));
		tap(X, ON_NAIL);
		assertEquals(4, nail.step);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("hammer_sound_final"));
		assertEquals(1, prefs().getInt("nails", 0));
		assertEquals("1", ((TextView) view(R.id.score)).getText().toString());
	}

	@Test
	public void effectsThatAreSwitchedOffStayOff() {
		click(R.id.btn_options);
		// All three effects start checked, so each click switches one off.
		click(R.id.issound);
		click(R.id.isshake);
		click(R.id.isvibro);
		click(R.id.option_back);
		click(R.id.btn_play);
		placeNail();
		tap(X, ON_NAIL);
		assertEquals(ShadowMediaPlayer.State.PREPARED, sound("hammer_sound"));
		assertNull(view(R.id.mainScreen).getAnimation());
		assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void aNewBadgeIsSavedOnceAndPopsUpUntilTappedAfterASecond() {
		click(R.id.btn_play);
		placeNail();
		// Four taps straight after placing finish the nail within a second of its making.
		for (int i = 0; i < 4; i++) tap(X, ON_NAIL);
		assertTrue(badge(14));
		View popup = view(R.id.badge_desc);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(activity.getString(R.string.got) + "\nA nail in 1 second",
				((TextView) view(R.id.badge_desc_text)).getText().toString());
		assertEquals(R.drawable.badge_done, shadowOf(((ImageView) view(R.id.badge_desc_img)).getDrawable()).getCreatedFromResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound("new_badge_sound"));
		// A tap straight away leaves the popup up; only a tap after a second closes it.
		popup.performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		passTime(1000);
		popup.performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());

		// Saving a badge that is already saved returns false and brings up no popup.
		assertFalse(activity.saveBadge(14));
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void badgesForNailsInAllAndForAFastNail() {
		int[][] countToBadge = {{9, 0}, {49, 1}, {299, 2}};
		for (int[] c : countToBadge) {
			activity.nailCountAll = c[0];
			// Starting from counts of 9, 49 and 299, each nailFinished call earns badge 0, 1 and 2
			// in turn.
			activity.nailFinished(null);
			assertTrue(badge(c[1]));
		}
		// 5 s, 3 s and 1 s from the nail's making to its last tap
		long[][] millisToBadge = {{5500, -1}, {4500, 12}, {2500, 13}, {500, 14}};
		// Each NailView is built, aged by the passed time, then given four downs; c[1] is the
		// highest badge expected, or -1 for none. Saved badges persist across rows: 5.5 s earns
		// none of 12..14, 4.5 s earns 12, 2.5 s adds 13 and 0.5 s adds 14.
		for (long[] c : millisToBadge) {
			NailView nail = new NailView(activity);
			passTime(c[0]);
			for (int i = 0; i < 4; i++) nail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			for (int b = 12; b <= 14; b++) assertEquals(b <= c[1], badge(b));
		}
	}

	@Test
	public void badgesForNailsInOneMinute() {
		int[][] nailsToBadge = {{19, -1}, {50, 5}, {30, 4}, {20, 3}};
		// Each row builds a NailView, adds its amount to nailCountAll, and checks the badge at 59
		// s and again at 60 s. 19 earns nothing; 50, 30 and 20 earn badges 5, 4 and 3. Earned
		// badges stay, so after row c every b >= c[1] is set.
		for (int[] c : nailsToBadge) {
			new NailView(activity);
			activity.nailCountAll += c[0];
			passTime(59000);
			// The row that earns nothing checks badge 3 instead of the index -1.
			assertFalse(badge(c[1] < 0 ? 3 : c[1]));
			passTime(1000);
			for (int b = 3; b <= 5; b++) assertEquals(c[1] >= 0 && b >= c[1], badge(b));
		}
	}

	@Test
	public void badgesForHitsWithoutAMissAndForMisses() {
		click(R.id.btn_play);
		placeNail();
		passTime(5100);
		for (int t = 0; t < 4; t++) tap(X, ON_NAIL);
		placeNail();
		tap(X, ON_NAIL);
		// Two placed nails plus five hits make 7 touches without a miss.
		assertEquals(7, activity.touchWithoutErr);
		// A tap at y 220 falls below the nail's 137..200 span, so it is a miss.
		tap(X, BOARD + 20);
		activity.touchWithoutErr = 600;
		tap(X, ON_NAIL);
		assertFalse(badge(7));
		// Right after the miss, the next hit restarts the run at 1 even though the field was set
		// to 600, so badge 7 waits for the following hit.
		assertEquals(1, activity.touchWithoutErr);
		activity.touchWithoutErr = 600;
		tap(X, ON_NAIL);
		assertTrue(badge(7));
		assertFalse(badge(6));

		// Rows give the run length, the badge and whether it is expected: 149 earns nothing, 150
		// earns badge 6 and 3000 earns badge 8.
		int[][] hitsToBadge = {{149, 6, 0}, {150, 6, 1}, {3000, 8, 1}};
		for (int[] c : hitsToBadge) {
			activity.touchWithoutErr = c[0];
			activity.checkAccuracy();
			assertEquals(c[2] == 1, badge(c[1]));
		}
		assertFalse(badge(15));

		// misses: each new badge starts the count again
		long[][] missesToBadge = {{4, -1, 4}, {5, 15, 0}, {14, -1, 14}, {15, 16, 0}, {30, 17, 0}, {30, -1, 30}};
		// Rows give the misses set, the badge earned (-1 for none) and the count read back. 5, 15
		// and 30 earn badges 15, 16 and 17 and drop the count to 0. The last row's 30 stays at 30
		// because badge 17 is already earned.
		for (long[] c : missesToBadge) {
			activity.touchWithErr = c[0];
			activity.checkUnAccuracy();
			assertEquals(c[2], activity.touchWithErr);
		}
		for (int b = 15; b <= 17; b++) assertTrue(badge(b));
	}

	@Test
	public void badgesForMinutesOfPlay() {
		long[][] minutesToBadge = {{5, 9}, {15, 10}, {60, 11}};
		long played = 0;
		// No round is started, so play time runs from launch. Each row idles to one second short
		// of 5, 15 and 60 minutes and sees no badge, then adds the last second. played holds the
		// total already idled, so each wait is only the gap to the next mark.
		for (long[] c : minutesToBadge) {
			passTime(c[0] * 60000 - played - 1000);
			assertFalse(badge((int) c[1]));
			passTime(1000);
			assertTrue(badge((int) c[1]));
			played = c[0] * 60000;
		}
	}

	@Test
	public void theRoundEndsAtZeroAndOffersAVideo() {
		click(R.id.btn_play);
		// After 57 s the timer reads 00:0x and no video offer is up; 3 s more bring the countdown
		// to zero.
		passTime(57000);
		assertTrue(timer().startsWith("00:0"));
		assertEquals(View.INVISIBLE, view(R.id.video_offer).getVisibility());
		passTime(3000);
		assertEquals(View.INVISIBLE, view(R.id.timer).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.btn_share).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.video_offer).getVisibility());
		// Once the round is over, a press low on the screen makes no nail.
		touch(MotionEvent.ACTION_DOWN, X, LOW);
		assertEquals(0, nails().getChildCount());
	}

	@Test
	public void aWatchedVideoGivesThirtySecondsMore() {
		click(R.id.btn_play);
		passTime(60000);
		// The logged ads are counted first to show that refusing the offer logs none.
		int ads = adLog().size();
		click(R.id.video_offer_no);
		passTime(0);
		assertEquals(View.INVISIBLE, view(R.id.video_offer).getVisibility());
		assertEquals(ads, adLog().size());

		// No hid the offer, so it is shown again by hand before Yes.
		view(R.id.video_offer).setVisibility(View.VISIBLE);
		click(R.id.video_offer_yes);
		assertEquals(View.INVISIBLE, view(R.id.video_offer).getVisibility());
		assertTrue(adLog().get(adLog().size() - 1).startsWith("Unity Ads video shown"));
		// The watched video completes on the looper's next turn. The countdown then restarts at 30
		// s, shown as 00:29, share is hidden and presses make nails again.
		passTime(0);
		assertEquals("00:29", timer());
		assertEquals(View.INVISIBLE, view(R.id.btn_share).getVisibility());
		touch(MotionEvent.ACTION_DOWN, X, LOW);
		assertEquals(1, nails().getChildCount());
	}
}
