/*
 * Runs a one-minute nail-hammering game with a menu, a results grid of badges, an options screen
 * with sound, shake and vibration toggles, ads and image sharing. The activity holds game state,
 * timers, sounds and SharedPreferences access. The nested fragment builds the screens, switches
 * between them by toggling visibility, and turns floor touches into nails. A countdown runnable
 * ends each round, and a watched reward video restarts it with 30 seconds. Badges are stored as
 * "badge_<index>" booleans and the lifetime nail count as "nails", all in one preferences file.
 * saveBadge is the single place a badge is stored and announced.
 */
package com.ixritec.hammernail;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class MainActivity extends ShareActivity
		implements UnityAdsLoader.UnityAdsLoaderCallback {

	/**
	 * Converts density-independent pixels to whole pixels for the current screen, truncating the
	 * result; at density 3.0, dp(20) gives 60.
	 */
	private int dp(int dips) {
		Resources r = getResources();
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				dips,
				r.getDisplayMetrics()
		);
	}

	private AdsController adsController;
	private UnityAdsLoader unityAdsLoader;
	private RelativeLayout mainScreen;
	private ArrayList<NailView> nails;
	private ArrayList<Integer> badges_id_done;
	private TranslateAnimation shake;
	private AlphaAnimation badge_in;
	private Vibrator vib;
	private MediaPlayer hammer_sound;
	private MediaPlayer hammer_sound_final;
	private MediaPlayer new_badge_sound;
	/**
	 * Holds the index in nails of the nail placed by the latest ACTION_DOWN, -1 when there is
	 * none, and -2 after nailFinished until the next touch-up inside the target ellipse resets it
	 * to -1.
	 */
	private int inProgress = -1; // гвоздь в процессе забивки
	public int nailCountAll = 0;
	private boolean isSound = true;
	private boolean isShake = true;
	private boolean isVibro = true;
	private boolean canCloseBadge = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the existing fragment and a second add would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment())
					.commit();
		}

		// The fragment's view code reads adsController, unityAdsLoader, nails, badges_id_done, the
		// three settings flags and nailCountAll through its activity reference, so all of them are
		// set up here.
		adsController = new AdsController(this);
		unityAdsLoader = new UnityAdsLoader(this, false, getString(R.string.unity_ads_id), this);

		nails = new ArrayList<NailView>();
		hammer_sound = MediaPlayer.create(this, R.raw.hammer);
		hammer_sound_final = MediaPlayer.create(this, R.raw.hammer_final);
		new_badge_sound = MediaPlayer.create(this, R.raw.badge);

		shake = new TranslateAnimation(0, 0, -3, 3);
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		badge_in = new AlphaAnimation(0.0f, 1.0f);
		badge_in.setDuration(300);
		badge_in.setFillAfter(true);
		// A setting that has never been saved reads as true, so sound, shake and vibration start
		// enabled.
		isSound = loadVar("isSound");
		isShake = loadVar("isShake");
		isVibro = loadVar("isVibro");
		nailCountAll = getNails();

		// Time badges 9, 10 and 11 fire 5, 15 and 60 minutes after this activity instance was
		// created; onDestroy cancels those still pending.
		badge9Timer.postDelayed(badge9Runnable, 5*60*1000);
		badge10Timer.postDelayed(badge10Runnable, 15*60*1000);
		badge11Timer.postDelayed(badge11Runnable, 60*60*1000);

		badges_id_done = new ArrayList<Integer>();
	}

	private final int TimeBetweenNs = 20 * 1000; // миллисекунды
	/**
	 * Starts at zero, so the first showInterstitial call always passes the time check.
	 */
	private long lastTimeAdShown = 0;

	/**
	 * Throttles interstitials to at most one per 20 seconds: after one is requested at 100000 ms,
	 * a call at 115000 does nothing and a call at 120001 requests another. The timestamp is
	 * updated whenever the controller is called, whatever the controller then does.
	 */
	public void showInterstitial() {
		if (System.currentTimeMillis() > (lastTimeAdShown + TimeBetweenNs)) {
			adsController.showInterstitial();
			lastTimeAdShown = System.currentTimeMillis();
		}
	}

	@Override
	public void onBackPressed() {
		// Back on the game, results or options screen acts like the menu button and returns to the
		// menu. Only when none of those is visible does the default handling run and leave the
		// activity.
		View mainScreen = findViewById(R.id.mainScreen);
		View resultsScreen = findViewById(R.id.resultsScreen);
		View optionsScreen = findViewById(R.id.optionsScreen);
		if (mainScreen.getVisibility() == View.VISIBLE
				|| resultsScreen.getVisibility() == View.VISIBLE
				|| optionsScreen.getVisibility() == View.VISIBLE ) {
			View v = findViewById(R.id.btn_menu);
			v.performClick();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Consumes the hardware menu key so it has no effect.
			case KeyEvent.KEYCODE_MENU:
				return true;
			default:  return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
		unityAdsLoader.onResume();
	}

	@Override
	protected void onDestroy() {
		// Pending badge timers and the countdown are cancelled before the players are released, so
		// no queued runnable runs after teardown.
		badge9Timer.removeCallbacks(badge9Runnable);
		badge10Timer.removeCallbacks(badge10Runnable);
		badge11Timer.removeCallbacks(badge11Runnable);
		counterHdl.removeCallbacks(counterRun);
		hammer_sound.release();
		hammer_sound_final.release();
		new_badge_sound.release();
		super.onDestroy();
	}

	/**
	 * Public so other classes can trigger a hit's feedback. mainScreen must already be assigned by
	 * the fragment's onCreateView before shake is enabled here.
	 */
	public void playHammer() {
		// звук молотка
		if (isSound) {
			// Pausing and seeking to zero restarts the sound on every hit instead of ignoring hits
			// that arrive while the previous sound is still playing.
			if (hammer_sound.isPlaying()) {
				hammer_sound.pause();
			}

			hammer_sound.seekTo(0);
			hammer_sound.start();
		}

		// тряска экрана
		if (isShake) {
			mainScreen.startAnimation(shake);
		}

		// вибро
		if (isVibro) {
			vib.vibrate(50);
		}
	}

	/**
	 * Same feedback as playHammer but with the final-hit sound.
	 */
	public void playFinalHammer() {
		// звук молотка
		if (isSound) {
			if (hammer_sound_final.isPlaying()) {
				hammer_sound_final.pause();
			}

			hammer_sound_final.seekTo(0);
			hammer_sound_final.start();
		}

		// тряска экрана
		if (isShake) {
			mainScreen.startAnimation(shake);
		}

		// вибро
		if (isVibro) {
			vib.vibrate(50);
		}
	}

	/**
	 * Marks the current nail as done, then persists and displays the new total. Thresholds are
	 * tested from highest to lowest, so one call checks only one badge: going from 49 to 50 stores
	 * badge 1 and shows it, while at 51 saveBadge(1) finds it stored and shows nothing.
	 */
	public void nailFinished(NailView nail) {
		inProgress = -2;

		nailCountAll++;
		setNails(nailCountAll);
		TextView score = (TextView) findViewById(R.id.score);
		score.setText(String.valueOf(nailCountAll));

		if (nailCountAll >= 300) {
			saveBadge(2);
		} else if (nailCountAll >= 50) {
			saveBadge(1);
		} else if (nailCountAll >= 10) {
			saveBadge(0);
		}
	}

	/**
	 * Touch counters updated by the floor listener for every touch-up inside the target ellipse.
	 */
	public long touchCnt = 0;
	public long touchWithoutErr = 0;
	public long touchWithErr = 0;

	/**
	 * Awards accuracy badges 6, 7 or 8 at 150, 600 or 3000 touches, checking the highest threshold
	 * first.
	 */
	public void checkAccuracy() {
		if (touchWithoutErr >= 3000) {
			saveBadge(8);
		} else if (touchWithoutErr >= 600) {
			saveBadge(7);
		} else if (touchWithoutErr >= 150) {
			saveBadge(6);
		}
	}

	/**
	 * Resets touchWithErr only when a badge is newly stored. Trace: at 5, badge 15 is stored and
	 * the count resets; the next time it reaches 5, badge 15 is already stored, so the count keeps
	 * climbing; at 15, badge 16 is stored and it resets again; it then climbs through both lower
	 * thresholds to 30 for badge 17.
	 */
	public void checkUnAccuracy() {
		if (touchWithErr >= 30) {
			if(saveBadge(17)) {
				touchWithErr = 0;
			};
		}else if (touchWithErr >= 15) {
			if(saveBadge(16)) {
				touchWithErr = 0;
			};
		}else if (touchWithErr >= 5) {
			if(saveBadge(15)) {
				touchWithErr = 0;
			};
		}
	}


	/**
	 * Reassigned on every access; every read and write in this class uses the same preferences
	 * file name.
	 */
	SharedPreferences sPref;

	/**
	 * Returns true when the key is missing or any exception occurs.
	 */
	private boolean loadVar(String key) {
		boolean var = true;
		try{
			sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
			var = sPref.getBoolean(key, true);
		}catch(Exception e){

		}
		return var;
	}

	/**
	 * commit writes synchronously on the calling thread. Any failure is swallowed, so the setting
	 * simply stays unsaved.
	 */
	private void setVar(String key, boolean val) {
		try{
			sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putBoolean(key, val);
			ed.commit();
		}catch(Exception e){

		}
	}

	/**
	 * Reads the stored flag for a badge index, false when it is missing or on any exception.
	 */
	private boolean loadBadge(int badge) {
		boolean var = false;
		try{
			sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
			var = sPref.getBoolean("badge_"+String.valueOf(badge), false);
		}catch(Exception e){

		}
		return var;
	}

	/**
	 * Returns true only when the badge was not stored before and the whole popup was shown. The
	 * flag is committed before any UI work, so if the index is out of range for the badges string
	 * array or the badges_done typed array, the badge stays stored, the exception is swallowed and
	 * false is returned.
	 */
	public boolean saveBadge(int badge) {
		try{
			boolean isSet = loadBadge(badge);
			if (!isSet) {
				sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
				SharedPreferences.Editor ed = sPref.edit();
				ed.putBoolean("badge_"+String.valueOf(badge), true);
				ed.commit();

				LinearLayout layout = (LinearLayout) findViewById(R.id.badge_desc);
				TextView badge_desc_text = (TextView) findViewById(R.id.badge_desc_text);
				ImageView badge_desc_img = (ImageView) findViewById(R.id.badge_desc_img);
				showBadge();

				String[] badges_list = getResources().getStringArray(R.array.badges);
				badge_desc_text.setText(
						getResources().getString(R.string.got) +
								'\n' + badges_list[badge]
				);
				TypedArray badges_done = getResources().obtainTypedArray(R.array.badges_done);
				badge_desc_img.setImageResource(badges_done.getResourceId(badge, -1));
				badges_done.recycle();

				// Unlike the hammer sounds, a badge sound already playing is left alone rather
				// than restarted.
				if (isSound && !new_badge_sound.isPlaying()) {
					new_badge_sound.seekTo(0);
					new_badge_sound.start();
				}
				return true;
			}
		}catch(Exception e){

		}
		return false;
	}

	/**
	 * Lifetime nail count, 0 when missing or on any exception.
	 */
	private int getNails() {
		int var = 0;
		try{
			sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
			var = sPref.getInt("nails", 0);
		}catch(Exception e){

		}
		return var;
	}

	private void setNails(int nails) {
		try{
			sPref = getSharedPreferences("HAMMER_NAIL_PIN", MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putInt("nails", nails);
			ed.commit();
		}catch(Exception e){

		}
	}

	public static class PlaceholderFragment extends Fragment {

		/**
		 * Host activity, assigned in onCreateView; every listener here reaches the game state
		 * through it.
		 */
		private MainActivity ga;

		/**
		 * Rebuilds the badge grid, three per row, sized from the current width of badges_layout,
		 * so that layout must already have been laid out. With a 1080 px width at density 3.0,
		 * rows are 360 px tall and each badge is (1080 - 60) / 3 = 340 px square.
		 */
		private void loadResults() {
			final TextView badge_desc_text = (TextView) ga.findViewById(R.id.badge_desc_text);
			final ImageView badge_desc_img = (ImageView) ga.findViewById(R.id.badge_desc_img);

			LinearLayout badges_layout = (LinearLayout) ga.findViewById(R.id.badges_layout);
			badges_layout.removeAllViews();
			final String[] badges_list = getResources().getStringArray(R.array.badges);
			LinearLayout ll = new LinearLayout(ga);
			final TypedArray badges_done = getResources().obtainTypedArray(R.array.badges_done);
			TypedArray badges_undone = getResources().obtainTypedArray(R.array.badges_undone);
			// Resource ids are copied into badges_id_done because the typed array is recycled at
			// the end of this method, while the click listeners read the ids later.
			ga.badges_id_done.clear();
			for (int i = 0; i < badges_list.length; i++) {
				ga.badges_id_done.add(badges_done.getResourceId(i, -1));
				final int ii = i;
				// A new row starts at indices 0, 3, 6 and so on, so seven badges fill rows of 3, 3
				// and 1.
				if (i % 3 == 0) {
					ll = new LinearLayout(ga);
					ll.setLayoutParams(new LinearLayout.LayoutParams(badges_layout.getWidth(), badges_layout.getWidth() / 3));
					ll.setPadding(0, 0, 0, 0);
					ll.setGravity(Gravity.CENTER_HORIZONTAL);
					badges_layout.addView(ll);
				}
				boolean isGot = ga.loadBadge(i);
				ImageView badge = new ImageView(ga);
				badge.setLayoutParams(new LinearLayout.LayoutParams(
						(badges_layout.getWidth() - ga.dp(20)) / 3,
						(badges_layout.getWidth() - ga.dp(20)) / 3
				));
				badge.setBackgroundResource(R.drawable.badge);
				// Only earned badges get a click listener; it opens the popup with the badge name
				// alone, without the "got" prefix that saveBadge adds.
				if (isGot) {
					badge.setImageResource(badges_done.getResourceId(i, -1));
					badge.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ga.showBadge();
							badge_desc_text.setText(badges_list[ii]);
							badge_desc_img.setImageResource(ga.badges_id_done.get(ii));
						}
					});
				} else {
					badge.setImageResource(badges_undone.getResourceId(i, -1));
				}
				ll.addView(badge);
			}
			// An extra full-width row after the badges holds the back button that returns to the
			// menu.
			LinearLayout ll1 = new LinearLayout(ga);
			ll1.setLayoutParams(new LinearLayout.LayoutParams(
					badges_layout.getWidth(),
					badges_layout.getWidth() / 3
			));
			ll1.setPadding(0, 0, 0, 0);
			ll1.setGravity(Gravity.CENTER_HORIZONTAL);
			badges_layout.addView(ll1);
			ImageView btn = new ImageView(ga);
			btn.setImageResource(R.drawable.btn_back);
			btn.setLayoutParams(new LinearLayout.LayoutParams(
					ga.dp(250),
					ga.dp(70)
			));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RelativeLayout menuScreen = (RelativeLayout) ga.findViewById(R.id.menuScreen);
					RelativeLayout mainScreen = (RelativeLayout) ga.findViewById(R.id.mainScreen);
					RelativeLayout resultsScreen = (RelativeLayout) ga.findViewById(R.id.resultsScreen);
					RelativeLayout optionsScreen = (RelativeLayout) ga.findViewById(R.id.optionsScreen);
					menuScreen.setVisibility(View.VISIBLE);
					resultsScreen.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);
					ga.showInterstitial();
				}
			});
			ll1.addView(btn);
			ScrollView bscroll = (ScrollView) ga.findViewById(R.id.bscroll);
			bscroll.fullScroll(View.FOCUS_UP);
			badges_done.recycle();
			badges_undone.recycle();
		};

		/**
		 * Returns true when write permission is already granted. Otherwise it starts the
		 * permission request and returns false, so the current share tap does nothing and the
		 * retry happens in onRequestPermissionsResult.
		 */
		private boolean checkPermission() {
			// Request code 108 must match the case in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
				return false;
			} else return true;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			final View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			ga = (MainActivity) getActivity();

			AdView adView = (AdView) rootView.findViewById(R.id.adV);
			ga.adsController.loadBanner(adView);

			final RelativeLayout menuScreen = (RelativeLayout) rootView.findViewById(R.id.menuScreen);
			final RelativeLayout mainScreen = (RelativeLayout) rootView.findViewById(R.id.mainScreen);
			final RelativeLayout resultsScreen = (RelativeLayout) rootView.findViewById(R.id.resultsScreen);
			final RelativeLayout optionsScreen = (RelativeLayout) rootView.findViewById(R.id.optionsScreen);
			final LinearLayout badge_desc = (LinearLayout) rootView.findViewById(R.id.badge_desc);
			final LinearLayout video_offer = (LinearLayout) rootView.findViewById(R.id.video_offer);
			// The timer text, the share button and mainScreen are handed to the activity because
			// counterRun, addSecondsForVideo, onRequestPermissionsResult and the hammer feedback
			// use them.
			ga.c_text = (TextView) rootView.findViewById(R.id.timer);
			ga.s_btn = (ImageView) rootView.findViewById(R.id.btn_share);
			TextView score = (TextView) rootView.findViewById(R.id.score);
			score.setText(String.valueOf(ga.nailCountAll));
			ga.mainScreen = mainScreen;

			// The menu is the only screen visible when the view is first built.
			menuScreen.setVisibility(View.VISIBLE);
			resultsScreen.setVisibility(View.INVISIBLE);
			optionsScreen.setVisibility(View.INVISIBLE);
			mainScreen.setVisibility(View.INVISIBLE);
			video_offer.setVisibility(View.INVISIBLE);

			ImageView btn_play = (ImageView) rootView.findViewById(R.id.btn_play);
			btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.INVISIBLE);
					resultsScreen.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					video_offer.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.VISIBLE);

					// Starts a 60-second round. Removing callbacks before posting keeps a single
					// countdown chain, since two chains would each decrement counter every second.
					// The first tick runs at once and shows 00:59.
					ga.isActive = true;
					ga.counter = 1 * 60;
					ga.counterHdl.removeCallbacks(ga.counterRun);
					ga.counterHdl.post(ga.counterRun);
					ga.c_text.setVisibility(View.VISIBLE);
					ga.s_btn.setVisibility(View.INVISIBLE);
					RelativeLayout nails_layout = (RelativeLayout) ga.findViewById(R.id.nails);
					nails_layout.removeAllViews();
					ga.nails.clear();
				}
			});

			ImageView btn_results = (ImageView) rootView.findViewById(R.id.btn_results);
			btn_results.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.INVISIBLE);
					resultsScreen.setVisibility(View.VISIBLE);
					badge_desc.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);

					loadResults();

					// Stops the countdown ticking; counter and isActive keep their values, and
					// only the play button or a video reward restarts the countdown.
					ga.counterHdl.removeCallbacks(ga.counterRun);
				}
			});

			ImageView btn_share = (ImageView) rootView.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkPermission()) {
						// Renders the share view into its drawing cache and copies the bitmap
						// before the cache is disabled, since disabling it may discard the cached
						// bitmap.
						ga.findViewById(R.id.share).setDrawingCacheEnabled(true);
						Bitmap share_pic = Bitmap.createBitmap(ga.findViewById(R.id.share).getDrawingCache());
						ga.findViewById(R.id.share).setDrawingCacheEnabled(false);

						ga.shareImage(
								getString(R.string.title),
								getString(R.string.desc),
								getString(R.string.hash),
								getString(R.string.url),
								share_pic
						);
					}
				}
			});

			ImageView btn_options = (ImageView) rootView.findViewById(R.id.btn_options);
			btn_options.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.INVISIBLE);
					resultsScreen.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.VISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);

					ga.counterHdl.removeCallbacks(ga.counterRun);
				}
			});

			ImageView btn_menu = (ImageView) rootView.findViewById(R.id.btn_menu);
			btn_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.VISIBLE);
					resultsScreen.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);

					ga.counterHdl.removeCallbacks(ga.counterRun);
					ga.showInterstitial();
				}
			});

			ImageView option_back = (ImageView) rootView.findViewById(R.id.option_back);
			option_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.VISIBLE);
					resultsScreen.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);

					ga.counterHdl.removeCallbacks(ga.counterRun);
					ga.showInterstitial();
				}
			});

			ImageView btn_more = (ImageView) rootView.findViewById(R.id.btn_more);
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the store app search and falls back to the web search URL when no
						// app handles the market scheme.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://search?q=pub:ExamplePublisher")));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
					}
				}
			});

			ImageView btn_badge = (ImageView) rootView.findViewById(R.id.btn_badge);
			btn_badge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuScreen.setVisibility(View.INVISIBLE);
					resultsScreen.setVisibility(View.VISIBLE);
					badge_desc.setVisibility(View.INVISIBLE);
					optionsScreen.setVisibility(View.INVISIBLE);
					mainScreen.setVisibility(View.INVISIBLE);

					ga.counterHdl.removeCallbacks(ga.counterRun);

					loadResults();
				}
			});

			ImageView btn_video_offer_yes = (ImageView) rootView.findViewById(R.id.video_offer_yes);
			btn_video_offer_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					video_offer.setVisibility(View.INVISIBLE);
					// The reward comes back through OnVideoWatched, which adds 30 seconds.
					ga.unityAdsLoader.ShowVideoForItem("time");
				}
			});
			ImageView btn_video_offer_no = (ImageView) rootView.findViewById(R.id.video_offer_no);
			btn_video_offer_no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					video_offer.setVisibility(View.INVISIBLE);
				}
			});

			badge_desc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignores taps until bgRunnable sets canCloseBadge, so a tap within the first
					// second after the popup appears does not close it.
					if (ga.canCloseBadge) {
						badge_desc.clearAnimation();
						badge_desc.setVisibility(View.INVISIBLE);
					}
				}
			});

			ImageView floor = (ImageView) rootView.findViewById(R.id.floor);
			floor.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {

					// Touches are ignored outside an active round, but still consumed.
					if (ga.isActive == true) {
						// Nail size scales with the view width: at 1080 px a nail is 72 px wide
						// and (int)(72 * 3.03) = 218 px tall.
						int nailWidth = rootView.getWidth() / 15;
						int nailHeight = (int) (nailWidth * 3.03);
						RelativeLayout nails_layout = (RelativeLayout) ga.findViewById(R.id.nails);

						switch (e.getAction()) {
							case MotionEvent.ACTION_DOWN:
							{
								// Nails can only be started in the lower half of the view. The
								// nail is positioned so its bottom centre sits under the finger,
								// and it is inserted at the same child index as its position in
								// nails.
								if (e.getY() > rootView.getHeight() * 0.5f) {
									NailView nv = new NailView(ga);
									ga.nails.add(nv);
									ga.inProgress = ga.nails.size() - 1;

									RelativeLayout.LayoutParams lpar = new RelativeLayout.LayoutParams(nailWidth, nailHeight);
									lpar.leftMargin = (int)(e.getX() - nailWidth / 2);
									lpar.topMargin = (int)(e.getY() - nailHeight);
									nails_layout.addView(nv, ga.inProgress, lpar);
								}

								return true;
							}
							case MotionEvent.ACTION_MOVE:
							{
								// Drags the newest nail while its step is 0. If the current press
								// started in the upper half, no nail was created and the newest
								// earlier nail is dragged instead.
								if (nails_layout.getChildCount() > 0) {
									NailView nv = (NailView)nails_layout.getChildAt(nails_layout.getChildCount() - 1);
									if (nv.step == 0) {

										RelativeLayout.LayoutParams lpar = (RelativeLayout.LayoutParams) nails_layout.getChildAt(nails_layout.getChildCount() - 1).getLayoutParams();
										lpar.leftMargin = (int)(e.getX() - nailWidth / 2);
										lpar.topMargin = (int)(e.getY() - nailHeight);
										nails_layout.getChildAt(nails_layout.getChildCount() - 1).setLayoutParams(lpar);
									}
								}
								return true;
							}
							case MotionEvent.ACTION_UP:
							{
								// The target is an ellipse centred horizontally at 34% of the
								// height, with radii of 47% and 15% of the height. On a 1080x1920
								// view it spans y from 364.8 to 940.8, above the half line at 960,
								// so a nail released where it was placed falls outside and must be
								// dragged up first.
								float h = rootView.getWidth() / 2;
								float k = rootView.getHeight() * 0.34f;
								float rx = rootView.getHeight() * 0.47f;
								float ry = rootView.getHeight() * 0.15f;

								// касание вне эллипса
								if (!((e.getX() - h) * (e.getX() - h) / (rx * rx) + (e.getY() - k) * (e.getY() - k) / (ry * ry) <= 1)) {

									if (ga.nails.size() > 0) {
										// удаляем только один гвоздь
										NailView nv = (NailView)nails_layout.getChildAt(nails_layout.getChildCount() - 1);
										// A nail whose step is no longer 0 is kept even when the
										// release is outside the ellipse.
										if (nv.step == 0) {
											nails_layout.removeViewAt(nails_layout.getChildCount() - 1);
											ga.nails.remove(ga.nails.size() - 1);
										}
									}

									return true;
								}

								// Each release inside the ellipse raises all three counters, so
								// touchWithErr also rises on hits and is checked for the
								// unaccuracy badges.
								ga.touchCnt++;
								ga.touchWithoutErr++;
								ga.touchWithErr++;

								ga.checkUnAccuracy();

								if (ga.inProgress == -2) {
									ga.inProgress = -1;
								}

								return true;
							}
						}
					}
					return true;
				}
			});


			// Each box gets its stored value before its listener is attached, so the initial
			// setChecked does not write the setting back.
			final CheckBox check_isSound  = (CheckBox) rootView.findViewById(R.id.issound);
			check_isSound.setChecked(ga.isSound);
			check_isSound.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ga.isSound = isChecked;
					ga.setVar("isSound", ga.isSound);
				}
			});
			final CheckBox check_isShake = (CheckBox) rootView.findViewById(R.id.isshake);
			check_isShake.setChecked(ga.isShake);
			check_isShake.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ga.isShake = isChecked;
					ga.setVar("isShake", ga.isShake);
				}
			});
			final CheckBox check_isVibro = (CheckBox) rootView.findViewById(R.id.isvibro);
			check_isVibro.setChecked(ga.isVibro);
			check_isVibro.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					ga.isVibro = isChecked;
					ga.setVar("isVibro", ga.isVibro);
				}
			});

			// Reloads the stored count so the activity field matches preferences after the view is
			// rebuilt.
			ga.nailCountAll = ga.getNails();
			return rootView;
		}
	}

	final Handler bgCloseHdl = new Handler();
	/**
	 * Allows the badge popup to be closed; showBadge posts this runnable one second after the
	 * popup appears.
	 */
	Runnable bgRunnable = new Runnable() {
		@Override
		public void run() {
			canCloseBadge = true;
		}
	};

	final Handler badge9Timer = new Handler();
	/**
	 * The badge timers call saveBadge, which does nothing visible when the badge was already
	 * earned.
	 */
	Runnable badge9Runnable = new Runnable() {
		@Override
		public void run() {
			saveBadge(9);
		}
	};
	final Handler badge10Timer = new Handler();
	Runnable badge10Runnable = new Runnable() {
		@Override
		public void run() {
			saveBadge(10);
		}
	};
	final Handler badge11Timer = new Handler();
	Runnable badge11Runnable = new Runnable() {
		@Override
		public void run() {
			saveBadge(11);
		}
	};

	/**
	 * Fades the popup in over 300 ms and keeps it opaque afterwards, and blocks closing it until
	 * bgRunnable runs.
	 */
	private void showBadge() {
		LinearLayout badge_desc = (LinearLayout) findViewById(R.id.badge_desc);
		badge_desc.setVisibility(View.VISIBLE);
		badge_desc.startAnimation(badge_in);

		canCloseBadge = false;
		bgCloseHdl.postDelayed(bgRunnable, 1000);
	}

	/**
	 * Gates floor touches: set by the play button and the video reward, cleared when the countdown
	 * reaches zero.
	 */
	private boolean isActive = false;

	int counter = 0; //in seconds

	Handler counterHdl = new Handler();
	/**
	 * Decrements before displaying, then formats minutes and seconds, so a counter of 75 shows
	 * 01:14. Reaching zero ends the round, shows the share button, and offers the reward video
	 * only when the loader reports one can be shown.
	 */
	Runnable counterRun = new Runnable() {
		@Override
		public void run() {
			counter--;

			c_text.setVisibility(View.VISIBLE);
			c_text.setText(String.format("%02d:%02d", counter / 60, counter % 60));
			c_text.invalidate();

			if (counter > 0) {
				counterHdl.postDelayed(counterRun, 1000);
			} else {
				isActive = false;
				c_text.setVisibility(View.INVISIBLE);
				s_btn.setVisibility(View.VISIBLE);
				if (unityAdsLoader.canShow()) {
					findViewById(R.id.video_offer).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.video_offer).setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	TextView c_text;
	ImageView s_btn;
	TextView score;
	RelativeLayout replay;

	/**
	 * Restarts the round with 30 seconds; as with play, the immediate first tick shows 00:29.
	 */
	private void addSecondsForVideo() {
		isActive = true;
		s_btn.setVisibility(View.INVISIBLE);

		counter = 30;
		counterHdl.removeCallbacks(counterRun);
		counterHdl.post(counterRun);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only request code 108 is handled; a denial or an empty result array leaves the share
		// unsent.
		switch (requestCode) {
			case 108: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// разрешение получено, повторяем нажатие «поделиться»
					s_btn.performClick();
				}
			}
		}
	}

	@Override
	public void OnVideoWatched(String item) {
		addSecondsForVideo();
	}
}
