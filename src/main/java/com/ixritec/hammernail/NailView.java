/*
 * Shows a nail as an image that the player hammers in with touches, reporting each hit, the
 * finished nail, accuracy and badges to the MainActivity that hosts it. Each touch before the last
 * advances the nail image and plays a hammer sound. The final touch shows the fully driven image,
 * awards a speed badge and hands the nail back to the activity through nailFinished. A timer
 * started at creation checks, one minute later, how many nails the activity finished in that time.
 */
package com.ixritec.hammernail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class NailView extends ImageView {
	/**
	 * Index into imgs of the picture now shown; it starts at 0 and ends at step_max - 1.
	 */
	public int step = 0;
	public int step_max = 0;
	private MainActivity ga;
	private ArrayList<Integer> imgs;
	private long touchCnt = 0;
	/**
	 * Set when the view is built, so the speed badges measure time from the nail's appearance, not
	 * from its first touch.
	 */
	private final long start_time = System.currentTimeMillis();
	private long start_nail = 0;

	public NailView(Context context) {
		super(context);
		init();
	}
	
	public NailView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public NailView(Context context,  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// The view must be inflated by a MainActivity context; any other context fails this cast.
		ga = (MainActivity)getContext();
		// The release that places this nail counts one touch on the floor.
		touchCnt = ga.touchCnt + 1;
		
		imgs = new ArrayList<Integer>();
		imgs.add(R.drawable.nail_1);
		imgs.add(R.drawable.nail_2);
		imgs.add(R.drawable.nail_3);
		imgs.add(R.drawable.nail_4);
		imgs.add(R.drawable.nail_5);
		step_max = imgs.size();
		setImageResource(imgs.get(step));
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With five images, touches move step 0→1→2→3; the fourth touch finds step == 3
				// and finishes the nail, skipping straight to the last image.
				if (step < step_max - 2) {
					step++;
					setImageResource(imgs.get(step));
					ga.playHammer();
				} else {
					final long curNailTime = System.currentTimeMillis() - start_time;
    				
					// Speed badges for finishing a nail quickly
					if (curNailTime <= 1000) {
						ga.saveBadge(14);
					} else if (curNailTime <= 3000) {
						ga.saveBadge(13);
					} else if (curNailTime <= 5000) {
						ga.saveBadge(12);
					}
						
					step = step_max - 1;
					setImageResource(imgs.get(step));
					ga.playFinalHammer();
					ga.nailFinished(NailView.this);
					setOnTouchListener(null);
				}

				// Only touches that leave the nail unfinished feed the accuracy streak; the
				// finishing touch set step to step_max - 1 and is excluded.
				if(step < step_max - 1) {
					ga.touchWithErr = 0L;
					if (touchCnt != ga.touchCnt) {
						ga.touchWithoutErr = 0;
						touchCnt = ga.touchCnt;
					}
					else {
						ga.checkAccuracy();
					}
					
					// The local count expects the activity's touchCnt to move by exactly one per
					// touch on this nail.
					touchCnt++;
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});
		
		// badgeTimer and badgeRunnable are field initializers, which already ran before the
		// constructor body called init().
		badgeTimer.postDelayed(badgeRunnable, 60000);
		start_nail = ga.nailCountAll;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A nail cleared from the board keeps counting its minute; a closed or recreated
		// activity cancels it.
		if (ga.isFinishing() || ga.isChangingConfigurations()) {
			badgeTimer.removeCallbacks(badgeRunnable);
		}
	}

	final Handler badgeTimer = new Handler();
	// Awards a badge based on how many nails were finished in the first minute
	Runnable badgeRunnable = new Runnable() {
		// Counts the nails finished since creation; for example, 10 at start and 42 after a minute
		// gives 32, which earns badge 4.
		public void run() {
			if (ga.nailCountAll - start_nail >= 50) ga.saveBadge(5);
			else if (ga.nailCountAll - start_nail >= 30) ga.saveBadge(4);
			else if (ga.nailCountAll - start_nail >= 20) ga.saveBadge(3);
		}
	};
}
