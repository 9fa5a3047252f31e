/*
 * Tests the song and story lists, boards and search, the player screen, likes, downloads and
 * phone-call handling, with Robolectric shadows playing the device. Every MediaPlayer the app
 * creates is recorded in players, and player() reads the newest. MusicService is not run by
 * Robolectric on its own: after each UI action a test calls system(), which replays the queued
 * service starts and stops on one lazily created instance and returns their actions, so tests can
 * assert the exact sequence such as "pause" then "setplay". expect polls a value for up to ten
 * seconds because lists and downloads arrive asynchronously. makeTop likes an item through the
 * server's own request until it leads every other item, so the boards have a known first entry.
 */
package www.zsye.com;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import www.zsye.com.filter.MusicService;
import www.zsye.com.finals.OtherFinals;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.obj.SongsListObj;
import www.zsye.com.ui.found.DownloadedSongListActivyt;
import www.zsye.com.ui.found.SongsListActivity;
import www.zsye.com.ui.found.SongsStoryDetailsActivity;
import www.zsye.com.ui.found.StorysListActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs and stories: lists, boards and search, the player and its service, likes, downloads, phone calls. */
public class SongTest extends AppTestBase {
	/**
	 * Each MediaPlayer the app creates is appended here by the create listener, in creation order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * The single running MusicService. It is created on the first started intent and cleared when
	 * a stop is seen, so a later start gets a fresh instance.
	 */
	private MusicService service;

