/*
 * Robolectric tests drive HomeActivity and the screens it opens against the data in SERVER.store,
 * checking feed order and paging, tag choice, banner and flash-sale links, the discover menu, the
 * left menu, update dialogs, back-to-exit and recorded usage times. Before each test, a baby
 * profile is written into the app's preferences, and most tests then build a fresh HomeActivity
 * through home(). Tests that change a store table copy it first, edit it under the store's lock
 * and put the rows back in finally, so later tests see the original data. The helpers reach into
 * the activity's views to get adapters and render rows directly.
 */
package www.zsye.com;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import www.zsye.com.adapter.FoundAdapter;
import www.zsye.com.adapter.HomeFragmentAdapter;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.DetailsTagObj;
import www.zsye.com.obj.FoundListObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.obj.NowPlayingObj;
import www.zsye.com.ui.DetailsTodayActivity;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.WebViewActivity;
import www.zsye.com.ui.albums.AlbumsActivity;
import www.zsye.com.ui.found.PersonalDoctorActivity;
import www.zsye.com.ui.found.SongsListActivity;
import www.zsye.com.ui.found.SongsStoryDetailsActivity;
import www.zsye.com.ui.found.StorysListActivity;
import www.zsye.com.ui.qa.QuestionActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Row;
import www.zsye.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: feed, tags, banner and flash sale, discover, left menu, update check, exit, usage times. */
public class HomeTest extends AppTestBase {
	/**
	 * The app's preferences are read and written through this application context, so values
	 * seeded here are the ones the activities load.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void guestBaby() {
		// A baby with only sex and birth date is stored, and isFirst is set to false, so
		// HomeActivity opens on this profile; tests that need an account call login on top of it.
		BabyListObj baby = new BabyListObj();
		baby.setBabysex("1");
		baby.setBabydate("2024-01-10");
		PreferencesUtil.setPreferences(ctx, "baby", baby);
		PreferencesUtil.setPreferences(ctx, "isFirst", false);
	}

	private static HomeActivity home() {
		// setup() runs create, start and resume, so the activity is live before any view is looked
		// up.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
		// Points the base context's outer context at the activity through reflection, so code that
		// resolves the outer context from the base context gets this activity.
		ReflectionHelpers.callInstanceMethod(home.getBaseContext(), "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, home));
		return home;
	}

	private static HomeFragmentAdapter feed(HomeActivity home) {
		// The pull-to-refresh view wraps a ListView that has header views, so its adapter is a
		// HeaderViewListAdapter, and unwrapping it gives the feed adapter, whose positions do not
		// count headers.
		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_home)).getRefreshableView();
		return (HomeFragmentAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static HomeDataListObj item(HomeFragmentAdapter feed, int i) {
		return (HomeDataListObj) feed.getItem(i);
	}

	private static String row(HomeActivity home, int i) {
		// Renders feed item i into a new view (convertView null), so the text reflects the
		// adapter's current data rather than a recycled row.
		return texts(feed(home).getView(i, null, null));
	}

	/**
	 * Collects the server's articles whose reqdate equals day; calling equals on day keeps rows
	 * without a reqdate from throwing.
	 */
	private static List<Row> articlesOf(String day) {
		List<Row> out = new ArrayList<Row>();
		for (Row a : SERVER.store.table("articles")) {
			if (day.equals(a.s("reqdate"))) {
				out.add(a);
			}
		}
		return out;
	}

