/*
 * Walks the screens outside a round: the badge grid, options kept across restarts, and every way
 * back to the menu. It also covers interstitial order and spacing, sharing a picture after a
 * storage permission, the more-games link and rebinding video ads on resume. Screens are told
 * apart only by the visibility of menuScreen, mainScreen, resultsScreen and optionsScreen. Ads are
 * counted through the lines GameTest.adLog collects.
 */
package com.ixritec.hammernail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

public class ScreensTest extends GameTest {
	void assertOnTheMenu() {
		assertEquals(View.VISIBLE, view(R.id.menuScreen).getVisibility());
		for (int id : new int[] {R.id.mainScreen, R.id.resultsScreen, R.id.optionsScreen}) {
			assertEquals(View.INVISIBLE, view(id).getVisibility());
		}
	}

	int resId(ImageView image) {
		// Robolectric records the resource id each drawable was created from, so the image shown
		// can be checked without comparing pixels.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends a whole press, down then up, through the activity's key dispatch.
	 */
	void pressKey(int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void resultsShowAllBadgesThreeARowAndGoBack() {
		// Badge 4 is the only badge marked earned.
		prefs().edit().putBoolean("badge_4", true).commit();
		String[] names = activity.getResources().getStringArray(R.array.badges);
		for (int button : new int[] {R.id.btn_results, R.id.btn_badge}) {
			click(button);
			assertEquals(View.VISIBLE, view(R.id.resultsScreen).getVisibility());
			ViewGroup rows = view(R.id.badges_layout);
			assertEquals(7, rows.getChildCount());
			// Six rows of three hold the 18 badges: i / 3 picks the row and i % 3 the column, so
			// badge 4 is row 1, column 1. The seventh row starts with the back button.
			for (int i = 0; i < 18; i++) {
				ImageView badge = (ImageView) ((ViewGroup) rows.getChildAt(i / 3)).getChildAt(i % 3);
				assertEquals(i == 4 ? R.drawable.badge_done : R.drawable.badge_undone, resId(badge));
				// Only earned badges get a click listener that opens their description.
				assertEquals(i == 4, badge.hasOnClickListeners());
			}
			((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
			assertEquals(View.VISIBLE, view(R.id.badge_desc).getVisibility());
			assertEquals(names[4], ((TextView) view(R.id.badge_desc_text)).getText().toString());
			assertEquals(R.drawable.badge_done, resId(view(R.id.badge_desc_img)));

			ImageView back = (ImageView) ((ViewGroup) rows.getChildAt(6)).getChildAt(0);
			assertEquals(R.drawable.btn_back, resId(back));
			back.performClick();
			assertOnTheMenu();
		}
	}

	@Test
	public void optionsAreKeptAcrossRestarts() {
		click(R.id.btn_options);
		for (int id : new int[] {R.id.issound, R.id.isshake, R.id.isvibro}) {
			assertTrue(((CheckBox) view(id)).isChecked());
		}
		click(R.id.isshake);
		click(R.id.option_back);
		assertOnTheMenu();

		// A new activity must read the options back from the preferences written before.
		activity = start().get();
		assertTrue(((CheckBox) view(R.id.issound)).isChecked());
		assertFalse(((CheckBox) view(R.id.isshake)).isChecked());
		assertTrue(((CheckBox) view(R.id.isvibro)).isChecked());
	}

	@Test
	public void everyWayBackShowsTheMenuStopsTheCountdownAndLimitsInterstitials() {
		// the host's clock starts near 0, where a phone's is long past the first 20 s
		passTime(20000);
		// Leaving a round with Back logs one interstitial. Every other way back within the next 20
		// s logs none, and one more appears after another 20 s.
		int ads = adLog().size();
		click(R.id.btn_play);
		passTime(1500);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertOnTheMenu();
		// The countdown must stay frozen while on the menu.
		String stopped = timer();
		passTime(3000);
		assertEquals(stopped, timer());
		assertEquals(ads + 1, adLog().size());

		click(R.id.btn_options);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertOnTheMenu();
		click(R.id.btn_results);
		pressKey(KeyEvent.KEYCODE_BACK);
		assertOnTheMenu();
		click(R.id.btn_play);
		click(R.id.btn_menu);
		assertOnTheMenu();
		assertEquals(ads + 1, adLog().size());

		passTime(20000);
		click(R.id.btn_options);
		click(R.id.option_back);
		assertEquals(ads + 2, adLog().size());

		// Menu keeps the activity on the menu; Back from the menu finishes it.
		pressKey(KeyEvent.KEYCODE_MENU);
		assertOnTheMenu();
		assertFalse(activity.isFinishing());
		pressKey(KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void interstitialsComeFromWazzThenAdMobThenAdColony() {
		// Four calls on a new controller show Wazz, AdMob and AdColony once each, and the fourth
		// shows nothing. Once the posted close callbacks run, AdMob and AdColony show again but
		// Wazz does not. After 31 minutes, past the 30-minute expiry of unshown AdColony ads, the
		// pair shows once more.
		AdsController ads = new AdsController(activity);
		int before = adLog().size();
		for (int i = 0; i < 4; i++) ads.showInterstitial();
		passTime(0);
		ads.showInterstitial();
		ads.showInterstitial();
		passTime(31 * 60 * 1000);
		ads.showInterstitial();
		ads.showInterstitial();
		assertEquals(Arrays.asList(
				"Wazz interstitial shown", "AdMob interstitial shown", "AdColony interstitial shown",
				"AdMob interstitial shown", "AdColony interstitial shown",
				"AdMob interstitial shown", "AdColony interstitial shown"),
				adLog().subList(before, adLog().size()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareAsksForStorageThenSharesAPictureOfTheBoard() throws Exception {
		click(R.id.btn_play);
		passTime(60000);
		click(R.id.btn_share);
		// Share first asks for storage with request code 108 and starts no chooser yet.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(108, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertFalse(Intent.ACTION_CHOOSER.equals(shadowOf(activity).getNextStartedActivity().getAction()));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Granting the permission and delivering the result starts the chooser.
		activity.onRequestPermissionsResult(108, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertEquals(activity.getString(R.string.title), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		for (int part : new int[] {R.string.desc, R.string.hash, R.string.url}) {
			assertTrue(text.contains(activity.getString(part)));
		}
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		byte[] png = Files.readAllBytes(picture.toPath());
		// A PNG file holds the letters PNG at bytes 1..3 and the image width, big-endian, at bytes
		// 16..19. The picture must be as wide as the share view.
		assertEquals("PNG", new String(png, 1, 3));
		assertEquals(view(R.id.share).getWidth(), ByteBuffer.wrap(png, 16, 4).getInt());
	}

	@Test
	public void moreGamesOpensTheStoreOrElseItsWebPage() {
		click(R.id.btn_more);
		assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), shadowOf(activity).getNextStartedActivity().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With this on, Robolectric throws ActivityNotFoundException for intents no activity
		// resolves. Only the web address resolves, so the store link fails and the web page opens.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.btn_more);
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void resumingBindsUnityAdsToTheActivityAgain() {
		ActivityController<MainActivity> first = start();
		activity = start().get();
		// The second activity was bound last, so the video must name the first activity after it
		// resumes.
		first.pause().resume();
		activity = first.get();
		view(R.id.video_offer).setVisibility(View.VISIBLE);
		click(R.id.video_offer_yes);
		assertEquals("Unity Ads video shown on " + activity, adLog().get(adLog().size() - 1));
	}
}
