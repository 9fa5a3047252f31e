/*
 * Robolectric tests drive the app's reading screens (article detail, source and tag lists, expert
 * reminders, collections, search and subscriptions) against SERVER and its store. Every test
 * starts with login, then seeds or inspects rows through SERVER.store or SERVER.call. It builds an
 * activity whose Intent carries its payload under "data", waits until a list adapter reaches an
 * expected row count, and checks views, toasts, the next started intent and the store. The private
 * helpers work as a chain: open builds the article screen, list unwraps the pull-to-refresh list,
 * row lays that list out so an adapter position maps to a child view, and click taps that laid-out
 * row. Many assertions compare store counts taken before and after an action rather than fixed
 * totals.
 */
package www.zsye.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.DetailsTodayObj;
import www.zsye.com.obj.HomeDataListObj;
import www.zsye.com.ui.DetailsTodayActivity;
import www.zsye.com.ui.ExpertsAdviseActivity;
import www.zsye.com.ui.SearchActivity;
import www.zsye.com.ui.SourceActivity;
import www.zsye.com.ui.personal.PersonalCollectActivity;
import www.zsye.com.ui.setting.OrderReadManagerActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.com.widget.AnimatedImageSpan;
import www.zsye.server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes drawing into a Bitmap produce real pixels, which the emoticon check
 * in commentAndReplyWithAnEmoticon relies on when it compares bitmaps with sameAs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
/** Reading: article detail, collecting, comments, sources and tags, reminders, collections, search, subscriptions. */
public class ReadTest extends AppTestBase {
	/**
	 * Application context used to write the "user" and "baby" preferences that the screens read
	 * for the signed-in user and baby.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Pairs consecutive arguments into keys and values: map("a", "1", "b", "2") gives {a=1, b=2}.
	 * An odd count throws ArrayIndexOutOfBoundsException at kv[i + 1], and a repeated key keeps
	 * its last value.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Looks up the logged-in user's baby row by userid; the server calls below need this id
	 * alongside the user id.
	 */
	private static String babyid(Row user) {
		return SERVER.store.find("babies", "userid", user.s("userid")).s("babyid");
	}

	/** The device's stored baby, changed as the stand-in's record and stored again (as a login would). */
	private void storeBaby(Row user, String key, String value) {
		// The store row itself is edited, so the change is also visible to whatever reads the
		// store. It is then round-tripped through Gson JSON to fill a BabyListObj with the same
		// field names.
		Row b = SERVER.store.find("babies", "userid", user.s("userid"));
		b.put(key, value);
		PreferencesUtil.setPreferences(ctx, "baby", new Gson().fromJson(new Gson().toJson(b), BabyListObj.class));
	}

