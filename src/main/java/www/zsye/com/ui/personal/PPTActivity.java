/*
 * Shows a set of album photos as a self-advancing slideshow with looping background music. getData
 * flattens the grouped photo lists from the intent into loopobj and works out the flat index of
 * the tapped photo. findView needs those values already set: it builds the pager at that index,
 * sets its scroll timing and starts the player. The lifecycle methods pause, resume and release
 * the one MediaPlayer they share.
 */
package www.zsye.com.ui.personal;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import www.zsye.com.BaseActivity;
import www.zsye.com.R;
import www.zsye.com.adapter.PPTAdapter;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.AlbumsObj;
import www.zsye.com.obj.AlbumsyearObj;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.widget.BannerPager;
import www.zsye.com.widget.FixedSpeedScroller;

public class PPTActivity extends BaseActivity {
	protected BannerPager bp_ad;
	private MediaPlayer player;
	private PPTAdapter pptAdpater;
	private AlbumsObj data;
	private int position;
	private int index;
	/**
	 * All photos from every group of the incoming pptList, concatenated in group order, so the
	 * pager can treat them as one sequence.
	 */
	private ArrayList<AlbumsyearObj> loopobj;
	private boolean isPlaying;
	private String music_name = "";
	/**
	 * Flat index of the photo to show first: the sizes of all groups before data.getPosition()
	 * plus data.getIndex(). For example, groups of 4 and 5 photos with position 1 and index 2 give
	 * 4 + 2 = 6.
	 */
	private int currPos;
	public PPTActivity() {
		super(R.layout.act_ppt);
	}

	@Override
	protected void getData() {
		data = (AlbumsObj) getIntent().getSerializableExtra("data");
		position = data.getPosition();
		index = data.getIndex();
		isPlaying = PreferencesUtil.getBooleanPreferences(this,
				PreferenceFinals.PLAY_STATUS, true);
		music_name = PreferencesUtil.getStringPreferences(this, PreferenceFinals.KEY_BG_NAME);
		// With no stored track name, the first entry of bgmName is used so there is always an
		// asset to open.
		if (TextUtils.isEmpty(music_name)) {
			music_name = OtherFinals.bgmName[0];
		}
		loopobj = new ArrayList<AlbumsyearObj>();
		for (int i = 0; i < data.getPptList().size(); i++) {
			loopobj.addAll(data.getPptList().get(i));
			// Only groups before the tapped group add their sizes to the offset, while every group
			// is still appended to loopobj.
			if (i < position) {
				currPos+=data.getPptList().get(i).size();
			}
		}
		currPos+=index;
	}

	@SuppressLint("NewApi")
	@Override
	protected void findView() {
		bp_ad = (BannerPager) findViewById(R.id.bp_ad);
		bp_ad.setUnTouchable();
		pptAdpater = new PPTAdapter(this, loopobj);
		bp_ad.setAdapter(pptAdpater);
		bp_ad.setCurrentItem(currPos,
				false);
		bp_ad.setmScrollTime(3300);
		// Reflection swaps the ViewPager's private mScroller for a FixedSpeedScroller with a
		// linear interpolator, so each page change lasts 300 ms. If the field lookup or assignment
		// fails, the stack trace is printed and the default scroller stays in place.
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(
					bp_ad.getContext(), new LinearInterpolator());
			mScroller.setmDuration(300);// 速度
			mField.set(bp_ad, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
		bp_ad.stopScroll();
		bp_ad.startScroll(this);
		player = new MediaPlayer();
		// When a track ends it is stopped and play() loads it again, so the music loops for as
		// long as the screen is open.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				player.stop();
				play();
			}
		});
		if (!TextUtils.isEmpty(music_name)) {
			play();
		}
	}

	@Override
	protected void refreshView() {
		tv_left.setText("返回");
		tv_title.setText("精选集");
	}

	/**
	 * Loads the named asset and starts it, but only while isPlaying is true. reset() first allows
	 * a new data source from any player state. The asset is passed by descriptor, start offset and
	 * length, because it may sit inside a larger packaged file. On IOException the player is left
	 * reset and silent.
	 */
	private void play() {
		if (isPlaying) {
			try {
				player.reset();
				AssetFileDescriptor fileDescriptor = getAssets().openFd(
						music_name);
				player.setDataSource(fileDescriptor.getFileDescriptor(),
						fileDescriptor.getStartOffset(),
						fileDescriptor.getLength());
				player.prepare();
				player.start();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		// Pauses only a player that is actually playing.
		if (player.isPlaying()) {
			player.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (isPlaying) {
			player.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; the player must not be used after this.
		player.release();
		super.onDestroy();
	}
}
