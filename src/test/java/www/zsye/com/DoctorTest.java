/*
 * Robolectric tests that drive the doctor, review, booking, membership, coin and achievement
 * screens against the StubServer started by AppTestBase. Each test builds an activity, clicks its
 * views, runs the main looper until the server's answers show, then checks both the screen and the
 * rows in SERVER.store. All tests share one store for the whole run. Counts are therefore read
 * relative to the current table size, and each test logs in with its own mobile number so its
 * orders stay apart. Tests edit store rows inside synchronized (SERVER.store), the same lock login
 * takes, because requests are answered on other threads.
 */
package www.zsye.com;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.zsye.com.obj.CommentObj;
import www.zsye.com.obj.OrderObj;
import www.zsye.com.obj.TempObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.ui.LeftFragment;
import www.zsye.com.ui.found.CommentActivity;
import www.zsye.com.ui.found.DetailActivity;
import www.zsye.com.ui.found.DoctorDetailActivity;
import www.zsye.com.ui.found.PersonDocInformation;
import www.zsye.com.ui.found.PersonalDoctorActivity;
import www.zsye.com.ui.found.WriteCommentActivity;
import www.zsye.com.ui.personal.MemberBenefitsActivity;
import www.zsye.com.ui.personal.MyAchievementsActivity;
import www.zsye.com.ui.setting.PointsDescriptionActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.server.Fail;
import www.zsye.server.Row;
import www.zsye.server.Store;
import www.zsye.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctors, reviews, booking up to payment, membership up to payment, coins and achievements. */
public class DoctorTest extends AppTestBase {