	@Test
	public void feedShowsArticlesByDatePagesAndGreysRead() {
		HomeActivity home = home();
		HomeFragmentAdapter feed = feed(home);
		waitFor(() -> feed.getCount() > 0);
		// The first page holds exactly 10 items.
		assertEquals(10, feed.getCount());
		String today = Store.now("yyyy-MM-dd");
		String first = row(home, 0);
		// The first row must show today's date, the number of today's articles followed by its
		// count suffix, and the marker text; for example, 3 articles today means the row contains
		// "3条".
		assertTrue(first, first.contains(today) && first.contains(articlesOf(today).size() + "条") && first.contains("必读"));
		for (int i = 1; i < feed.getCount(); i++) {
			// reqdate is yyyy-MM-dd, so string comparison matches date order, and each item must
			// be no newer than the one before it.
			assertTrue(item(feed, i - 1).getReqdate().compareTo(item(feed, i).getReqdate()) >= 0);
		}
		HomeDataListObj last = item(feed, 9);

		// Pulling the list loads the next page, which is appended after item 9.
		pull(home.findViewById(R.id.lv_home), true);
		waitFor(() -> feed.getCount() > 10);
		HomeDataListObj next = item(feed, 10);
		// The first item of page two must be older than the last item of page one, or on the same
		// date with a smaller numeric dataid, so pages follow one (date, id) descending order.
		assertTrue(next.getReqdate().compareTo(last.getReqdate()) < 0
				|| next.getReqdate().equals(last.getReqdate()) && Long.parseLong(next.getDataid()) < Long.parseLong(last.getDataid()));

		ListView list = ((PullToRefreshListView) home.findViewById(R.id.lv_home)).getRefreshableView();
		// The refreshable list has two header rows above the feed, so list position 3 is feed item
		// 1, as the dataid assertion below confirms.
		list.performItemClick(null, 2 + 1, 0);
		Intent opened = next(home);
		assertEquals(DetailsTodayActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(item(feed, 1).getDataid(), ((HomeDataListObj) opened.getSerializableExtra("data")).getDataid());
		View read = feed.getView(1, null, null), unread = feed.getView(2, null, null);
		// Once item 1 has been opened, its title color differs from that of unopened item 2.
		assertTrue(((TextView) read.findViewById(R.id.tv_titles)).getCurrentTextColor()
				!= ((TextView) unread.findViewById(R.id.tv_titles)).getCurrentTextColor());
	}

	private static List<String> tagsOf(HomeDataListObj item) {
		List<String> out = new ArrayList<String>();
		// tagids may hold numbers or strings, so each entry is turned into a String before it is
		// compared with the tag ids.
		for (Object t : (List<?>) SERVER.store.find("articles", "dataid", item.getDataid()).get("tagids")) {
			out.add(String.valueOf(t));
		}
		return out;
	}

	@Test
	public void chosenTagsAreStoredAndFilterTheFeed() {
		Row user = login("13930020001");
		HomeActivity home = home();
		HomeFragmentAdapter feed = feed(home);
		waitFor(() -> feed.getCount() > 0);
		home.findViewById(R.id.ll_grid).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the ViewPager's first page is searched, so both tag names must be on that page.
		GridView grid = (GridView) ((ViewPager) dialog.findViewById(R.id.vp_newsHead)).getChildAt(0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			String name = ((DetailsTagObj) grid.getAdapter().getItem(i)).getTagname();
			if ("辅食".equals(name) || "出牙".equals(name)) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
		}
		dialog.findViewById(R.id.tv_confirm).performClick();
		waitFor(() -> !dialog.isShowing());

		// After confirming, the two chosen tags must be stored both in the device's baby profile
		// and in the user's baby row on the server.
		ArrayList<DetailsTagObj> local = ((BabyListObj) PreferencesUtil.getPreferences(ctx, "baby")).getTagList();
		assertEquals(2, local.size());
		Row baby = SERVER.store.find("babies", "userid", user.s("userid"));
		assertEquals(2, ((List<?>) baby.get("tagList")).size());
		waitFor(() -> {
			for (int i = 0; i < feed.getCount(); i++) {
				// Rejects the feed while any item shares none of the two listed tag ids.
				if (Collections.disjoint(tagsOf(item(feed, i)), List.of("101", "107"))) {
					return false;
				}
			}
			// Requiring a non-empty feed keeps an empty list from passing the check above by
			// default.
			return feed.getCount() > 0;
		});
	}

	@Test
	public void atMostTenTagsCanBeChosen() {
		// One extra tag is added so the grid offers more than the ten that may be chosen.
		Row extra = new Row().with("tagid", "1").with("tagdetailid", "199").with("tagname", "额外").with("acskey", "199");
		// Store tables are changed under the store's lock, as they are everywhere in these tests.
		synchronized (SERVER.store) {
			SERVER.store.table("tags").add(extra);
		}
		try {
			HomeActivity home = home();
			home.findViewById(R.id.ll_grid).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			GridView grid = (GridView) ((ViewPager) dialog.findViewById(R.id.vp_newsHead)).getChildAt(0);
			int n = grid.getAdapter().getCount();
			assertTrue(n > 10);
			for (int i = 0; i < n; i++) {
				// Tapping every tag goes past the limit, which shows the limit toast; the tags
				// chosen before that point stay selected.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
			assertEquals("最多可设置10个标签", ShadowToast.getTextOfLatestToast());
			dialog.findViewById(R.id.tv_confirm).performClick();
			assertFalse(dialog.isShowing());
			// Confirming stores exactly ten tags even though more were tapped.
			assertEquals(10, ((BabyListObj) PreferencesUtil.getPreferences(ctx, "baby")).getTagList().size());
		} finally {
			synchronized (SERVER.store) {
				// The extra tag is removed in finally so other tests see the original tag list.
				SERVER.store.table("tags").remove(extra);
			}
		}
	}

	@Test
	public void bannerAndFlashSaleOpenTheWebScreen() {
		HomeActivity home = home();
		ViewPager banner = (ViewPager) home.findViewById(R.id.bp_home);
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		Intent web = next(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web screen gets the server base joined to the first activity's linkurl.
		String link = SERVER.base() + SERVER.store.table("activities").get(0).s("linkurl");
		assertEquals(link, web.getStringExtra("data"));
		// Building the WebViewActivity from that intent shows that the URL is actually loaded into
		// its WebView.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(link, shadowOf((WebView) page.findViewById(R.id.mywebview)).getLastLoadedUrl());

		View sale = discoverRow(home, "buyInfo");
		// The flash-sale row opens the same web screen, this time with the first flash sale's
		// buyurl.
		sale.findViewById(R.id.ll_shangou).performClick();
		web = next(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(SERVER.base() + SERVER.store.table("flashsales").get(0).s("buyurl"), web.getStringExtra("data"));
	}

	@Test
	public void withoutFlashSaleTheDiscoverPageSaysSo() {
		// The rows are copied before the table is cleared, so finally can restore them.
		List<Row> sales = new ArrayList<Row>(SERVER.store.table("flashsales"));
		synchronized (SERVER.store) {
			SERVER.store.table("flashsales").clear();
		}
		try {
			HomeActivity home = home();
			View sale = discoverRow(home, "buyInfo");
			assertEquals(View.GONE, sale.findViewById(R.id.iv_sales).getVisibility());
			sale.findViewById(R.id.iv_sales_detail).performClick();
			assertEquals("当前没有闪购活动", ShadowToast.getTextOfLatestToast());
			// next returns null here because tapping the detail button starts no activity.
			assertNull(next(home));
		} finally {
			synchronized (SERVER.store) {
				SERVER.store.table("flashsales").addAll(sales);
			}
		}
	}

	/** The discover row of the module, once getFindInfo has filled the list. */
	private static View discoverRow(HomeActivity home, String module) {
		// Waits until the discover list has been filled, then returns a newly rendered view of the
		// first entry whose newmoduletype matches. The AssertionError names the module when no
		// entry has that type.
		ListView found = (ListView) home.findViewById(R.id.lv_found);
		waitFor(() -> found.getAdapter().getCount() > 0);
		FoundAdapter adapter = (FoundAdapter) found.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (module.equals(((FoundListObj) adapter.getItem(i)).getNewmoduletype())) {
				return adapter.getView(i, null, found);
			}
		}
		throw new AssertionError("no module " + module);
	}

	@Test
	public void discoverMenuShowsModulesPlaysASongAndOpensLists() {
		HomeActivity home = home();
		waitFor(() -> feed(home).getCount() > 0);
		// The reminder view on the home screen must be visible exactly when the server has at
		// least one discover module marked isnew "1".
		boolean isNew = SERVER.store.all("findmodules", "isnew", "1").size() > 0;
		assertEquals(isNew, home.findViewById(R.id.tv_reminder).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.tv_right).performClick();
		// tv_right opens the menu's secondary side, which holds the discover list.
		assertTrue(home.menu.isSecondaryMenuShowing());
		View songs = discoverRow(home, "songList");
		String firstSong = SERVER.store.all("songs", "type", "1").get(0).s("title");
		assertTrue(texts(songs), texts(songs).contains(firstSong));
		assertTrue(texts(discoverRow(home, "storyList")).contains(SERVER.store.all("songs", "type", "2").get(0).s("title")));
		// The question row must show the question with the latest adddate; string comparison works
		// because the dates are written in a fixed format.
		Row newest = Collections.max(SERVER.store.table("questions"), Comparator.comparing((Row q) -> q.s("adddate")));
		assertTrue(texts(discoverRow(home, "questionList")).contains(newest.s("title")));

		songs.findViewById(R.id.ll_songs_t).performClick();
		// Tapping ll_songs_t stores a play list positioned at index 1 and typed "0", and entry 1
		// of that list is the second type-1 song.
		NowPlayingObj playing = (NowPlayingObj) PreferencesUtil.getPreferences(ctx, "playedlist");
		assertEquals(1, playing.getPlayLocation());
		assertEquals("0", playing.getMusictype());
		assertEquals(SERVER.store.all("songs", "type", "1").get(1).s("acskey"), playing.getSongsStorysObj().get(1).getAcskey());
		Intent player = next(home);
		assertEquals(SongsStoryDetailsActivity.class.getName(), player.getComponent().getClassName());
		// The player opens on the same position, passed as the string "1".
		assertEquals("1", player.getStringExtra("data"));

		// Each entry pairs a module type with the button in its row and the activity that button
		// must start.
		Object[][] more = {{"songList", R.id.iv_song_detail, SongsListActivity.class},
				{"storyList", R.id.iv_story_detail, StorysListActivity.class},
				{"doctorInfo", R.id.iv_doctor_detail, PersonalDoctorActivity.class},
				{"photoList", R.id.iv_album_detail, AlbumsActivity.class},
				{"questionList", R.id.iv_question_detail, QuestionActivity.class}};
		for (Object[] m : more) {
			// Each row is rendered again, so a click handler is bound for every module.
			discoverRow(home, (String) m[0]).findViewById((Integer) m[1]).performClick();
			assertEquals(((Class<?>) m[2]).getName(), next(home).getComponent().getClassName());
		}
	}

	@Test
	public void leftMenuShowsTheGuestState() {
		HomeActivity home = home();
		// ll_left toggles the left menu: this first tap shows it and the second tap below hides
		// it.
		home.findViewById(R.id.ll_left).performClick();
		View left = home.findViewById(R.id.menu_left);
		assertTrue(left.isShown());
		String shown = texts(left);
		// For a guest, the menu shows the login prompt, an unknown value and zero coins.
		assertTrue(shown, shown.contains("登录/注册") && shown.contains("未知") && shown.contains("0 福币"));
		home.findViewById(R.id.tv_login).performClick();
		assertEquals(LogModifyActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.ll_left).performClick();
		assertFalse(left.isShown());
	}

	@Test
	public void declinedOptionalUpdateIsNotOfferedAgain() {
		// The server's version fields are changed in place, so they are saved first and restored
		// in finally.
		String given = SERVER.store.version.versioncode;
		try {
			// A version code higher than the app's makes the update dialog appear when home opens.
			SERVER.store.version.versioncode = "9.9.9";
			home();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("9.9.9"));
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Declining stores the offered version under latestversion.
			assertEquals("9.9.9", PreferencesUtil.getStringPreferences(ctx, "latestversion"));

			// Clearing the recorded dialogs means that any dialog found below must come from the
			// second launch.
			ShadowAlertDialog.reset();
			HomeActivity again = home();
			waitFor(() -> feed(again).getCount() > 0);
			// Extra time after the feed loads lets a late update check finish before the test
			// asserts that no dialog appeared.
			settle(300);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			SERVER.store.version.versioncode = given;
		}
	}

	@Test
	public void forcedUpdateCannotBeDeclinedAndClosesTheApp() {
		String given = SERVER.store.version.versioncode, forced = SERVER.store.version.qzupdate;
		try {
			SERVER.store.version.versioncode = "9.9.9";
			// qzupdate "1" marks the update as forced; latestversion is set to the same code, so
			// this version counts as declined already, and the forced dialog must appear anyway.
			SERVER.store.version.qzupdate = "1";
			PreferencesUtil.setPreferences(ctx, "latestversion", "9.9.9");
			HomeActivity home = home();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertFalse(shadowOf(dialog).isCancelable());
			// A forced dialog can be neither cancelled nor declined: its negative button is not
			// shown.
			assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			Intent browser = next(home);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(SERVER.store.version.updateurl, browser.getDataString());
			// Accepting opens the update URL in a view intent and finishes the home screen.
			assertTrue(home.isFinishing());
		} finally {
			SERVER.store.version.versioncode = given;
			SERVER.store.version.qzupdate = forced;
		}
	}

	private static void back(HomeActivity home) {
		// Only a key-down event is sent; the looper is idled so that work the handler posts, such
		// as the toast, runs before the asserts.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		HomeActivity home = home();
		back(home);
		assertEquals(ctx.getString(R.string.pressAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// A second back press right after the first finishes the activity.
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAgainAfterTwoSecondsOnlyWarnsAgain() throws InterruptedException {
		HomeActivity home = home();
		back(home);
		// A real sleep of 2100 ms places the second press 100 ms past the two-second window.
		Thread.sleep(2100);
		// Resetting the toasts makes the next assertion see a newly shown toast rather than the
		// first one.
		ShadowToast.reset();
		back(home);
		assertEquals(ctx.getString(R.string.pressAgain), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	private void appInForeground(boolean foreground) {
		// Reports a single running process for this package, either foreground or cached, which
		// decides whether stopping the home screen counts as leaving the app.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = ctx.getPackageName();
		p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
	}

	@SuppressWarnings("unchecked")
	private ArrayList<String> times(String key) {
		// Returns the stored list of time strings, or null when the key holds nothing.
		return (ArrayList<String>) PreferencesUtil.getPreferences(ctx, key);
	}

	@Test
	public void usageTimesAreRecordedAndUploadedAtTheNextLaunch() {
		Row user = login("13930080001");
		// Seeds one earlier start time, so the upload below has a known first record.
		PreferencesUtil.setPreferences(ctx, "learnstart", new ArrayList<String>(List.of("2026-12-01 08:00:00")));
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		appInForeground(true);
		// While the app is still in the foreground, a stop records no end time.
		c.pause().stop();
		assertNull(times("learnend"));
		c.restart().start().resume();
		// Resuming after a foreground stop adds no new start.
		assertEquals(1, times("learnstart").size());

		appInForeground(false);
		// A stop while the app is cached records an end; resuming then adds a start and the next
		// stop adds an end, giving two pairs.
		c.pause().stop();
		assertEquals(1, times("learnend").size());
		c.restart().start().resume();
		assertEquals(2, times("learnstart").size());
		c.pause().stop();
		assertEquals(2, times("learnend").size());

		// Opening the loading screen uploads the pairs: two records for this user, the first
		// starting at the seeded time.
		Robolectric.buildActivity(LoadingActivity.class, new Intent()).setup();
		waitFor(() -> SERVER.store.all("userecords", "userid", user.s("userid")).size() == 2);
		List<Row> sent = SERVER.store.all("userecords", "userid", user.s("userid"));
		assertEquals("2026-12-01 08:00:00", sent.get(0).s("starttime"));
		waitFor(() -> times("learnend") == null);
		// Once uploaded, the end list is cleared and one start entry remains.
		assertEquals(1, times("learnstart").size());
	}

	@Test
	public void feedShowsWithoutActivitiesIgnoresHeaderTapsAndEndsPagingWithoutRepeats() {
		List<Row> events = new ArrayList<Row>(SERVER.store.table("activities"));
		synchronized (SERVER.store) {
			SERVER.store.table("activities").clear();
		}
		try {
			HomeActivity home = home();
			HomeFragmentAdapter feed = feed(home);
			// With the activities table empty, the feed must still load its first page of 10.
			waitFor(() -> feed.getCount() == 10);
			((PullToRefreshListView) home.findViewById(R.id.lv_home)).getRefreshableView().performItemClick(null, 1, 0);
			assertNull(next(home));
			pull(home.findViewById(R.id.lv_home), true);
			waitFor(() -> feed.getCount() > 10);
			int all = feed.getCount();
			pull(home.findViewById(R.id.lv_home), true);
			// Pulling again after the last page shows the no-more toast.
			waitFor(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
			settle(500);
			// settle lets any late response arrive; the count must not grow, so no items are
			// appended twice.
			assertEquals(all, feed.getCount());
		} finally {
			synchronized (SERVER.store) {
				SERVER.store.table("activities").addAll(events);
			}
		}
	}

	@Test
	public void tagButtonWorksAgainAfterBackOrNoTags() {
		HomeActivity home = home();
		View button = home.findViewById(R.id.ll_grid);
		button.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Leaving the dialog with back must not leave the tag button disabled.
		dialog.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertTrue(button.isClickable());
		List<Row> tags = new ArrayList<Row>(SERVER.store.table("tags"));
		synchronized (SERVER.store) {
			SERVER.store.table("tags").clear();
		}
		try {
			button.performClick();
			// With no tags at all, the button shows a toast instead of a dialog and stays
			// clickable.
			waitFor(() -> "没有标签可供选择".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(button.isClickable());
		} finally {
			synchronized (SERVER.store) {
				SERVER.store.table("tags").addAll(tags);
			}
		}
	}

	@Test
	public void otherKeysLeaveTheWebPageOpen() {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("data", SERVER.base() + "/wap/activity1.html")).setup().get();
		// Keys other than back leave the page open; back finishes it.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void usageTimesPairAgainAfterASessionWithoutEnd() {
		Row user = login("13930080019");
		// Two starts but only one end: the second session never ended.
		PreferencesUtil.setPreferences(ctx, "learnstart", new ArrayList<String>(List.of("2026-12-01 08:00:00", "2026-12-01 09:00:00")));
		PreferencesUtil.setPreferences(ctx, "learnend", new ArrayList<String>(List.of("2026-12-01 08:30:00")));
		Robolectric.buildActivity(LoadingActivity.class, new Intent()).setup();
		// With two starts and one end stored, the loading screen leaves both start entries in
		// place.
		assertEquals(2, times("learnstart").size());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
		appInForeground(false);
		// A background stop adds the missing end, after which the next loading screen uploads two
		// records, the first starting at the first seeded start.
		c.pause().stop();
		Robolectric.buildActivity(LoadingActivity.class, new Intent()).setup();
		waitFor(() -> SERVER.store.all("userecords", "userid", user.s("userid")).size() == 2);
		assertEquals("2026-12-01 08:00:00", SERVER.store.all("userecords", "userid", user.s("userid")).get(0).s("starttime"));
	}

	@Test
	public void sixteenTagsFillOneTagPage() {
		List<Row> tags = SERVER.store.table("tags"), given = new ArrayList<Row>(tags);
		synchronized (SERVER.store) {
			// Pads the tags table up to exactly 16 with generated rows; if it already holds 16 or
			// more, none are added.
			for (int i = tags.size(); i < 16; i++) {
				tags.add(new Row().with("tagid", "1").with("tagdetailid", "18" + i).with("tagname", "标签" + i).with("acskey", "18" + i));
			}
		}
		try {
			home().findViewById(R.id.ll_grid).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			ViewPager pages = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.vp_newsHead);
			assertEquals(16, ((GridView) pages.getChildAt(0)).getAdapter().getCount());
			// All 16 tags fit in the first grid, and the pager has a single page.
			assertEquals(1, pages.getAdapter().getCount());
		} finally {
			synchronized (SERVER.store) {
				// Keeps only the rows that were there before, which drops the generated tags.
				tags.retainAll(given);
			}
		}
	}

	/** Discover refreshed at resume, with a flash sale now and fewer entries, bound into the row views it showed before. */
	@Test
	public void discoverRowsReboundAfterARefreshShowOnlyTheNewEntries() {
		// The four tables this test changes are copied, so finally can rebuild each one.
		Map<String, List<Row>> given = new HashMap<String, List<Row>>();
		for (String t : List.of("flashsales", "songs", "questions", "photonews")) {
			given.put(t, new ArrayList<Row>(SERVER.store.table(t)));
		}
		Row photo = new Row().with("bpicurl", "/img/cover.png");
		synchronized (SERVER.store) {
			SERVER.store.table("flashsales").clear();
			// A new post with three photos and no flash sale gives the first discover load a
			// filled album row and an empty sale row.
			SERVER.store.table("photonews").add(new Row().with("acskey", "90").with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")).with("photoList", List.of(photo, photo, photo)));
		}
		try {
			ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
			Map<String, View> rows = new HashMap<String, View>();
			for (String m : List.of("buyInfo", "songList", "storyList", "questionList", "photoList")) {
				rows.put(m, discoverRow(c.get(), m));
			}
			// Records the text shown for the second song slot, which must vanish once fewer songs
			// are served.
			String second = texts(rows.get("songList").findViewById(R.id.ll_songs_t));
			synchronized (SERVER.store) {
				SERVER.store.table("flashsales").addAll(given.get("flashsales"));
				// Keeps only the first song of each type and the first question, brings the flash
				// sale back and removes the posts, so each row has fewer entries than before.
				SERVER.store.table("songs").retainAll(List.of(SERVER.store.all("songs", "type", "1").get(0), SERVER.store.all("songs", "type", "2").get(0)));
				SERVER.store.table("questions").subList(1, SERVER.store.table("questions").size()).clear();
				SERVER.store.table("photonews").clear();
			}
			// pause then resume triggers the discover refresh.
			c.pause().resume();
			ListView found = (ListView) c.get().findViewById(R.id.lv_found);
			FoundAdapter adapter = (FoundAdapter) found.getAdapter();
			// The refresh is done once some entry carries a flash sale with a non-empty acskey,
			// since the first load had none.
			waitFor(() -> IntStream.range(0, adapter.getCount()).anyMatch(i -> ((FoundListObj) adapter.getItem(i)).getBuyInfo() != null
					&& !TextUtils.isEmpty(((FoundListObj) adapter.getItem(i)).getBuyInfo().getAcskey())));
			for (int i = 0; i < adapter.getCount(); i++) {
				// Rebinds each entry into the view its module showed before, passed as
				// convertView, so stale content would remain wherever the adapter fails to reset
				// it.
				adapter.getView(i, rows.get(((FoundListObj) adapter.getItem(i)).getNewmoduletype()), found);
			}
			assertEquals(View.VISIBLE, rows.get("buyInfo").findViewById(R.id.iv_sales).getVisibility());
			assertEquals(View.VISIBLE, rows.get("buyInfo").findViewById(R.id.ll_price).getVisibility());
			assertFalse(second, texts(rows.get("songList")).contains(second));
			Object[][] empty = {{"songList", R.id.ll_songs_t}, {"songList", R.id.ll_songs_h}, {"storyList", R.id.ll_story_t}, {"storyList", R.id.ll_story_h},
					{"questionList", R.id.tv_question_t}, {"questionList", R.id.tv_question_h}, {"photoList", R.id.iv_album_o}, {"photoList", R.id.iv_album_h}};
			for (Object[] e : empty) {
				// Each second slot, and the album row's slots, must be hidden once there is no
				// entry for them.
				assertTrue(e[0] + "", rows.get(e[0]).findViewById((Integer) e[1]).getVisibility() != View.VISIBLE);
			}
		} finally {
			synchronized (SERVER.store) {
				for (Map.Entry<String, List<Row>> t : given.entrySet()) {
					// Each table is cleared before its saved rows are added, so rows the test
					// added are not left behind.
					SERVER.store.table(t.getKey()).clear();
					SERVER.store.table(t.getKey()).addAll(t.getValue());
				}
			}
		}
	}
}
