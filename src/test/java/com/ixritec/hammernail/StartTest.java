/*
 * Checks a cold start with a saved score of 7: the window is full screen, only the menu shows, the
 * score reads 7, a banner is requested and video ads can show.
 */
package com.ixritec.hammernail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.ads.android.UnityAds;

import org.junit.Test;

public class StartTest extends GameTest {
	@Test
	public void opensFullScreenOnTheMenuWithTheSavedScore() {
		prefs().edit().putInt("nails", 7).commit();
		// The activity is rebuilt because the one from startGame read the preferences before the
		// score was saved.
		activity = start().get();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(View.VISIBLE, view(R.id.menuScreen).getVisibility());
		for (int id : new int[] {R.id.mainScreen, R.id.resultsScreen, R.id.optionsScreen, R.id.video_offer}) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}
		assertEquals("7", ((TextView) view(R.id.score)).getText().toString());
		assertTrue(adLog().contains("AdMob banner loaded"));
		assertTrue(UnityAds.canShow());
	}
}