	/**
	 * Reads the arguments as key, value pairs: params("page", "1", "pagesize", "3") gives {page=1,
	 * pagesize=3}. A repeated key keeps its last value, and an odd count throws on the final key.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Every screen checked here loads its page into the wv_handbook WebView; this returns the last
	 * URL that view was asked to load, or null if it was never asked.
	 */
	private static String loaded(android.app.Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wv_handbook)).getLastLoadedUrl();
	}

	/**
	 * Makes a real HTTP request to the server, so the page must actually be served. It returns the
	 * code only when the body has bytes, so an empty page gives -1 and fails an assertEquals(200).
	 * HttpURLConnection throws on a 4xx or 5xx code, which also fails the test.
	 */
	private static int status(String url) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes().length > 0 ? c.getResponseCode() : -1;
		}
	}

	/**
	 * The adapter's count includes the pull-to-refresh header and footer views. An adapter of 12
	 * with one header and one footer holds 10 comments.
	 */
	private static int items(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/**
	 * Checks the intent's target class before building the activity, so a click that opened the
	 * wrong screen fails here with both class names. setup() takes the activity through create,
	 * start, resume and visible.
	 */
	private static <T extends android.app.Activity> T open(Class<T> c, Intent from) {
		assertEquals(c.getName(), from.getComponent().getClassName());
		return Robolectric.buildActivity(c, from).setup().get();
	}

	/**
	 * Built without an intent, so the page fetches its doctors and comments itself.
	 */
	private static PersonalDoctorActivity doctorPage() {
		PersonalDoctorActivity a = Robolectric.buildActivity(PersonalDoctorActivity.class).setup().get();
		// The content shows with whichever list comes first; both are waited for.
		waitFor(() -> a.findViewById(R.id.sl_all).getVisibility() == View.VISIBLE
				&& ((TextView) ((LinearLayout) a.findViewById(R.id.ll_experts)).getChildAt(0).findViewById(R.id.tv_doctor_name)).length() > 0
				&& ((ListView) a.findViewById(R.id.ehlv)).getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void doctorPageShowsExpertsReviewsIntroAndProfile() throws Exception {
		PersonalDoctorActivity page = doctorPage();
		LinearLayout experts = (LinearLayout) page.findViewById(R.id.ll_experts);
		// The page adds one row to ll_experts for each row in the doctors table.
		assertEquals(SERVER.store.table("doctors").size(), experts.getChildCount());
		String shown = texts(page.getWindow().getDecorView());
		assertTrue(shown, shown.contains("王医生") && shown.contains("儿科主任医师"));
		// The server's own answer for page 1 with page size 3 supplies the texts the page should
		// show. The list's adapter count of 3 matches that page size.
		List<?> first3 = (List<?>) SERVER.call("zhangydoctorhttpservice.getCommentList", params("page", "1", "pagesize", "3"));
		assertEquals(3, ((ListView) page.findViewById(R.id.ehlv)).getAdapter().getCount());
		assertTrue(shown, shown.contains(((Row) first3.get(0)).s("content")) && shown.contains(((Row) first3.get(2)).s("content")));

		// The intro link opens DetailActivity on service_intro.html under the server base, and
		// status proves the server delivers a non-empty page there.
		page.findViewById(R.id.tv_intro_detail).performClick();
		DetailActivity intro = open(DetailActivity.class, next(page));
		assertEquals(SERVER.base() + "/app/wap/service_intro.html", loaded(intro));
		assertEquals(200, status(loaded(intro)));

		// The first expert row opens that doctor's profile, which shows the same name and a
		// prefixed title.
		experts.getChildAt(0).performClick();
		DoctorDetailActivity profile = open(DoctorDetailActivity.class, next(page));
		assertEquals("王医生", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("职称：儿科主任医师", ((TextView) profile.findViewById(R.id.tv_des)).getText().toString());
	}

	@Test
	public void reviewsArePagedAndAWrittenOneIsListed() throws Exception {
		Row me = login("13910002");
		// Tops up the shared comment table to 12 rows whatever earlier tests left, so there is
		// more than one page of 10. If the table already has 12 or more, nothing is added.
		for (int i = SERVER.store.table("doctorcomments").size(); i < 12; i++) {
			SERVER.call("zhangydoctorhttpservice.submitDoctorComment", params("userid", me.s("userid"), "content", "好评" + i, "commentlevel", "4.0"));
		}
		ActivityController<CommentActivity> ctl = Robolectric.buildActivity(CommentActivity.class).setup();
		CommentActivity list = ctl.get();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_comment)).getRefreshableView();
		waitFor(() -> items(lv) == 10);

		// The write form is prefilled with the logged-in account's mobile, and the test then
		// overrides it.
		list.findViewById(R.id.tv_comment).performClick();
		Intent write = next(list);
		WriteCommentActivity w = open(WriteCommentActivity.class, write);
		assertEquals("13910002", ((EditText) w.findViewById(R.id.ed_phone)).getText().toString());
		((EditText) w.findViewById(R.id.ed_phone)).setText("13800000002");
		// Taken before any submit so that the new row is the one at index stored. The final count
		// of stored + 1 also shows that the first, empty submit added nothing.
		int stored = SERVER.store.table("doctorcomments").size();
		w.findViewById(R.id.tv_right).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) w.findViewById(R.id.ed_content)).setText("讲解很细致");
		((RatingBar) w.findViewById(R.id.rb)).setRating(3);
		w.findViewById(R.id.tv_right).performClick();
		waitFor(w::isFinishing);
		assertEquals(stored + 1, SERVER.store.table("doctorcomments").size());
		Row mine = SERVER.store.table("doctorcomments").get(stored);
		// A RatingBar rating of 3 is stored as "3", and the stored mobile is the edited phone
		// rather than the account's.
		assertEquals("3", mine.s("commentlevel"));
		assertEquals("13800000002", mine.s("mobile"));

		// Handing RESULT_OK back to the list makes it reload from page 1. The wait needs 10 items
		// again, with the new comment as the first row after the headers.
		shadowOf(list).receiveResult(write, android.app.Activity.RESULT_OK, null);
		waitFor(() -> items(lv) == 10 && "讲解很细致".equals(((CommentObj) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getContent()));
		// Idling lays out the rows before texts walks the view tree.
		ShadowLooper.idleMainLooper();
		assertTrue(texts(lv), texts(lv).contains("讲解很细致"));

		// A pull up loads the next page, so the expected count is 10 + min(10, total - 10). With
		// 13 comments this is 13; with 25 it is 20.
		pull(list.findViewById(R.id.lv_comment), true);
		int total = SERVER.store.table("doctorcomments").size();
		waitFor(() -> items(lv) == 10 + Math.min(10, total - 10));
	}

	@Test
	public void bookingADoctorReachesPaymentAndStaysUnpaid() {
		Row me = login("13910003");
		PersonalDoctorActivity page = doctorPage();
		// For a logged-in user with no order, buy opens the form with no "data" extra, so the form
		// starts on step one (ll_one).
		page.findViewById(R.id.tv_buy).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent wizard = next(page);
		assertNull(wizard.getSerializableExtra("data"));
		PersonDocInformation form = open(PersonDocInformation.class, wizard);
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_one).getVisibility());

		// DatePicker months are zero-based, so month 5 is what the order later holds as month 06.
		form.findViewById(R.id.ll_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 5, 1);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing male is stored on the order as babysex "1".
		form.findViewById(R.id.cb_male).performClick();
		((EditText) form.findViewById(R.id.et_phone)).setText("1380000");
		// A 7-digit phone is refused with a toast. The test then waits 300 ms so that a wrongly
		// sent request would have time to create an order before the check.
		form.findViewById(R.id.tv_next).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertTrue(SERVER.store.all("orders", "userid", me.s("userid")).isEmpty());

		((EditText) form.findViewById(R.id.et_phone)).setText("13800000003");
		// A valid phone creates the order and moves the form to step two, which lists 2 packages.
		form.findViewById(R.id.tv_next).performClick();
		ListView packages = (ListView) form.findViewById(R.id.lv_package);
		waitFor(() -> form.findViewById(R.id.ll_two).getVisibility() == View.VISIBLE && packages.getAdapter().getCount() == 2);
		Row order = SERVER.store.find("orders", "userid", me.s("userid"));
		assertEquals("2025-06-01", order.s("babydate"));
		assertEquals("1", order.s("babysex"));
		ShadowLooper.idleMainLooper();
		assertTrue(texts(packages), texts(packages).contains("6个月") && texts(packages).contains("365"));

		// Picking the second package and paying opens DetailActivity. The order number appears
		// both in the TempObj extra and in the URL's outTradeNo, together with the phone, the
		// price of 365 and the product code.
		packages.getChildAt(1).findViewById(R.id.cb_three).performClick();
		form.findViewById(R.id.tv_pay_now).performClick();
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		DetailActivity pay = open(DetailActivity.class, next(form));
		String orderno = order.s("orderno");
		assertFalse(orderno.isEmpty());
		assertEquals(orderno, ((TempObj) pay.getIntent().getSerializableExtra("data")).getOrderid());
		assertTrue(loaded(pay), loaded(pay).contains("outTradeNo=" + orderno + ";13800000003;365;ZSYEYS&birthday=2025-06-01"));
		assertEquals("365", order.s("doctorPrice"));
		// The test never pays, so the order keeps status "1".
		assertEquals("1", order.s("status"));

		// The test marks the order paid by editing the row under the store lock. Buy then passes
		// the order as "data" with status "2", and the form shows ll_four and hides ll_three.
		synchronized (SERVER.store) {
			order.with("status", "2");
		}
		page.findViewById(R.id.tv_buy).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent again = next(page);
		assertEquals("2", ((OrderObj) again.getSerializableExtra("data")).getStatus());
		PersonDocInformation paid = open(PersonDocInformation.class, again);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.ll_four).getVisibility());
		assertEquals(View.GONE, paid.findViewById(R.id.ll_three).getVisibility());
	}

	private static ActivityController<HomeActivity> home() {
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/**
	 * The side menu fragment sits in the menu_left container of HomeActivity.
	 */
	private static LeftFragment left(HomeActivity h) {
		return (LeftFragment) h.getSupportFragmentManager().findFragmentById(R.id.menu_left);
	}

	@Test
	public void membershipIsBoughtUpToPaymentAndShownOnlyWhenPaid() {
		Row me = login("13910004");
		ActivityController<HomeActivity> hc = home();
		HomeActivity h = hc.get();
		TextView member = (TextView) left(h).getView().findViewById(R.id.tv_center_member);
		// A fresh account is not a member, so the menu shows the prompt text.
		waitFor(() -> "请开通会员".equals(member.getText().toString()));
		left(h).getView().findViewById(R.id.ll_vip).performClick();
		ActivityController<MemberBenefitsActivity> mc = Robolectric.buildActivity(MemberBenefitsActivity.class, next(h)).setup();
		MemberBenefitsActivity m = mc.get();
		ListView rows = (ListView) m.findViewById(R.id.lv_package);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		ShadowLooper.idleMainLooper();
		assertTrue(texts(rows), texts(rows).contains("半年会员") && texts(rows).contains("RMB 150元"));
		assertEquals("请购买会员", ((TextView) m.findViewById(R.id.tv_time)).getText().toString());

		// Buying the second package creates a viporders row with subtype "6" and a payment URL
		// carrying its payno, the account mobile and the price of 150.
		rows.getChildAt(1).findViewById(R.id.tv_buy_one).performClick();
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		DetailActivity pay = open(DetailActivity.class, next(m));
		Row order = SERVER.store.find("viporders", "userid", me.s("userid"));
		assertEquals("6", order.s("subtype"));
		assertTrue(loaded(pay), loaded(pay).contains("outTradeNo=" + order.s("payno") + ";13910004;150;ZSYEHY"));
		// Opening payment does not make the user a member. After home resumes and settles for 500
		// ms, the menu text is unchanged.
		assertEquals("0", me.s("ishy"));
		hc.pause().resume();
		settle(500);
		assertEquals("请开通会员", member.getText().toString());

		// The test stores this stop date on the account and expects the menu to report 30 days
		// left.
		String stop = Store.daysAgo(-30);
		synchronized (SERVER.store) {
			me.with("ishy", "1").with("stopdate", stop);
		}
		// Resuming each activity makes it fetch the account again, so the new membership shows
		// without reopening either screen.
		mc.pause().resume();
		String until = "会员到期时间：" + stop;
		waitFor(() -> until.equals(((TextView) m.findViewById(R.id.tv_time)).getText().toString()));
		hc.pause().resume();
		waitFor(() -> "还有30天到期".equals(member.getText().toString()));
	}

	@Test
	public void coinsPageAndAchievementsShowTheUsersCounts() throws Exception {
		Row me = login("13910005");
		String uid = me.s("userid"), bid = SERVER.store.find("babies", "userid", uid).s("babyid");
		synchronized (SERVER.store) {
			// The expected figures follow from these rows. Two of the start times fall on one day
			// in the 8 o'clock hour and one falls on another day, giving 2 login days and the 8-9
			// hour. Read ids 1, 2, 1 count as 2, and one question gives 1.
			for (String t : new String[] {"2026-12-01 08:10:00", "2026-12-01 08:50:00", "2026-12-03 20:00:00"}) {
				SERVER.store.table("userecords").add(new Row().with("userid", uid).with("babyid", bid).with("starttime", t).with("endtime", t));
			}
			for (String a : new String[] {"1", "2", "1"}) {
				SERVER.store.table("reads").add(new Row().with("userid", uid).with("babyid", bid).with("evereadid", a).with("adddate", "2026-12-01"));
			}
			HashMap<String, String> ask = new HashMap<String, String>();
			ask.put("userid", uid);
			ask.put("babyid", bid);
			ask.put("title", "宝宝咳嗽");
			ask.put("content", "咳了两天");
			SERVER.call("zhangyquestionhttpservice.submitQuestion", ask);
		}
		HomeActivity h = home().get();
		// The coins entry opens the page loading integral_description.html under the server base.
		left(h).getView().findViewById(R.id.ll_fubi).performClick();
		PointsDescriptionActivity coins = open(PointsDescriptionActivity.class, next(h));
		assertEquals(SERVER.base() + "/zhangy/wap/integral_description.html", loaded(coins));
		assertEquals(200, status(loaded(coins)));

		left(h).getView().findViewById(R.id.ll_my_achievement).performClick();
		MyAchievementsActivity a;
		synchronized (SERVER.store) { // the answer comes after the first layout, as over a network: the chart needs its size
			a = open(MyAchievementsActivity.class, next(h));
			assertTrue(a.findViewById(R.id.iv_chart).getWidth() > 0);
		}
		TextView quantum = (TextView) a.findViewById(R.id.tv_time_quantum);
		// A text in the time-quantum view is the sign that the statistics answer has been applied.
		waitFor(() -> quantum.length() > 0);
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_login_days)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.tv_read_nums)).getText().toString());
		assertEquals("1", ((TextView) a.findViewById(R.id.tv_qa_nums)).getText().toString());
		assertEquals("您更喜欢在8-9点学习", quantum.getText().toString());
	}

	@Test
	public void guestsAreSentToLogin() {
		PersonalDoctorActivity page = doctorPage();
		// As a guest, buy goes straight to the login screen without waiting for any request.
		page.findViewById(R.id.tv_buy).performClick();
		assertEquals(LogModifyActivity.class.getName(), next(page).getComponent().getClassName());
		CommentActivity list = Robolectric.buildActivity(CommentActivity.class).setup().get();
		list.findViewById(R.id.tv_comment).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogModifyActivity.class.getName(), next(list).getComponent().getClassName());
	}

	@Test
	public void payingNeedsAPackage() {
		login("13910007");
		// An order with status "4" and no package chosen: pay only shows a toast and starts
		// nothing.
		PersonDocInformation form = Robolectric.buildActivity(PersonDocInformation.class,
				new Intent().putExtra("data", statusOrder("4"))).setup().get();
		form.findViewById(R.id.tv_pay_now).performClick();
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		assertNull(next(form));
	}

	/**
	 * Only the status is set; every other field keeps the OrderObj default.
	 */
	private static OrderObj statusOrder(String status) {
		OrderObj o = new OrderObj();
		o.setStatus(status);
		return o;
	}

	@Test
	public void aNewOrderNeedsTheChildsSex() {
		Row me = login("13910008");
		PersonDocInformation form = Robolectric.buildActivity(PersonDocInformation.class).setup().get();
		form.findViewById(R.id.ll_birthday).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000008");
		form.findViewById(R.id.tv_next).performClick();
		assertEquals("请选择儿童性别", ShadowToast.getTextOfLatestToast());
		// The test waits 300 ms before checking, so that a request sent by mistake would have had
		// time to store an order.
		settle(300);
		assertTrue(SERVER.store.all("orders", "userid", me.s("userid")).isEmpty());
	}

	/** The stand-in answers the given requests with a failure; the handlers it had are returned. */
	private static Map<String, StubServer.Handler> failing(String... methods) {
		// Map.put returns the handler it replaced, which is kept so that putAll can restore it.
		// Calling this twice for one name before restoring would save the failing handler instead.
		Map<String, StubServer.Handler> saved = new HashMap<String, StubServer.Handler>();
		for (String m : methods) {
			saved.put(m, SERVER.handlers.put(m, r -> { throw new Fail(1, "服务器繁忙"); }));
		}
		return saved;
	}

	@Test
	public void reloadFetchesEveryListThatFailed() {
		String doctors = "zhangydoctorhttpservice.getDoctorList", reviews = "zhangydoctorhttpservice.getCommentList";
		// Only the doctor list fails. The page shows its ll_temp error view while the 3 comments
		// still load.
		Map<String, StubServer.Handler> saved = failing(doctors);
		PersonalDoctorActivity page = Robolectric.buildActivity(PersonalDoctorActivity.class).setup().get();
		ListView lv = (ListView) page.findViewById(R.id.ehlv);
		waitFor(() -> page.findViewById(R.id.ll_temp).getVisibility() == View.VISIBLE && lv.getAdapter().getCount() == 3);
		SERVER.handlers.putAll(saved);
		// With the handlers restored, reload must bring up the content and close the loading
		// dialog.
		page.findViewById(R.id.tv_reload).performClick();
		waitFor(() -> page.findViewById(R.id.sl_all).getVisibility() == View.VISIBLE
				&& ((TextView) ((LinearLayout) page.findViewById(R.id.ll_experts)).getChildAt(0).findViewById(R.id.tv_doctor_name)).length() > 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// This time both lists fail, so reload has to fetch every failed list again.
		saved = failing(doctors, reviews);
		PersonalDoctorActivity again = Robolectric.buildActivity(PersonalDoctorActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The 500 ms lets any late answers arrive before the handlers are restored.
		settle(500);
		SERVER.handlers.putAll(saved);
		again.findViewById(R.id.tv_reload).performClick();
		ListView lv2 = (ListView) again.findViewById(R.id.ehlv);
		waitFor(() -> again.findViewById(R.id.sl_all).getVisibility() == View.VISIBLE && lv2.getAdapter().getCount() == 3
				&& ((TextView) ((LinearLayout) again.findViewById(R.id.ll_experts)).getChildAt(0).findViewById(R.id.tv_doctor_name)).length() > 0);
	}

	@Test
	public void aReviewWrittenAfterPagingShowsOnTheFirstPage() {
		Row me = login("13910009");
		for (int i = SERVER.store.table("doctorcomments").size(); i < 12; i++) {
			SERVER.call("zhangydoctorhttpservice.submitDoctorComment", params("userid", me.s("userid"), "content", "好评" + i, "commentlevel", "4.0"));
		}
		CommentActivity list = Robolectric.buildActivity(CommentActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_comment);
		ListView lv = ptr.getRefreshableView();
		waitFor(() -> items(lv) == 10);
		// The list is paged past 10 before the new comment is written, so RESULT_OK must reset to
		// the first 10 with the new comment first rather than keep the longer list.
		pull(ptr, true);
		waitFor(() -> items(lv) > 10);

		list.findViewById(R.id.tv_comment).performClick();
		Intent write = next(list);
		WriteCommentActivity w = open(WriteCommentActivity.class, write);
		((EditText) w.findViewById(R.id.ed_content)).setText("第二页之后写的");
		((EditText) w.findViewById(R.id.ed_phone)).setText("13800000009");
		w.findViewById(R.id.tv_right).performClick();
		waitFor(w::isFinishing);
		shadowOf(list).receiveResult(write, android.app.Activity.RESULT_OK, null);
		waitFor(() -> items(lv) == 10 && "第二页之后写的".equals(((CommentObj) lv.getAdapter().getItem(lv.getHeaderViewsCount())).getContent()));
	}

	@Test
	public void aGuestsReviewIsRefusedWithoutACrash() {
		// A guest's review is refused by the server. The activity shows the server's message,
		// stays open and adds no row.
		WriteCommentActivity w = Robolectric.buildActivity(WriteCommentActivity.class).setup().get();
		((EditText) w.findViewById(R.id.ed_content)).setText("讲得清楚");
		((EditText) w.findViewById(R.id.ed_phone)).setText("13800000010");
		int stored = SERVER.store.table("doctorcomments").size();
		w.findViewById(R.id.tv_right).performClick();
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isFinishing());
		assertEquals(stored, SERVER.store.table("doctorcomments").size());
	}
}
