/*
 * Downloads one queued audio item at a time into the audio folder on external storage, then
 * records it in preferences. downloadSongs builds the server URL and sets the static isDownload
 * flag. It then runs a DownloadTask on a new thread, and that task reports byte counts as messages
 * to a UIHandler. When the reported count equals the total length, the handler saves the item to
 * the songs or stories list and drops it from the pending queue. It then refreshes any open
 * screens, clears the flag and starts the next queued item. The static context, flag, queue and
 * task are shared across all of these steps.
 */
package www.zsye.com.net;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import www.zsye.com.finals.InterfaceFinals;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.finals.PreferenceFinals;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.ui.found.SongsListActivity;
import www.zsye.com.ui.found.SongsStoryDetailsActivity;
import www.zsye.com.ui.found.StorysListActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.util.VerifyUtil;
import www.zsye.com.widget.DownloadProgressListener;
import www.zsye.com.widget.FileDownloader;

public class DownloadSongsUtil {

	/**
	 * Message codes: PROCESSING carries a byte count under "size", and FAILURE carries nothing.
	 */
	private static final int PROCESSING = 1;
	private static final int FAILURE = -1;

	/**
	 * Replaced on every accepted call and read later by both the task and the handler.
	 */
	private static Context mContext;
	private static File file = new File(OtherFinals.DIR_AUDIO);
	/**
	 * Guards against a second download running at once; handleMessage clears it on success and on
	 * failure.
	 */
	private static boolean isDownload = false;
	/**
	 * Scratch list reused by getDownloading and RemoveDownloading to hold whichever queue was last
	 * read from preferences.
	 */
	private static ArrayList<SongsListObj> Downloading = null;