	/**
	 * Every screen under test reads its input from the "data" extra; a plain String such as "1"
	 * also qualifies as Serializable.
	 */
	private static Intent with(Class<?> cls, Serializable data) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data", data);
	}

	/**
	 * Comments of one article, matched on evereadid, in store order; the position of a comment in
	 * this list plus 2 is its row in the detail list.
	 */
	private static List<Row> comments(String id) {
		return SERVER.store.all("comments", "evereadid", id);
	}

	/** An article opened as the feed opens it, once the details and the comments have arrived. */
	private DetailsTodayActivity open(String dataid) {
		// The item is built from JSON with only dataid and today's reqdate, the two fields the
		// detail screen is fed here.
		HomeDataListObj item = new Gson().fromJson("{\"dataid\":\"" + dataid + "\",\"reqdate\":\"" + LocalDate.now() + "\"}",
				HomeDataListObj.class);
		DetailsTodayActivity a = Robolectric.buildActivity(DetailsTodayActivity.class, with(DetailsTodayActivity.class, item)).setup().get();
		// The expected count is read before waiting, so a test that added a comment beforehand
		// must see it in the list. The adapter ends up three rows longer than the stored comments,
		// and the first comment sits at position 2.
		int n = comments(dataid).size();
		waitFor(() -> list(a, R.id.lv_detail).getAdapter().getCount() == n + 3);
		return a;
	}

	private static ListView list(android.app.Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView; adapter counts and positions are
		// read on the inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The laid-out row at a list position (headers included). */
	private static View row(ListView lv, int pos) {
		// An unattached ListView has no children until it is measured and laid out. A 480 by 8000
		// pixel area is tall enough that the positions these tests use are created as children.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		// Converts an adapter position to a child index. With first visible position 0, position 2
		// is child 2; a position outside the laid-out range gives null.
		return lv.getChildAt(pos - lv.getFirstVisiblePosition());
	}

	private static void click(ListView lv, int pos) {
		// Passes the position as both the position and the row id, as a real tap on that row
		// would.
		lv.performItemClick(row(lv, pos), pos, pos);
	}

	private static Bitmap picture(android.graphics.drawable.Drawable d) {
		// Renders the drawable at 28 by 28 pixels so it can be compared with the resource scaled
		// to the same size.
		Bitmap b = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 28, 28);
		d.draw(new Canvas(b));
		return b;
	}

	@Test
	public void openArticleShowsItAndReturnsCounts() {
		// A comment is submitted first so the article has at least one; the test expects row 2 to
		// carry its text.
		Row user = login("13950000001");
		SERVER.call("zhangyreadhttpservice.submitComment", map("useraid", user.s("userid"), "babyaid", babyid(user),
				"evereadid", "3", "commenttype", "1", "recontent", "写得好"));
		Row art = SERVER.store.find("articles", "dataid", "3");
		// Counters are captured before opening so the test checks that a single open adds exactly
		// one view and one read record.
		long views = Long.parseLong(art.s("viewcount"));
		int reads = SERVER.store.all("reads", "userid", user.s("userid")).size();

		DetailsTodayActivity a = open("3");
		assertEquals("一岁前的早教游戏", text(a, R.id.tv_head_title));
		assertEquals("妈妈经验", text(a, R.id.tv_from));
		assertEquals("早教， 湿疹", text(a, R.id.tv_biaoqian));
		String n = String.valueOf(comments("3").size());
		assertEquals(n, text(a, R.id.tv_comments));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.wv_handbooks)).getLastLoadDataWithBaseURL().data.contains("<h3>一岁前的早教游戏</h3>"));
		assertTrue(texts(row(list(a, R.id.lv_detail), 2)).contains("写得好"));
		assertEquals(views + 1, Long.parseLong(art.s("viewcount")));
		assertEquals(reads + 1, SERVER.store.all("reads", "userid", user.s("userid")).size());

		// Pressing the left title button finishes with RESULT_OK and hands back the comment count,
		// collection count and "0" for not collected, since this user never collected article 3.
		a.findViewById(R.id.tv_left).performClick();
		Intent back = shadowOf(a).getResultIntent();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(n, back.getStringExtra("comments"));
		assertEquals(String.valueOf(SERVER.store.all("collections", "evereadid", "3").size()), back.getStringExtra("collect"));
		assertEquals("0", back.getStringExtra("iscollect"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void collectAndUncollectAnArticleOrMeetTheLoginGate() {
		Row user = login("13950000002");
		DetailsTodayActivity a = open("4");
		// The starting count is taken from the header, so the test holds whatever collections
		// earlier tests left on article 4.
		long count = Long.parseLong(text(a, R.id.tv_head_collect));
		a.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.findViewById(R.id.iv_head_collect).isSelected());
		assertEquals(String.valueOf(count + 1), text(a, R.id.tv_head_collect));
		assertEquals(1, SERVER.store.all("collections", "userid", user.s("userid")).size());

		// Reopening shows that the collected state comes back from the server, not just from the
		// view toggled on the first screen.
		DetailsTodayActivity again = open("4");
		assertTrue(again.findViewById(R.id.iv_head_collect).isSelected());
		again.findViewById(R.id.ll_collect).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.findViewById(R.id.iv_head_collect).isSelected());
		assertEquals(String.valueOf(count), text(again, R.id.tv_head_collect));
		assertEquals(0, SERVER.store.all("collections", "userid", user.s("userid")).size());

		// Clearing the stored user logs out, so collecting hits the login gate: a toast and a
		// start of LogModifyActivity instead of a server call.
		PreferencesUtil.setPreferences(ctx, "user", null);
		DetailsTodayActivity guest = open("4");
		guest.findViewById(R.id.ll_collect).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogModifyActivity.class.getName(), next(guest).getComponent().getClassName());
	}

	@Test
	public void commentAndReplyWithAnEmoticon() {
		Row user = login("13950000003");
		int before = comments("6").size();
		DetailsTodayActivity a = open("6");
		EditText input = (EditText) a.findViewById(R.id.et_input);
		// Sending with an empty input must only toast and store nothing.
		a.findViewById(R.id.tv_send).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, comments("6").size());

		input.setText("真好");
		a.findViewById(R.id.iv_smile).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_phiz).getVisibility());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vp_phiz);
		// The pager's children need not be in page order, so the loop below picks the grid whose
		// first item is "[流泪]". If no child matches, second stays null and the click throws.
		pager.setCurrentItem(1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		GridView second = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView g = (GridView) pager.getChildAt(i);
			if ("[流泪]".equals(g.getAdapter().getItem(0))) second = g;
		}
		// Item 3 of that page inserts the tag "[生气]" as text, backed by one AnimatedImageSpan
		// drawing R.drawable.shengqi.
		second.performItemClick(null, 3, 3);
		assertEquals("真好[生气]", input.getText().toString());
		AnimatedImageSpan[] spans = input.getText().getSpans(0, input.length(), AnimatedImageSpan.class);
		assertEquals(1, spans.length);
		Bitmap angry = BitmapFactory.decodeResource(a.getResources(), R.drawable.shengqi);
		assertTrue(picture(spans[0].getDrawable()).sameAs(Bitmap.createScaledBitmap(angry, 28, 28, false)));

		a.findViewById(R.id.tv_send).performClick();
		ListView lv = list(a, R.id.lv_detail);
		waitFor(() -> lv.getAdapter().getCount() == before + 4);
		// The expected reward depends on whether the article had comments: with none the toast and
		// the user's integral show 2, otherwise 1. The later reply adds 1, so from 2 the integral
		// reaches 3.
		String coins = before == 0 ? "2" : "1";
		assertEquals("恭喜获得" + coins + "个福币！", ShadowToast.getTextOfLatestToast());
		Row stored = comments("6").get(before);
		assertEquals("真好[生气]", stored.s("recontent"));
		assertEquals("1", stored.s("commenttype"));
		assertEquals(coins, SERVER.store.find("users", "userid", user.s("userid")).s("integral"));
		// The new comment is the last one, at adapter position before + 2, and its stored tag text
		// is shown again as an image span.
		TextView shown = (TextView) row(lv, before + 2).findViewById(R.id.tv_content);
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), AnimatedImageSpan.class).length);

		// Tapping a comment switches the input to reply mode, so the next send stores commenttype
		// 2 with the replied-to baby in babybid.
		click(lv, before + 2);
		assertEquals("回复宝宝", input.getHint().toString());
		input.setText("谢谢");
		a.findViewById(R.id.tv_send).performClick();
		waitFor(() -> lv.getAdapter().getCount() == before + 5);
		Row reply = comments("6").get(before + 1);
		assertEquals("2", reply.s("commenttype"));
		assertEquals(babyid(user), reply.s("babybid"));
		assertEquals("恭喜获得1个福币！", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(row(lv, before + 3)).contains("回复 | 宝宝"));
		assertEquals(String.valueOf(Integer.parseInt(coins) + 1), SERVER.store.find("users", "userid", user.s("userid")).s("integral"));
	}

	@Test
	public void onlyAModeratorDeletesAComment() {
		Row other = login("13950000004");
		// The comment is posted by another user, so the first, plain user sees its delete button
		// hidden.
		Row c = (Row) SERVER.call("zhangyreadhttpservice.submitComment", map("useraid", other.s("userid"),
				"babyaid", babyid(other), "evereadid", "7", "commenttype", "1", "recontent", "广告内容"));
		// The row position is the stored comment's index plus 2, matching the offset used by open.
		int pos = comments("7").indexOf(SERVER.store.find("comments", "acskey", c.s("acskey"))) + 2;
		DetailsTodayActivity plain = open("7");
		assertEquals(View.GONE, row(list(plain, R.id.lv_detail), pos).findViewById(R.id.tv_item_delete).getVisibility());

		Row mod = login("13950000005");
		// Setting ismj to "1" on the stored baby gives this login the moderator view in which the
		// delete button shows.
		storeBaby(mod, "ismj", "1");
		DetailsTodayActivity a = open("7");
		// Counted after open, so n already includes the comment about to be deleted.
		int n = comments("7").size();
		View delete = row(list(a, R.id.lv_detail), pos).findViewById(R.id.tv_item_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deletion only happens after the positive button of the confirmation dialog; the list
		// then shrinks from n + 3 to n + 2 rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list(a, R.id.lv_detail).getAdapter().getCount() == n + 2);
		assertNull(SERVER.store.find("comments", "acskey", c.s("acskey")));
		assertEquals(String.valueOf(n - 1), text(a, R.id.tv_comments));
	}

	@Test
	public void sourceAndTagListArticlesWithPaging() {
		login("13950000006");
		DetailsTodayActivity a = open("1");
		a.findViewById(R.id.tv_from).performClick();
		Intent bySource = next(a);
		SourceActivity s = Robolectric.buildActivity(SourceActivity.class, bySource).setup().get();
		// The source label of article 1 opens source 11; its list length is the number of stored
		// articles with that sourceid plus three extra rows.
		int n = SERVER.store.all("articles", "sourceid", "11").size();
		waitFor(() -> list(s, R.id.lv_source).getAdapter().getCount() == n + 3);
		assertEquals("育儿百科", text(s, R.id.tv_title));
		assertEquals("育儿百科 共" + n + "篇", text(s, R.id.tv_head));
		assertTrue(texts(row(list(s, R.id.lv_source), 2)).contains("接种疫苗前后要注意什么"));
		// Pulling for more after all articles are shown must leave the row count unchanged.
		pull(s.findViewById(R.id.lv_source), true);
		settle(500);
		assertEquals(n + 3, list(s, R.id.lv_source).getAdapter().getCount());

		TextView tags = (TextView) a.findViewById(R.id.tv_biaoqian);
		ClickableSpan[] spans = ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class);
		// The tag line is one TextView with a ClickableSpan per tag; the second span opens the
		// list whose sourceid is "104".
		spans[1].onClick(tags);
		Intent byTag = next(a);
		assertEquals("104", ((DetailsTodayObj) byTag.getSerializableExtra("data")).getSourceid());
		SourceActivity t = Robolectric.buildActivity(SourceActivity.class, byTag).setup().get();
		waitFor(() -> list(t, R.id.lv_source).getAdapter().getCount() == 4 + 3);
		assertEquals("疫苗", text(t, R.id.tv_title));
		assertTrue(texts(row(list(t, R.id.lv_source), 2)).contains("接种疫苗前后要注意什么"));
		pull(t.findViewById(R.id.lv_source), true);
		// For the tag list, the extra pull ends in the no-data toast and the count stays at 4 + 3.
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4 + 3, list(t, R.id.lv_source).getAdapter().getCount());
		click(list(t, R.id.lv_source), 2);
		assertEquals("4", ((HomeDataListObj) next(t).getSerializableExtra("data")).getDataid());
	}

	@Test
	public void expertRemindersForTheBabysAgeWithNextPage() {
		Row user = login("13950000007");
		// A baby born 30 months ago gets a first page of 10 reminders.
		String born = LocalDate.now().minusMonths(30).toString();
		storeBaby(user, "babydate", born);
		ExpertsAdviseActivity a = Robolectric.buildActivity(ExpertsAdviseActivity.class,
				with(ExpertsAdviseActivity.class, "1")).setup().get();
		ListView lv = list(a, R.id.lv_advise);
		waitFor(() -> lv.getAdapter().getCount() == 10 + 2);
		assertEquals("专家提醒", text(a, R.id.tv_title));
		String first = texts(row(lv, 1));
		// substring(5) drops the year and dash of the ISO date, leaving the month and day shown on
		// the first row, the 24-month reminder.
		assertTrue(first, first.contains(LocalDate.parse(born).plusMonths(24).toString().substring(5))
				&& first.contains("宝宝24个月：便便方面要多留意。"));
		pull(a.findViewById(R.id.lv_advise), true);
		// The next page adds three rows, reaching down to the 0-month reminder at position 13.
		waitFor(() -> lv.getAdapter().getCount() == 13 + 2);
		assertTrue(texts(row(lv, 13)).contains("宝宝0个月：辅食方面要多留意。"));
		assertTrue(texts(row(lv, 11)).contains("宝宝4个月"));
	}

	@Test
	public void remindersFollowTheBabysAge() {
		Row user = login("13950000008");
		// A five-month-old gets a single page of three reminders, starting at the 4-month one, so
		// pulling for more brings only the no-data toast.
		storeBaby(user, "babydate", LocalDate.now().minusMonths(5).toString());
		ExpertsAdviseActivity a = Robolectric.buildActivity(ExpertsAdviseActivity.class,
				with(ExpertsAdviseActivity.class, "1")).setup().get();
		ListView lv = list(a, R.id.lv_advise);
		waitFor(() -> lv.getAdapter().getCount() == 3 + 2);
		assertTrue(texts(row(lv, 1)).contains("宝宝4个月"));
		pull(a.findViewById(R.id.lv_advise), true);
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3 + 2, lv.getAdapter().getCount());
	}

	@Test
	public void myCollectionsOpenTheArticleOrTheReminders() {
		Row user = login("13950000009");
		for (String id : new String[] {"5", "15"}) {
			// Article 5 and item 15 are collected straight through the server call; the list shows
			// the reminder entry first and the article second.
			SERVER.call("zhangyreadhttpservice.collectReadInfo", map("userid", user.s("userid"), "babyid", babyid(user), "evereadid", id));
		}
		PersonalCollectActivity a = Robolectric.buildActivity(PersonalCollectActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_today);
		waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
		assertTrue(texts(row(lv, 1)).contains("专家提醒：按月龄"));
		assertTrue(texts(row(lv, 2)).contains("宝宝便秘了怎么办"));
		assertEquals(View.GONE, a.findViewById(R.id.ll_none).getVisibility());

		// A collected article opens the detail screen with its dataid, while the reminder entry
		// opens ExpertsAdviseActivity.
		click(lv, 2);
		Intent article = next(a);
		assertEquals(DetailsTodayActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("5", ((HomeDataListObj) article.getSerializableExtra("data")).getDataid());
		click(lv, 1);
		Intent reminders = next(a);
		assertEquals(ExpertsAdviseActivity.class.getName(), reminders.getComponent().getClassName());
		ExpertsAdviseActivity e = Robolectric.buildActivity(ExpertsAdviseActivity.class, reminders).setup().get();
		// Back on the reminders screen only finishes it; no further activity is started.
		e.findViewById(R.id.tv_left).performClick();
		assertTrue(e.isFinishing());
		assertNull(next(e));
	}

	@Test
	public void collectionsBelongToTheirUser() {
		Row first = login("13950000010");
		// The collection belongs to the first user; the second login must not see it as selected,
		// though the header count still includes it.
		SERVER.call("zhangyreadhttpservice.collectReadInfo", map("userid", first.s("userid"), "babyid", babyid(first), "evereadid", "9"));
		login("13950000011");
		DetailsTodayActivity a = open("9");
		assertFalse(a.findViewById(R.id.iv_head_collect).isSelected());
		assertEquals(String.valueOf(SERVER.store.all("collections", "evereadid", "9").size()), text(a, R.id.tv_head_collect));
		PersonalCollectActivity mine = Robolectric.buildActivity(PersonalCollectActivity.class).setup().get();
		waitFor(() -> mine.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
		// An empty collection list shows the none view and still has the two rows an empty adapter
		// reports here.
		assertEquals(2, list(mine, R.id.lv_today).getAdapter().getCount());
	}

	@Test
	public void searchListsMatchingArticles() {
		login("13950000012");
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText input = (EditText) a.findViewById(R.id.search_input);
		input.setText("辅食");
		// The search runs from the keyboard's search action, not from a button.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView lv = list(a, R.id.search_list);
		// More than two rows means at least one result; the test checks the first row and that the
		// opened article has the term in its subject or content.
		waitFor(() -> lv.getAdapter().getCount() > 2);
		String first = texts(row(lv, 1));
		assertTrue(first, first.contains("辅食"));
		click(lv, 1);
		Intent open = next(a);
		assertEquals(DetailsTodayActivity.class.getName(), open.getComponent().getClassName());
		Row art = SERVER.store.find("articles", "dataid", ((HomeDataListObj) open.getSerializableExtra("data")).getDataid());
		assertTrue(art.s("subject").contains("辅食") || art.s("content").contains("辅食"));

		input.setText("没有这样的文章");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A term with no match shows the empty view and hides the list.
		waitFor(() -> a.findViewById(R.id.search_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.search_list).getVisibility());
	}

	@Test
	public void subscriptionsListedAndCancelled() {
		Row user = login("13950000013");
		// Rows are added straight to the subscriptions table while holding the store's monitor.
		synchronized (SERVER.store) {
			for (String id : new String[] {"11", "13"}) {
				SERVER.store.table("subscriptions").add(new Row().with("userid", user.s("userid")).with("sourceid", id));
			}
		}
		OrderReadManagerActivity a = Robolectric.buildActivity(OrderReadManagerActivity.class).setup().get();
		ListView lv = list(a, R.id.lv_order_read);
		waitFor(() -> lv.getAdapter().getCount() == 2 + 2);
		assertEquals("我的订阅", text(a, R.id.tv_title));
		assertTrue(texts(row(lv, 1)).contains("育儿百科"));
		assertTrue(texts(row(lv, 2)).contains("妈妈经验"));

		// Tapping row 1 cancels the subscription to source 11; the main looper is idled 600 ms so
		// delayed work posted by the click runs before waiting.
		row(lv, 1).performClick();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		waitFor(() -> lv.getAdapter().getCount() == 1 + 2);
		assertEquals("取消订阅成功", ShadowToast.getTextOfLatestToast());
		List<Row> left = SERVER.store.all("subscriptions", "userid", user.s("userid"));
		assertEquals(1, left.size());
		assertEquals("13", left.get(0).s("sourceid"));
		assertTrue(texts(row(lv, 1)).contains("妈妈经验"));
	}

	@Test
	public void failedLoadsShowTheReloadView() {
		login("13950000014");
		HomeDataListObj gone = new HomeDataListObj();
		// Dataid 9999 has no stored article, so loading fails and the failed view replaces the
		// content.
		gone.setDataid("9999");
		DetailsTodayActivity a = Robolectric.buildActivity(DetailsTodayActivity.class, with(DetailsTodayActivity.class, gone)).setup().get();
		waitFor(() -> a.findViewById(R.id.ll_failed).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.ll_all_contents).getVisibility());
		int reads = SERVER.store.table("reads").size();
		a.findViewById(R.id.tv_reload).performClick();
		// Reloading fails again and adds no read record, since reads are compared against the
		// table size taken before.
		settle(500);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_failed).getVisibility());
		assertEquals(reads, SERVER.store.table("reads").size());

		DetailsTodayObj unknown = new DetailsTodayObj();
		// An unknown sourceid with type "1" makes the source list fail the same way.
		unknown.setType("1");
		unknown.setSourceid("9999");
		SourceActivity s = Robolectric.buildActivity(SourceActivity.class, with(SourceActivity.class, unknown)).setup().get();
		waitFor(() -> s.findViewById(R.id.ll_failed).getVisibility() == View.VISIBLE);

		// With no stored user the subscription screen shows the failed view and the login toast.
		PreferencesUtil.setPreferences(ctx, "user", null);
		OrderReadManagerActivity o = Robolectric.buildActivity(OrderReadManagerActivity.class).setup().get();
		waitFor(() -> o.findViewById(R.id.ll_failed).getVisibility() == View.VISIBLE);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sourceLabelOpensTheSourceAfterATag() {
		login("13950019001");
		DetailsTodayActivity a = open("1");
		TextView tags = (TextView) a.findViewById(R.id.tv_biaoqian);
		((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(tags);
		// The first tag opens a list of type "2"; the source label tapped afterwards must still
		// open source 11, not the tag's list.
		assertEquals("2", ((DetailsTodayObj) next(a).getSerializableExtra("data")).getType());
		a.findViewById(R.id.tv_from).performClick();
		SourceActivity s = Robolectric.buildActivity(SourceActivity.class, next(a)).setup().get();
		assertEquals("育儿百科", text(s, R.id.tv_title));
		int n = SERVER.store.all("articles", "sourceid", "11").size();
		waitFor(() -> list(s, R.id.lv_source).getAdapter().getCount() == n + 3);
	}
}
