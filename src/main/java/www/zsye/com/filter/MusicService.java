/*
 * Plays one audio URL at a time in a started, unbound service. It is driven by intents whose
 * action is "play", "pause", "setplay", "stop", "changed" or "clickplay". Pause and resume write
 * "0" or "1" under KEY_IS_PLAY and broadcast the new state as an action-only intent. Once async
 * preparation finishes, the player starts and the handler broadcasts position and duration every
 * second. Completion resets the player and broadcasts "updateprogress", while "stop" and onDestroy
 * cancel the progress loop before releasing the player.
 */
package www.zsye.com.filter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.util.PreferencesUtil;

public class MusicService extends Service {

	/**
	 * Null until the first "play", and null again after "stop" or onDestroy, which is why every
	 * command checks it first.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * In playMusic this only decides whether pause() runs before reset().
	 */
	private boolean isStart = false;
	/**
	 * Shared holder for each outgoing broadcast; onStartCommand reaches it as this.intent because
	 * its parameter has the same name.
	 */
	private Intent intent;
	private static final int UPDATE_PROGRESS = 1;
	private static final int CARRY_OUT = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("ShowToast")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			if (intent.getAction().equals("play")) {
				try {
					// Failures such as a bad data source are only printed, so no state broadcast
					// follows.
					playMusic(intent.getStringExtra("musicUrl"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (intent.getAction().equals("pause")) {
				// Pausing a player that is not playing is a no-op and sends nothing.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isStart = false;
					PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "0");
					this.intent = new Intent("pause");
					sendBroadcast(this.intent);
				}
			} else if (intent.getAction().equals("setplay")) {
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					isStart = true;
					PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "1");
					this.intent = new Intent("setplay");
					sendBroadcast(this.intent);
				}
			} else if (intent.getAction().equals("stop")) {
				// The loop is cancelled first because its next tick reads the player, which
				// becomes null below.
				handler.removeMessages(UPDATE_PROGRESS);
				if (mediaPlayer != null) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} else if (intent.getAction().equals("changed")) {
				if (mediaPlayer != null) {
					// Seek offset in milliseconds; a missing extra seeks to 0, the start of the
					// track.
					mediaPlayer.seekTo(intent.getIntExtra("seekbarprogress", 0));
				}
			} else if (intent.getAction().equals("clickplay")) {
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						isStart = false;
						PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "0");
						this.intent = new Intent("pause");
					} else {
						mediaPlayer.start();
						isStart = true;
						PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "1");
						this.intent = new Intent("setplay");
					}
					sendBroadcast(this.intent);
				}
			}
			
		}
		// Returns Service's default result; when the system restarts the service it may deliver a
		// null intent, which the check at the top skips.
		return super.onStartCommand(intent, flags, startId);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESS:
				intent = new Intent("seekbarprogress");
				intent.putExtra("seekbarprogress", mediaPlayer.getCurrentPosition());
				intent.putExtra("seekbarduration", mediaPlayer.getDuration());
				// After this broadcast the message re-posts itself one second later, forming a
				// loop that runs until removeMessages is called.
				sendBroadcast(intent);
				// 延时发送消息
				handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
				break;
			case CARRY_OUT:
				intent = new Intent("updateprogress");
				sendBroadcast(intent);
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(UPDATE_PROGRESS);
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		mediaPlayer = null;
	}

	private void playMusic(String path) throws Exception {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			// Calling onDestroy here releases the playing player and sets it to null, so the check
			// below always builds a new one.
			onDestroy();
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			mediaPlayer.pause();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once; playback starts in the onPrepared listener attached
			// below.
			mediaPlayer.prepareAsync();
			PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "1");
		} else {
			handler.removeMessages(UPDATE_PROGRESS);
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			if (!isStart) {
				mediaPlayer.pause();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			} else {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
			}
		}
		// 准备完成后开始播放
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "1");
				handler.sendEmptyMessage(UPDATE_PROGRESS);
			}
		});
		// 播放完成
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// 移除
				handler.removeMessages(UPDATE_PROGRESS);
				if (mediaPlayer != null) {
					mediaPlayer.pause();
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				// The player is reset but kept, so the next "play" reuses it; CARRY_OUT then makes
				// the handler broadcast "updateprogress".
				PreferencesUtil.setPreferences(MusicService.this, PreferenceFinals.KEY_IS_PLAY, "0");
				handler.sendEmptyMessage(CARRY_OUT);
			}
		});
	}
}