	public static void downloadSongs(Context context, SongsListObj songObj) {
		// While a download runs, the call returns without queuing anything; the next item is taken
		// from the preferences queue after completion instead.
		if (!isDownload) {
			isDownload = true;
			DownloadSongsUtil.mContext = context;
			String path = InterfaceFinals.SERVER + "/media" + songObj.getMusicurl();
			String filename = path.substring(path.lastIndexOf('/') + 1);

			try {
				// If encoding throws, the raw file name is kept.
				filename = URLEncoder.encode(filename, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Only the last path segment is URL-encoded and put back. For example "/a/b c.mp3"
			// becomes "/a/b%20c.mp3": the '+' URLEncoder gives for a space stays a plus in a path.
			path = path.substring(0, path.lastIndexOf("/") + 1) + filename;

			// Without mounted storage the flag is reset, so a later call can try again.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				if (!file.exists()) {
					file.mkdirs();
				}

				// Kept in a static field so exit can reach the running task.
				task = new DownloadTask(songObj, path, file);
				new Thread(task).start();

			} else {
				isDownload = false;
				Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	private static class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private FileDownloader loader;
		private SongsListObj songObj;

		public DownloadTask(SongsListObj songObj, String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
			this.songObj = songObj;
		}

		/**
		 * Does nothing until run has created the loader.
		 */
		public void exit() {
			if (loader != null)
				loader.exit();
		}

		/**
		 * The no-argument Handler binds to the looper of the thread that builds this task, which
		 * is the caller of downloadSongs, so handleMessage runs on that thread.
		 */
		Handler handler = new UIHandler();

		DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
			@Override
			public void onDownloadSize(int size) {
				Message msg = new Message();
				msg.what = PROCESSING;
				msg.getData().putInt("size", size);
				handler.sendMessage(msg);
			}
		};

		public void run() {
			try {
				((UIHandler) handler).setSongs(songObj);
				loader = new FileDownloader(
						mContext.getApplicationContext(), path, saveDir, 3);
				((UIHandler) handler).setSize(loader.getFileSize());// 记录文件总长度，用于判断下载完成

				loader.download(downloadProgressListener);

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from creating the loader or downloading ends up here.
				handler.sendMessage(handler.obtainMessage(FAILURE));
			}
		}
	}

	private static class UIHandler extends Handler {
		int size = 0;
		SongsListObj songObj = null;

		public void setSize(int size) {
			this.size = size;
		}

		public void setSongs(SongsListObj songObj) {
			this.songObj = songObj;
		}

		/**
		 * Returns the first pending item, looking first in the queue of the finished item's type
		 * ("0" means songs) and then in the other queue. For example, if a song finishes, the
		 * songs queue is empty and the stories queue is [A, B], it returns A. It returns null when
		 * both queues are empty or missing.
		 */
		public SongsListObj getDownloading() {
			SongsListObj obj = null;
			if ("0".equals(songObj.getMusictype())) {
				Downloading = (ArrayList<SongsListObj>) PreferencesUtil
						.getPreferences(mContext, PreferenceFinals.KEY_DOWN_SONGS);
				if (Downloading == null || Downloading.isEmpty()) {
					Downloading = (ArrayList<SongsListObj>) PreferencesUtil
							.getPreferences(mContext, PreferenceFinals.KEY_DOWN_STORYS);
					if (Downloading == null || Downloading.isEmpty()) {
						obj = null;
					}else {
						obj = Downloading.get(0);
					}
				} else {
					obj = Downloading.get(0);
				}
			} else {
				Downloading = (ArrayList<SongsListObj>) PreferencesUtil
						.getPreferences(mContext, PreferenceFinals.KEY_DOWN_STORYS);
				if (Downloading == null || Downloading.isEmpty()) {
					Downloading = (ArrayList<SongsListObj>) PreferencesUtil
							.getPreferences(mContext, PreferenceFinals.KEY_DOWN_SONGS);
					if (Downloading == null || Downloading.isEmpty()) {
						obj = null;
					}else {
						obj = Downloading.get(0);
					}
				} else {
					obj = Downloading.get(0);
				}
			}
			return obj;
		}

		/**
		 * Removes entries with the same acskey from the queue that matches the item's type, then
		 * writes the list back even if it was null.
		 */
		public void RemoveDownloading() {
			if ("0".equals(songObj.getMusictype())) {
				Downloading = (ArrayList<SongsListObj>) PreferencesUtil
						.getPreferences(mContext, PreferenceFinals.KEY_DOWN_SONGS);
				if (Downloading != null && !Downloading.isEmpty()) {
					for (int i = 0; i < Downloading.size(); i++) {
						if (songObj.getAcskey().equals(
								Downloading.get(i).getAcskey())) {
							Downloading.remove(i);
						}
					}
				}
				PreferencesUtil.setPreferences(mContext, PreferenceFinals.KEY_DOWN_SONGS,
						Downloading);
			} else {
				Downloading = (ArrayList<SongsListObj>) PreferencesUtil
						.getPreferences(mContext, PreferenceFinals.KEY_DOWN_STORYS);
				if (Downloading != null && !Downloading.isEmpty()) {
					for (int i = 0; i < Downloading.size(); i++) {
						if (songObj.getAcskey().equals(
								Downloading.get(i).getAcskey())) {
							Downloading.remove(i);
						}
					}
				}
				PreferencesUtil.setPreferences(mContext, PreferenceFinals.KEY_DOWN_STORYS,
						Downloading);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROCESSING: // 更新进度
				// Completion is only recognised when the reported count equals the total. With a
				// total of 5000, a message of 3000 does nothing and a message of 5000 finishes the
				// item.
				if (msg.getData().getInt("size") == size) {
					Toast.makeText(mContext, songObj.getTitle() + "下载完成", Toast.LENGTH_SHORT).show();
					Log.d("small", "111");
					if ("0".equals(songObj.getMusictype())) {
						ArrayList<SongsListObj> Songs = (ArrayList<SongsListObj>) PreferencesUtil
								.getPreferences(mContext, PreferenceFinals.KEY_SONGS);
						if (Songs == null) {
							Songs = new ArrayList<SongsListObj>();
						}
						// The item is added only when VerifyUtil.whetherSongs reports it absent.
						if (songObj != null
								&& !VerifyUtil.whetherSongs(Songs, songObj))
							Songs.add(songObj);
						PreferencesUtil.setPreferences(mContext, PreferenceFinals.KEY_SONGS,
								Songs);
					} else {
						ArrayList<SongsListObj> Songs = (ArrayList<SongsListObj>) PreferencesUtil
								.getPreferences(mContext, PreferenceFinals.KEY_STORYS);
						if (Songs == null) {
							Songs = new ArrayList<SongsListObj>();
						}
						if (songObj != null
								&& !VerifyUtil.whetherSongs(Songs, songObj))
							Songs.add(songObj);
						PreferencesUtil.setPreferences(mContext, PreferenceFinals.KEY_STORYS,
								Songs);
					}
					RemoveDownloading();
					if ("0".equals(songObj.getMusictype())) {
						if (SongsListActivity.songActivity != null)
							SongsListActivity.songActivity
									.refreshList();
					} else {
						if (StorysListActivity.storyActivity != null)
							StorysListActivity.storyActivity
									.refreshList();
					}
					if (SongsStoryDetailsActivity.detailActivity != null)
						SongsStoryDetailsActivity.detailActivity
								.refreshList(songObj);
					// Must be cleared before calling downloadSongs, or its guard would ignore the
					// next item.
					isDownload = false;
					
					SongsListObj nextSongs = getDownloading();
					if (nextSongs != null) {
						DownloadSongsUtil.downloadSongs(mContext, nextSongs);
					}
				}
				break;
			case FAILURE:// 下载失败
				// On failure the item is dropped from the queue and no next item is started.
				isDownload = false;
				RemoveDownloading();
				Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
				if ("0".equals(songObj.getMusictype())) {
					if (SongsListActivity.songActivity != null)
						SongsListActivity.songActivity.refreshList();
				} else {
					if (StorysListActivity.storyActivity != null)
						StorysListActivity.storyActivity.refreshList();
				}
				if (SongsStoryDetailsActivity.detailActivity != null)
					SongsStoryDetailsActivity.detailActivity.refreshList(songObj);
				break;
			}
		}
	}

	/**
	 * Holds only the most recently started task.
	 */
	private static DownloadTask task;

	/**
	 * Stops the current download through its loader, if one exists.
	 */
	private void exit() {
		if (task != null)
			task.exit();
	}
}