	/** The device's part: a mounted card, a decoder that plays what it can read, the system that runs started services. */
	@Before
	public void device() {
		// Each test starts with a mounted card. downloadErrorsLeaveTheQueueGoing unmounts it and
		// mounts it again itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The source's path is read reflectively from DataSource's "dataSource" field. Both
			// http URLs and local files are opened.
			String path = ReflectionHelpers.getField(source, "dataSource");
			try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : Files.newInputStream(new File(path).toPath())) {
				// MediaInfo(1000, 0) means a 1000 ms track with no preparation delay. Empty or
				// unreadable sources give null, so playback of them fails as on a device.
				return in.readAllBytes().length > 0 ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null;
			} catch (Exception e) {
				return null;
			}
		});
	}

	/** Runs the services the app started or stopped since the last call, as the system would; their actions. */
	private List<String> system() {
		// Idling first runs posted work that may start or stop the service. Idling again at the
		// end runs what the service posted in return.
		ShadowLooper.idleMainLooper();
		List<String> actions = new ArrayList<String>();
		// Drains every started-service intent. The start id counts 1, 2, … within this call, and
		// each action is recorded only after onStartCommand returns.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; actions.add(i.getAction())) {
			// Checks that the intent resolves to MusicService through the package manager, so an
			// intent no component would handle fails here.
			assertEquals(MusicService.class.getName(), app.getPackageManager().resolveService(i, 0).serviceInfo.name);
			if (service == null) {
				service = Robolectric.buildService(MusicService.class).create().get();
			}
			service.onStartCommand(i, 0, actions.size() + 1);
		}
		// Each stop request destroys the current instance and drops it, and is reported as
		// "stopped".
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; actions.add("stopped")) {
			service.onDestroy();
			service = null;
		}
		ShadowLooper.idleMainLooper();
		return actions;
	}

	private ShadowMediaPlayer player() {
		return shadowOf(players.get(players.size() - 1));
	}

	private void playing(String source) {
		assertEquals(DataSource.toDataSource(source), player().getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}

	private static void guest() {
		BabyListObj baby = new BabyListObj();
		baby.setBabysex("1");
		baby.setBabydate("2024-01-10");
		PreferencesUtil.setPreferences(RuntimeEnvironment.getApplication(), "baby", baby);
	}

	private static ListView list(android.app.Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps the real ListView, which holds the adapter and the header
		// views.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The row of the data item i (the pull-to-refresh header comes first). */
	private static View row(ListView lv, int i) {
		// Adds the header count to the data index. For example, with one header, data item 0 is
		// adapter position 1.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** The titles the list's rows show. */
	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Only SongsListObj items are counted, so header and footer rows are skipped.
			if (ad.getItem(i) instanceof SongsListObj) {
				out.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_song_name)).getText().toString());
			}
		}
		return out;
	}

	private static void expect(Object expected, Supplier<Object> actual) {
		long end = System.currentTimeMillis() + 10000;
		// Polls about every 20 ms until the value matches or ten seconds pass. The final
		// assertEquals then reports the mismatch.
		while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
			settle(20);
		}
		assertEquals(expected, actual.get());
	}

	private static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int likes(String acskey) {
		// Reads are done under the store's lock, the same one makeTop holds while scanning.
		synchronized (SERVER.store) {
			return SERVER.store.all("songpraises", "acskey", acskey).size();
		}
	}

	/** Likes from new users through the stand-in's own request, until the item has more likes than any other. */
	private static void makeTop(String acskey, String type, String mobile) {
		// max becomes the highest like count among all other songs' rows. The loop below then
		// stops once acskey's count is greater than it.
		int max = 0;
		synchronized (SERVER.store) {
			for (Row s : SERVER.store.table("songs")) {
				if (!acskey.equals(s.s("acskey"))) max = Math.max(max, SERVER.store.all("songpraises", "acskey", s.s("acskey")).size());
			}
		}
		for (int n = 0; likes(acskey) <= max; n++) {
			// Each pass logs in a new user, the prefix plus n (so "1396001" gives "13960010",
			// "13960011", …), so every like comes from a different user.
			Row u = login(mobile + n);
			Map<String, String> p = new HashMap<String, String>();
			p.put("userid", u.s("userid"));
			// The baby id is taken from the cached "baby" preference as it stands right after the
			// login.
			p.put("babyid", ((BabyListObj) PreferencesUtil.getPreferences(RuntimeEnvironment.getApplication(), "baby")).getBabyid());
			p.put("acskey", acskey);
			p.put("type", type);
			SERVER.call("zhangysonghttpservice.savePraise", p);
		}
	}

	/** Opens the song list and plays its first row; returns the player. */
	private SongsStoryDetailsActivity playFirstSong(ActivityController<SongsListActivity> list) {
		ListView lv = list(list.get(), R.id.lv_songs);
		// The list shows the first tab's two songs by default, and its first row is the one
		// clicked.
		expect(Arrays.asList("小星星", "两只老虎"), () -> titles(lv));
		// The click passes position 1, and the player is expected to receive "1" as its "data"
		// extra.
		lv.performItemClick(row(lv, 0), 1, 0);
		Intent open = next(list.get());
		assertEquals(SongsStoryDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("data"));
		return Robolectric.buildActivity(SongsStoryDetailsActivity.class, open).setup().get();
	}

	@Test
	public void browseSongsByTabRankingAndSearch() {
		// Song 205 is made the most-liked song, so it leads the board below.
		makeTop("205", "1", "1396001");
		SongsListActivity a = Robolectric.buildActivity(SongsListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_songs);
		expect(Arrays.asList("小星星", "两只老虎"), () -> titles(lv));
		click(a, R.id.ll_zhong);
		expect(Arrays.asList("摇篮曲", "世上只有妈妈好"), () -> titles(lv));
		click(a, R.id.ll_ying);
		expect(Arrays.asList("Twinkle Twinkle", "ABC Song"), () -> titles(lv));

		click(a, R.id.ll_board);
		// The board merges the rows of every tab into six entries, with the leader first. The
		// search bar is hidden while the board is shown.
		expect(6, () -> titles(lv).size());
		assertEquals("Twinkle Twinkle", titles(lv).get(0));
		assertEquals(View.GONE, a.findViewById(R.id.ll_search).getVisibility());

		click(a, R.id.ll_smile);
		((EditText) a.findViewById(R.id.et_search)).setText("老虎");
		click(a, R.id.tv_search);
		expect(Arrays.asList("两只老虎"), () -> titles(lv));
	}

	@Test
	public void browseStoriesWithSearchAndExpertBoard() {
		// Story 303 is made the leader, so it heads the expert board.
		makeTop("303", "2", "1396002");
		StorysListActivity a = Robolectric.buildActivity(StorysListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_storys);
		expect(Arrays.asList("小红帽", "三只小猪", "龟兔赛跑", "小马过河"), () -> titles(lv));
		((EditText) a.findViewById(R.id.et_search)).setText("马");
		click(a, R.id.tv_search);
		expect(Arrays.asList("小马过河"), () -> titles(lv));

		click(a, R.id.ll_board);
		expect(4, () -> titles(lv).size());
		assertEquals("龟兔赛跑", titles(lv).get(0));
		// Opening the board clears the search text.
		assertEquals("", text(a, R.id.et_search));
	}

	@Test
	public void playSongThroughTheServiceAndMoveThroughTheQueue() {
		guest();
		ActivityController<SongsListActivity> list = Robolectric.buildActivity(SongsListActivity.class).setup();
		SongsStoryDetailsActivity p = playFirstSong(list);
		assertEquals("小星星", text(p, R.id.tv_song_name));
		// Opening the player starts the service once with "play" for the clicked track.
		assertEquals(Arrays.asList("play"), system());
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");
		assertEquals("1", PreferencesUtil.getStringPreferences(app, "isplay"));

		click(p, R.id.iv_next);
		assertEquals(Arrays.asList("play"), system());
		playing(SERVER.base() + "/zhangy/audio/song2.mp3");
		assertEquals("两只老虎", text(p, R.id.tv_song_name));
		// The queue holds two songs, so "next" from the second wraps back to the first.
		click(p, R.id.iv_next);
		system();
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");

		click(p, R.id.iv_play);
		assertEquals(Arrays.asList("pause"), system());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		click(p, R.id.iv_play);
		assertEquals(Arrays.asList("setplay"), system());
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");

		// After 1500 ms the 1000 ms track has ended, and the service moves on by itself to the
		// next song, showing the toast.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		system();
		assertEquals("下一首", ShadowToast.getTextOfLatestToast());
		playing(SERVER.base() + "/zhangy/audio/song2.mp3");

		// Closing the player leaves the service running, which is why no action follows. Resuming
		// the list then shows the floating play button, and that button reopens the current track
		// without a new service action.
		click(p, R.id.tv_left);
		assertTrue(p.isFinishing());
		assertEquals(new ArrayList<String>(), system());
		list.pause().resume();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.iv_play_music).getVisibility());
		click(list.get(), R.id.iv_play_music);
		SongsStoryDetailsActivity again = Robolectric.buildActivity(SongsStoryDetailsActivity.class, next(list.get())).setup().get();
		assertEquals("两只老虎", text(again, R.id.tv_song_name));
		assertEquals(new ArrayList<String>(), system());
	}

	@Test
	public void likeAndUnlikeASong() {
		Row user = login("139600401");
		SongsStoryDetailsActivity p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		// The count shown must equal the number of like rows the server holds for song 201.
		int before = likes("201");
		assertEquals(before + "", text(p, R.id.tv_praisecount));
		click(p, R.id.ll_praise);
		expect(before + 1 + "", () -> text(p, R.id.tv_praisecount));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		// The new like is appended at index before, and it must belong to the logged-in user.
		assertEquals(user.s("userid"), SERVER.store.all("songpraises", "acskey", "201").get(before).s("userid"));
		assertTrue(p.findViewById(R.id.iv_praise).isSelected());

		// A second click takes the like back and restores the count and the icon.
		click(p, R.id.ll_praise);
		expect(before + "", () -> text(p, R.id.tv_praisecount));
		assertEquals(before, likes("201"));
		assertFalse(p.findViewById(R.id.iv_praise).isSelected());
	}

	@Test
	public void guestGetsTheLoginGateForALike() {
		guest();
		SongsStoryDetailsActivity p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		int before = likes("201");
		click(p, R.id.ll_praise);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogModifyActivity.class.getName(), next(p).getComponent().getClassName());
		// The wait gives any like request that was wrongly sent time to land before the count is
		// checked.
		settle(300);
		assertEquals(before, likes("201"));
	}

	@Test
	public void downloadTwoSongsInTurnAndListThem() throws Exception {
		guest();
		File one = new File(OtherFinals.DIR_AUDIO, "song1.mp3"), two = new File(OtherFinals.DIR_AUDIO, "song2.mp3");
		// Both files are deleted first so the downloads have to run.
		one.delete();
		two.delete();
		SongsListActivity a = Robolectric.buildActivity(SongsListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_songs);
		expect(Arrays.asList("小星星", "两只老虎"), () -> titles(lv));
		row(lv, 0).findViewById(R.id.iv_download).performClick();
		row(lv, 1).findViewById(R.id.iv_download).performClick();
		// The second download waits in the queue while the first runs, and its row shows the
		// downloading icon meanwhile.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_downloading).getVisibility());

		// The downloads are done when the "songs" preference lists two items. Until the first save
		// it is null, which is counted as zero.
		expect(2, () -> {
			ArrayList<?> songs = (ArrayList<?>) PreferencesUtil.getPreferences(app, "songs");
			return songs == null ? 0 : songs.size();
		});
		assertTrue(Arrays.equals(SERVER.store.files.get("/audio/song1.mp3"), Files.readAllBytes(one.toPath())));
		assertTrue(Arrays.equals(SERVER.store.files.get("/audio/song2.mp3"), Files.readAllBytes(two.toPath())));
		// The "downsongs" queue is empty again, and the finished row shows the plain download
		// icon.
		assertTrue(((ArrayList<?>) PreferencesUtil.getPreferences(app, "downsongs")).isEmpty());
		View done = row(lv, 1);
		assertEquals(View.VISIBLE, done.findViewById(R.id.iv_download).getVisibility());
		assertFalse(done.findViewById(R.id.iv_download).isSelected());
		assertEquals(View.GONE, done.findViewById(R.id.iv_downloading).getVisibility());

		click(a, R.id.iv_right);
		DownloadedSongListActivyt local = Robolectric.buildActivity(DownloadedSongListActivyt.class, next(a)).setup().get();
		assertEquals("本地儿歌", text(local, R.id.tv_title));
		assertEquals(Arrays.asList("小星星", "两只老虎"), titles(list(local, R.id.lv_local_songs)));
	}

	@Test
	public void playADownloadedSongOfflineAndDeleteIt() throws Exception {
		guest();
		// The songtype "2" list is the second tab. Its first item's audio is written straight to
		// the card and recorded in "songs", as if it had been downloaded.
		SongsListObj song = songs("getSongList", "songtype", "2").get(0);
		File file = new File(OtherFinals.DIR_AUDIO, song.getMusicname());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), SERVER.store.files.get(song.getMusicurl()));
		PreferencesUtil.setPreferences(app, "songs", new ArrayList<SongsListObj>(Arrays.asList(song)));
		// With no active network, playback has to come from the local file.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		DownloadedSongListActivyt local = Robolectric.buildActivity(DownloadedSongListActivyt.class,
				new Intent().putExtra("data", "0")).setup().get();
		ListView lv = list(local, R.id.lv_local_songs);
		assertEquals(Arrays.asList("摇篮曲"), titles(lv));
		lv.performItemClick(row(lv, 0), 0, 0);
		SongsStoryDetailsActivity p = Robolectric.buildActivity(SongsStoryDetailsActivity.class, next(local)).setup().get();
		assertEquals("摇篮曲", text(p, R.id.tv_song_name));
		assertEquals(Arrays.asList("play"), system());
		playing(file.getPath());

		// A long click asks to delete the song. Confirming removes the file, the row and the
		// "songs" entry.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		assertEquals(new ArrayList<String>(), titles(lv));
		assertTrue(((ArrayList<?>) PreferencesUtil.getPreferences(app, "songs")).isEmpty());
	}

	@Test
	public void phoneCallsPauseTheMusicAndIdleResumesIt() {
		guest();
		playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		system();
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");
		// A ringing phone pauses the music, and returning to idle resumes it with "setplay".
		assertEquals(Arrays.asList("pause"), call(TelephonyManager.CALL_STATE_RINGING));
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		assertEquals(Arrays.asList("setplay"), call(TelephonyManager.CALL_STATE_IDLE));
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");

		// An outgoing call also pauses the music.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		assertEquals(Arrays.asList("pause"), system());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
	}

	/** The phone's call state changes to the given one; the service actions that follow. */
	private List<String> call(int state) {
		// The call state is set before the broadcast so the receiver reads the new state when it
		// handles it.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		return system();
	}

	@Test
	public void aCallAfterThePlayerClosedResumesOnlyMusicThatWasPlaying() {
		guest();
		SongsStoryDetailsActivity p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		system();
		// Closing the player while music plays keeps the service alive, so a call still pauses and
		// then resumes it.
		click(p, R.id.tv_left);
		assertEquals(new ArrayList<String>(), system());
		assertEquals(Arrays.asList("pause"), call(TelephonyManager.CALL_STATE_RINGING));
		assertEquals(Arrays.asList("setplay"), call(TelephonyManager.CALL_STATE_IDLE));
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");

		p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		system();
		click(p, R.id.iv_play);
		assertEquals(Arrays.asList("pause"), system());
		// Closing the player while paused stops the service. A later call then ends with no
		// service action.
		click(p, R.id.tv_left);
		assertEquals(Arrays.asList("stopped"), system());
		// The result of ringing is not checked here. Only the idle step has to produce no action.
		call(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(new ArrayList<String>(), call(TelephonyManager.CALL_STATE_IDLE));
	}

	@Test
	public void downloadFromThePlayerOpenedFromDiscover() {
		guest();
		// The static list references are cleared so the player has no list screen to fall back on,
		// as when it is opened from elsewhere.
		SongsListActivity.songActivity = null; // a fresh process: the lists were never opened
		StorysListActivity.storyActivity = null;
		ArrayList<SongsListObj> stories = songs("getStoryList");
		File file = new File(OtherFinals.DIR_AUDIO, stories.get(0).getMusicname());
		file.delete();
		NowPlayingObj found = new NowPlayingObj();
		found.setPlayLocation(0);
		found.setMusictype("1");
		found.setPlayType("0");
		found.setSongsStorysObj(stories);
		// The player takes its queue from the "playedlist" preference. Music type "1" is used with
		// the story list, and the intent passes "1" as "data".
		PreferencesUtil.setPreferences(app, "playedlist", found);
		SongsStoryDetailsActivity p = Robolectric.buildActivity(SongsStoryDetailsActivity.class,
				new Intent().putExtra("data", "1")).setup().get();

		click(p, R.id.iv_downLoad);
		// The download is complete when the "storys" preference appears.
		expect(true, () -> PreferencesUtil.getPreferences(app, "storys") != null);
		assertTrue(Arrays.equals(SERVER.store.files.get(stories.get(0).getMusicurl()), read(file)));
		assertEquals("小红帽下载完成", ShadowToast.getTextOfLatestToast());
		assertFalse(p.findViewById(R.id.iv_downLoad).isSelected());
	}

	@Test
	public void downloadErrorsLeaveTheQueueGoing() {
		guest();
		File one = new File(OtherFinals.DIR_AUDIO, "song5.mp3"), two = new File(OtherFinals.DIR_AUDIO, "song6.mp3");
		one.delete();
		two.delete();
		SongsListActivity a = Robolectric.buildActivity(SongsListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_songs);
		click(a, R.id.ll_ying);
		expect(Arrays.asList("Twinkle Twinkle", "ABC Song"), () -> titles(lv));
		// With the card removed, the download only shows the no-card toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		row(lv, 0).findViewById(R.id.iv_download).performClick();
		assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removing song6 from the server makes its download fail. The error leaves its icon
		// selected, and the finally block restores the file for the retry.
		byte[] audio = SERVER.store.files.remove("/audio/song6.mp3");
		try {
			row(lv, 1).findViewById(R.id.iv_download).performClick();
			expect("下载出错", () -> ShadowToast.getTextOfLatestToast());
			assertTrue(row(lv, 1).findViewById(R.id.iv_download).isSelected());
		} finally {
			SERVER.store.files.put("/audio/song6.mp3", audio);
		}
		row(lv, 1).findViewById(R.id.iv_download).performClick();
		// After the retry, both song5 and song6 have to be on the card and the "downsongs" queue
		// empty.
		expect(true, () -> one.exists() && two.exists() && ((ArrayList<?>) PreferencesUtil.getPreferences(app, "downsongs")).isEmpty());
		assertTrue(Arrays.equals(audio, read(two)));
	}

	private static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Songs or stories as the stand-in lists them (param pairs after the method). */
	private static ArrayList<SongsListObj> songs(String method, String... params) {
		Map<String, String> p = new HashMap<String, String>();
		// Parameters come as name/value pairs, so an odd count throws on the missing value.
		for (int i = 0; i < params.length; i += 2) p.put(params[i], params[i + 1]);
		// The server's result is turned into JSON and back into SongsListObj items.
		return new Gson().fromJson(new Gson().toJson(SERVER.call("zhangysonghttpservice." + method, p)),
				new TypeToken<ArrayList<SongsListObj>>() {}.getType());
	}

	/** The broadcasts the app sent since the last clear, of the given actions. */
	private List<String> broadcasts(String... actions) {
		List<String> out = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Matching broadcasts are kept in the order they were sent.
			if (Arrays.asList(actions).contains(i.getAction())) out.add(i.getAction());
		}
		return out;
	}

	@Test
	public void clickplayTogglesThePlayerAndTellsTheApp() {
		guest();
		ActivityController<SongsListActivity> list = Robolectric.buildActivity(SongsListActivity.class).setup();
		playFirstSong(list);
		system();
		// A "clickplay" start toggles playback. Each toggle is broadcast as "pause" or "setplay",
		// and the list's floating button hides while paused.
		app.startService(new Intent("clickplay"));
		system();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		list.pause().resume();
		assertEquals(View.GONE, list.get().findViewById(R.id.iv_play_music).getVisibility());
		app.startService(new Intent("clickplay"));
		system();
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");
		list.pause().resume();
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.iv_play_music).getVisibility());
		assertEquals(Arrays.asList("pause", "setplay"), broadcasts("pause", "setplay"));
	}

	@Test
	public void aTrackAskedForWhileAnotherLoadsIsTheOnePlayed() {
		guest();
		// This test replaces the create listener and still records each player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			// a call in the wrong state fails as on a device
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		SongsStoryDetailsActivity p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		system();
		click(p, R.id.iv_play);
		// Pause followed at once by play yields exactly "pause" then "setplay".
		click(p, R.id.iv_play);
		assertEquals(Arrays.asList("pause", "setplay"), system());
		click(p, R.id.iv_next);
		// Two quick nexts go from song1 to song2 and back to song1, so the one played last must be
		// song1 even though song2 may still have been loading.
		click(p, R.id.iv_next);
		assertEquals(Arrays.asList("play", "play"), system());
		assertEquals("小星星", text(p, R.id.tv_song_name));
		playing(SERVER.base() + "/zhangy/audio/song1.mp3");
	}

	@Test
	public void aTrackPlayedAfterAPauseReportsProgressOncePerSecond() {
		guest();
		// A 10000 ms track lasts past the three seconds measured below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		SongsStoryDetailsActivity p = playFirstSong(Robolectric.buildActivity(SongsListActivity.class).setup());
		system();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		click(p, R.id.iv_play);
		click(p, R.id.iv_next);
		assertEquals(Arrays.asList("pause", "play"), system());
		playing(SERVER.base() + "/zhangy/audio/song2.mp3");
		// Broadcasts are cleared so only the next three seconds are counted. Three seekbarprogress
		// broadcasts means one per second.
		shadowOf(app).clearBroadcastIntents();
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		assertEquals(3, broadcasts("seekbarprogress").size());
	}

	@Test
	public void downloadAStoryWhoseFileNameHasASpace() {
		guest();
		// The server file is copied under a name with a space, and the story's JSON is edited to
		// point at it.
		SERVER.store.files.put("/audio/story 1.mp3", SERVER.store.files.get("/audio/story1.mp3"));
		SongsListObj story = new Gson().fromJson(new Gson().toJson(songs("getStoryList").get(0)).replace("story1.mp3", "story 1.mp3"), SongsListObj.class);
		File file = new File(OtherFinals.DIR_AUDIO, "story 1.mp3");
		file.delete();
		NowPlayingObj found = new NowPlayingObj();
		found.setMusictype("1");
		found.setPlayType("0");
		found.setSongsStorysObj(new ArrayList<SongsListObj>(Arrays.asList(story)));
		PreferencesUtil.setPreferences(app, "playedlist", found);
		SongsStoryDetailsActivity p = Robolectric.buildActivity(SongsStoryDetailsActivity.class, new Intent().putExtra("data", "0")).setup().get();
		click(p, R.id.iv_downLoad);
		expect("小红帽下载完成", () -> ShadowToast.getTextOfLatestToast());
		// The download is saved under the spaced name with the original bytes.
		assertTrue(Arrays.equals(SERVER.store.files.get("/audio/story1.mp3"), read(file)));
	}

	@Test
	public void aSearchAfterPagingReplacesTheList() {
		guest();
		SongsListActivity songs = Robolectric.buildActivity(SongsListActivity.class).setup().get();
		ListView lv = list(songs, R.id.lv_songs);
		expect(Arrays.asList("小星星", "两只老虎"), () -> titles(lv));
		// Pulling up asks for the next page. The lists have none, so the empty toast shows, and
		// the search after it must replace the rows instead of appending.
		pull(songs.findViewById(R.id.lv_songs), true);
		expect("暂无数据", () -> ShadowToast.getTextOfLatestToast());
		((EditText) songs.findViewById(R.id.et_search)).setText("老虎");
		click(songs, R.id.tv_search);
		expect(Arrays.asList("两只老虎"), () -> titles(lv));

		ShadowToast.reset();
		StorysListActivity stories = Robolectric.buildActivity(StorysListActivity.class).setup().get();
		ListView sv = list(stories, R.id.lv_storys);
		expect(4, () -> titles(sv).size());
		pull(stories.findViewById(R.id.lv_storys), true);
		expect("暂无数据", () -> ShadowToast.getTextOfLatestToast());
		EditText search = (EditText) stories.findViewById(R.id.et_search);
		search.setText("马");
		// The story search is started from the keyboard's search action instead of the button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		expect(Arrays.asList("小马过河"), () -> titles(sv));
	}

	@Test
	public void theExpertBoardRefreshesItself() {
		makeTop("303", "2", "1396003");
		StorysListActivity a = Robolectric.buildActivity(StorysListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_storys);
		click(a, R.id.ll_board);
		expect("龟兔赛跑", () -> titles(lv).isEmpty() ? "" : titles(lv).get(0));
		// Story 304 is made the leader after the board has loaded, so only a refresh puts it
		// first.
		makeTop("304", "2", "1396004");
		pull(a.findViewById(R.id.lv_storys), false);
		expect("小马过河", () -> titles(lv).get(0));
	}

	@Test
	public void aDownloadedSongInARecycledRowStartsNoDownload() {
		guest();
		SongsListActivity a = Robolectric.buildActivity(SongsListActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_songs);
		expect(Arrays.asList("小星星", "两只老虎"), () -> titles(lv));
		int header = lv.getHeaderViewsCount();
		// The first item is marked as downloaded in "songs".
		PreferencesUtil.setPreferences(app, "songs", new ArrayList<SongsListObj>(Arrays.asList((SongsListObj) lv.getAdapter().getItem(header))));
		// Row 1's view is passed as convertView so the downloaded item is bound into a recycled
		// row. Its icon must show done, and clicking it must not create the "downsongs" queue.
		View done = lv.getAdapter().getView(header, row(lv, 1), lv).findViewById(R.id.iv_download);
		assertFalse(done.isSelected());
		done.performClick();
		assertEquals(null, PreferencesUtil.getPreferences(app, "downsongs"));
	}
}
