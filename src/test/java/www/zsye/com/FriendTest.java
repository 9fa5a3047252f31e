/*
 * Robolectric tests that drive the friend, profile, private-chat, inbox and feedback screens
 * against SERVER, whose store ST the tests seed beforehand and inspect afterwards. Helpers create
 * accounts with babies, call server methods as actor a towards baby b, start screens with an
 * object under the "data" extra, check the next intent a screen fires, and flatten list rows into
 * text. Most tests log in, seed rows, open a screen, then poll with waitFor until the list or a
 * toast shows the expected state. Seeding and edits of shared rows mostly happen inside
 * synchronized (ST).
 */
package www.zsye.com;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.obj.FriendObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.ui.albums.AlbumsDetialActivity;
import www.zsye.com.ui.albums.HisAlbumsActivity;
import www.zsye.com.ui.personal.AddFriendActivity;
import www.zsye.com.ui.personal.FindResultsActivity;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.personal.InformationActivity;
import www.zsye.com.ui.personal.MyFriendsActivity;
import www.zsye.com.ui.qa.HisQuestionActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.ui.setting.FeedbackActivity;
import www.zsye.com.ui.setting.SetActivity;
import www.zsye.com.util.PinyinComparator;
import www.zsye.server.Accounts;
import www.zsye.server.Fail;
import www.zsye.server.Row;
import www.zsye.server.Store;
import www.zsye.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Friends, profiles, private chat, dynamics and inbox, customer-service feedback. */
public class FriendTest extends AppTestBase {
	/**
	 * Shared with the server, so rows added here are what the screens load, and rows the screens
	 * cause can be read back with find or table.
	 */
	private static final Store ST = SERVER.store;

	/** Another user at the stand-in; its baby (returned) gets the name, city and birth date. */
	private static Row baby(String mobile, String name, String city, String date) {
		// One lock covers creating the account and filling the baby fields, so code that also
		// locks ST never sees a half-filled baby.
		synchronized (ST) {
			// Every account gets the same password; the baby is looked up by the new user's userid
			// rather than created here.
			Row b = myBaby(Accounts.addUser(ST, mobile, "123456"));
			// babysex is fixed at "1", which is why the profile tests expect "王子" in the age text.
			return b.with("babyname", name).with("city", city).with("babydate", date).with("babysex", "1");
		}
	}

	/**
	 * Tests assume each account owns one baby row, found by matching userid.
	 */
	private static Row myBaby(Row user) {
		return ST.find("babies", "userid", user.s("userid"));
	}

	/**
	 * Pairs consecutive arguments as key then value, e.g. map("content", "hi") gives {content=hi};
	 * an odd count throws at kv[i + 1], and a repeated key keeps its last value.
	 */
	private static Map<String, String> map(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Actor a does bean.method towards baby b (the a/b id convention). */
	private static Object call(String method, Row a, Row b, String... more) {
		// Extras go in first, so the four id keys put afterwards win over any extra with the same
		// name.
		Map<String, String> m = map(more);
		// For sendMessage(his, me) this sends useraid/babyaid from his row and userbid/babybid
		// from mine, so a is the sender and b the receiver.
		m.putAll(map("useraid", a.s("userid"), "babyaid", a.s("babyid"), "userbid", b.s("userid"), "babybid", b.s("babyid")));
		return SERVER.call(method, m);
	}

	/**
	 * Only the ids, name and isapp "1" are set; profile screens get everything else from the
	 * server.
	 */
	private static BabyListObj obj(Row b) {
		BabyListObj o = new BabyListObj();
		o.setUserid(b.s("userid"));
		o.setBabyid(b.s("babyid"));
		o.setBabyname(b.s("babyname"));
		o.setIsapp("1");
		return o;
	}

	private static <T extends Activity> ActivityController<T> start(Class<T> c, Intent i) {
		// setup() runs the activity through create, start and resume, so its first load has been
		// started when this returns.
		return Robolectric.buildActivity(c, i).setup();
	}

	/**
	 * A null data leaves the intent without the "data" extra; any other value must be Serializable
	 * or the cast throws.
	 */
	private static <T extends Activity> T open(Class<T> c, Object data) {
		Intent i = new Intent();
		if (data != null) {
			i.putExtra("data", (java.io.Serializable) data);
		}
		return start(c, i).get();
	}

	/**
	 * Fails the test unless next(a) returned an intent whose component is exactly class c, then
	 * hands back the intent so it can be started or its extra read.
	 */
	private static Intent nextIs(Activity a, Class<?> c) {
		Intent i = next(a);
		assertNotNull(i);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static Object data(Intent i) {
		// Reads the same "data" key that open() writes.
		return i.getSerializableExtra("data");
	}

	/** The list rows (the screen's own adapter, without pull-to-refresh headers), each row inflated. */
	private static View row(View list, int i) {
		// A PullToRefreshListView is unwrapped to the list inside it; any other view must already
		// be an AdapterView.
		AdapterView<?> lv = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (AdapterView<?>) list;
		Adapter a = lv.getAdapter();
		// Dropping the header wrapper makes index 0 the first data row; item clicks on the
		// refreshable view still go through the wrapper, so the tests click position 1 for the
		// first row.
		a = a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
		// Past the end returns null, which ends rows(); each call inflates a fresh row because no
		// convertView is passed.
		return i < a.getCount() ? a.getView(i, null, lv) : null;
	}

	private static List<String> rows(View list) {
		List<String> out = new ArrayList<String>();
		// The index asked for is always out.size(), so the loop walks 0, 1, 2 … until row()
		// returns null.
		for (View v; (v = row(list, out.size())) != null; ) {
			out.add(texts(v));
		}
		return out;
	}

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(R.id.et_input)).setText(s);
		a.findViewById(R.id.tv_send).performClick();
	}

	@Test
	public void myFriendsAreListedAndSearchedByName() {
		Row me = myBaby(login("13990901"));
		Row lele = baby("13990902", "乐乐", "杭州市", "2023-05-01"), doudou = baby("13990903", "豆豆", "杭州市", "2023-05-01");
		// 乐天 also contains 乐 but is not a friend, so a single search result shows the search stays
		// within friends.
		baby("13990904", "乐天", "杭州市", "2023-05-01");
		call("appuserinfohttpservice.addBabyFriend", me, lele);
		call("appuserinfohttpservice.addBabyFriend", me, doudou);

		MyFriendsActivity a = open(MyFriendsActivity.class, null);
		View lv = a.findViewById(R.id.lv_my_friends);
		waitFor(() -> rows(lv).size() == 2);
		// 豆豆 comes first although 乐乐 was added first, so the list is not in insertion order.
		assertTrue(rows(lv).toString(), rows(lv).get(0).contains("豆豆") && rows(lv).get(1).contains("乐乐"));

		((EditText) a.findViewById(R.id.et_search)).setText("乐");
		a.findViewById(R.id.tv_search).performClick();
		waitFor(() -> rows(lv).size() == 1);
		// The row text puts "来自 " before the city.
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("乐乐") && rows(lv).get(0).contains("来自 杭州市"));
		((PullToRefreshListView) lv).getRefreshableView().performItemClick(null, 1, 0);
		assertEquals(lele.s("babyid"), ((BabyListObj) data(nextIs(a, HisInformationActivity.class))).getBabyid());
	}

	@Test
	public void addFriendRecommendsSearchesFollowsAndUnfollows() {
		Row me = myBaby(login("13990911"));
		synchronized (ST) {
			// My city and birth date are set so each seeded baby matches on city, on birth date,
			// or on neither.
			me.with("city", "绍兴市").with("babydate", "2023-05-01");
		}
		// 阿城 shares my city but not my birth date; 阿龄 is in another city with a date six weeks
		// from mine; 阿远 matches neither and must not be recommended.
		baby("13990912", "阿城", "绍兴市", "2019-01-01");
		baby("13990913", "阿龄", "温州市", "2023-06-15");
		Row far = baby("13990914", "阿远", "温州市", "2019-01-01");

		AddFriendActivity add = open(AddFriendActivity.class, null);
		View lv = add.findViewById(R.id.lv_add_friend);
		waitFor(() -> !rows(lv).isEmpty());
		String shown = String.join("\n", rows(lv));
		assertTrue(shown, shown.contains("阿城") && shown.contains("阿龄") && !shown.contains("阿远"));
		for (String r : rows(lv)) {
			// Each recommended row carries only the tag for the way it matched: 同城 for city, 同龄
			// for age.
			if (r.contains("阿城")) assertTrue(r, r.contains("同城") && !r.contains("同龄"));
			if (r.contains("阿龄")) assertTrue(r, r.contains("同龄") && !r.contains("同城"));
		}

		((EditText) add.findViewById(R.id.et_search)).setText("阿远");
		add.findViewById(R.id.tv_search).performClick();
		Intent found = nextIs(add, FindResultsActivity.class);
		assertEquals("阿远", data(found));
		FindResultsActivity results = start(FindResultsActivity.class, found).get();
		View rl = results.findViewById(R.id.lv_results);
		waitFor(() -> rows(rl).size() == 1);
		((PullToRefreshListView) rl).getRefreshableView().performItemClick(null, 1, 0);

		HisInformationActivity his = start(HisInformationActivity.class, nextIs(results, HisInformationActivity.class)).get();
		// The button starts as 加好友 and switches to 取消好友 once the follow succeeds; a second click
		// turns it back.
		waitFor(() -> "加好友".equals(text(his, R.id.tv_info_add)));
		his.findViewById(R.id.tv_info_add).performClick();
		waitFor(() -> "取消好友".equals(text(his, R.id.tv_info_add)));
		assertEquals("添加好友成功", ShadowToast.getTextOfLatestToast());
		// Following writes a friends row from my baby (babyaid) to the found baby (babybid).
		assertEquals(far.s("babyid"), ST.find("friends", "babyaid", me.s("babyid")).s("babybid"));

		his.findViewById(R.id.tv_info_add).performClick();
		waitFor(() -> "加好友".equals(text(his, R.id.tv_info_add)));
		// Unfollowing removes that row entirely.
		assertNull(ST.find("friends", "babyaid", me.s("babyid")));
	}

	@Test
	public void profileShowsTheBabyAndOpensQuestionsAndAlbum() {
		login("13990921");
		Row his = baby("13990922", "小宇", "宁波市", "2022-03-01");
		synchronized (ST) {
			// integral lives on the user row, not the baby row, and shows as "福币 120".
			ST.find("users", "userid", his.s("userid")).put("integral", "120");
			List<Row> photos = new ArrayList<Row>();
			// Two photos, so that both preview images on the profile get a drawable.
			for (int i = 0; i < 2; i++) {
				photos.add(new Row().with("photoid", ST.nextId()).with("spicurl", "/img/cover.png").with("bpicurl", "/img/cover.png"));
			}
			ST.table("photonews").add(new Row().with("acskey", ST.nextId()).with("userid", his.s("userid"))
					.with("babyid", his.s("babyid")).with("content", "周末").with("adddate", Store.now("yyyy-MM-dd HH:mm:ss"))
					.with("photoList", photos));
		}
		HisInformationActivity a = open(HisInformationActivity.class, obj(his));
		waitFor(() -> "小宇".equals(text(a, R.id.tv_info_name)));
		String shown = texts(a.getWindow().getDecorView());
		// The registration date is today because baby() creates the account during the test.
		assertTrue(shown, shown.contains("来自宁波市") && shown.contains("注册时间" + Store.now("yyyy-MM-dd"))
				&& shown.contains("福币 120") && shown.contains("育儿能手") && text(a, R.id.tv_info_age).contains("王子"));
		ImageView one = (ImageView) a.findViewById(R.id.iv_photo_one), two = (ImageView) a.findViewById(R.id.iv_photo_two);
		waitFor(() -> one.getDrawable() != null && two.getDrawable() != null);

		// Both the questions and the album entries pass on the profile's BabyListObj, so the
		// babyid matches the one opened.
		a.findViewById(R.id.ll_his_wenda).performClick();
		assertEquals(his.s("babyid"), ((BabyListObj) data(nextIs(a, HisQuestionActivity.class))).getBabyid());
		a.findViewById(R.id.ll_his_xiangce).performClick();
		assertEquals(his.s("babyid"), ((BabyListObj) data(nextIs(a, HisAlbumsActivity.class))).getBabyid());
	}

	@Test
	public void privateChatReachesThePartnerAndLoadsOlderMessages() {
		Row me = myBaby(login("13990931"));
		Row his = baby("13990932", "朵朵", "", "2022-03-01");
		// Eleven messages, one more than the first page shows, so loading older messages has
		// something left to fetch.
		for (int i = 0; i < 11; i++) {
			call("zhangymessagehttpservice.sendMessage", his, me, "content", "旧" + i);
			synchronized (ST) {
				List<Row> ms = ST.table("messages");
				// Each new message's date is rewritten to yesterday at 10:00, 10:01 … 10:10,
				// giving a fixed order; this relies on sendMessage appending to the end of the
				// table.
				ms.get(ms.size() - 1).put("adddate", Store.daysAgo(1) + String.format(" 10:%02d:00", i));
			}
		}
		HisInformationActivity prof = open(HisInformationActivity.class, obj(his));
		prof.findViewById(R.id.tv_private_letter).performClick();
		Intent chatIntent = nextIs(prof, FeedbackActivity.class);
		ActivityController<FeedbackActivity> c = start(FeedbackActivity.class, chatIntent);
		FeedbackActivity chat = c.get();
		View lv = chat.findViewById(R.id.lv_feed_back);
		assertEquals("朵朵", text(chat, R.id.tv_title));
		// The first page holds the 10 newest, 旧1 to 旧10, with the newest last.
		waitFor(() -> rows(lv).size() == 10);
		assertTrue(rows(lv).get(9), rows(lv).get(9).contains("旧10"));

		int stored = ST.table("messages").size();
		// Empty input only shows a toast; the stored count checked below proves nothing was sent.
		type(chat, "");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		type(chat, "你好");
		waitFor(() -> rows(lv).size() == 11);
		type(chat, "在吗");
		waitFor(() -> rows(lv).size() == 12);
		assertEquals(stored + 2, ST.table("messages").size());
		// Row 11 is my second message, drawn on the own side.
		assertEquals(View.VISIBLE, row(lv, 11).findViewById(R.id.ll_own).getVisibility());

		// pull(lv, false) here fetches the older page: 旧0 lands at the top, making 10 + 2 sent + 1
		// = 13 rows.
		pull(lv, false);
		waitFor(() -> rows(lv).size() == 13);
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("旧0"));

		List<Row> sent = ST.table("messages").subList(stored, stored + 2);
		// Both sent messages are addressed to the partner's userid as userbid.
		assertEquals(Arrays.asList("你好", "在吗", his.s("userid"), his.s("userid")),
				Arrays.asList(sent.get(0).s("content"), sent.get(1).s("content"), sent.get(0).s("userbid"), sent.get(1).s("userbid")));
		call("zhangymessagehttpservice.sendMessage", his, me, "content", "我在");
		// A new intent makes the screen reload from the newest page, so the list drops back to 10
		// rows ending with the partner's reply on the others side.
		c.newIntent(chatIntent);
		waitFor(() -> rows(lv).size() == 10 && rows(lv).get(9).contains("我在"));
		assertEquals(View.VISIBLE, row(lv, 9).findViewById(R.id.ll_others).getVisibility());
	}

	@Test
	public void dynamicsAndInboxShowWhatOthersDidAndOpenIt() {
		Row meUser = login("13990941"), me = myBaby(meUser);
		Row guo = baby("13990942", "果果", "", "2022-03-01");
		// Ids are taken up front so the photo, the post and the question can refer to each other.
		String post = ST.nextId(), ask = ST.nextId(), day = Store.daysAgo(1);
		synchronized (ST) {
			List<Row> photos = new ArrayList<Row>(Arrays.asList(new Row().with("photoid", ST.nextId()).with("photonewsid", post)
					.with("spicurl", "/img/cover.png").with("bpicurl", "/img/cover.png").with("adddate", day)));
			ST.table("photonews").add(new Row().with("acskey", post).with("userid", me.s("userid")).with("babyid", me.s("babyid"))
					.with("content", "第一次走路").with("adddate", day + " 08:00:00").with("photoList", photos));
			ST.table("photopraises").add(new Row().with("photonewsid", post).with("userid", guo.s("userid"))
					.with("babyid", guo.s("babyid")).with("adddate", day + " 09:00:00"));
			// A comment of type "1" by 果果 on my post, which the inbox shows as a comment on my
			// photo.
			ST.table("photocomments").add(new Row().with("commentid", ST.nextId()).with("useraid", guo.s("userid"))
					.with("babyaid", guo.s("babyid")).with("babyaname", "果果").with("babybname", "").with("commenttype", "1")
					.with("recontent", "好棒").with("photonewsid", post).with("adddate", day + " 09:10:00"));
			ST.table("questions").add(new Row().with("questionid", ask).with("userid", me.s("userid")).with("babyid", me.s("babyid"))
					.with("title", "宝宝发烧怎么办").with("content", "三十八度").with("score", "0").with("status", "0")
					.with("adddate", day + " 08:30:00").with("picList", new ArrayList<String>()));
			ST.table("replies").add(new Row().with("relpyid", ST.nextId()).with("questionid", ask).with("useraid", guo.s("userid"))
					.with("babyaid", guo.s("babyid")).with("babyaname", "果果").with("commenttype", "1").with("recontent", "多喝水")
					.with("adddate", day + " 09:20:00"));
		}
		// The friend request and message are real server calls made after the seeded rows, so they
		// are the newest events.
		call("appuserinfohttpservice.addBabyFriend", guo, me);
		call("zhangymessagehttpservice.sendMessage", guo, me, "content", "你好呀");

		HomeActivity home = start(HomeActivity.class, new Intent()).get();
		TextView badge = (TextView) home.findViewById(R.id.tv_unread);
		// The badge must read 2 before the letter entry is clicked; clicking hides it at once,
		// before the inbox screen starts.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
		home.findViewById(R.id.ll_letter).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		InformationActivity info = start(InformationActivity.class, nextIs(home, InformationActivity.class)).get();
		View dyn = info.findViewById(R.id.lv_dynamic);
		// Four dynamics, newest first: friend add (now), reply 09:20, comment 09:10, praise 09:00.
		waitFor(() -> rows(dyn).size() == 4);
		List<String> r = rows(dyn);
		assertTrue(r.get(0), r.get(0).contains("果果") && r.get(0).contains("添加你为好友"));
		assertTrue(r.get(1), r.get(1).contains("回复了你的提问") && r.get(1).contains("多喝水") && r.get(1).contains("宝宝发烧怎么办"));
		assertTrue(r.get(2), r.get(2).contains("评论了你的照片") && r.get(2).contains("好棒") && r.get(2).contains("宝宝：第一次走路"));
		assertTrue(r.get(3), r.get(3).contains("果果") && r.get(3).contains("赞了你的照片"));
		// Opening the dynamics leaves unreadcount at "0" on my baby row.
		assertEquals("0", me.s("unreadcount"));

		// A photo comment opens the album detail with the post id carried in the questionid field
		// of a QuestionObj.
		row(dyn, 2).findViewById(R.id.ll_type1).performClick();
		assertEquals(post, ((QuestionObj) data(nextIs(info, AlbumsDetialActivity.class))).getQuestionid());
		row(dyn, 1).findViewById(R.id.ll_type1).performClick();
		assertEquals(ask, ((QuestionObj) data(nextIs(info, QuestionDetailActivity.class))).getQuestionid());
		// A friend-add row is clicked through ll_type3, not ll_type1, and opens the friend's
		// profile.
		row(dyn, 0).findViewById(R.id.ll_type3).performClick();
		assertEquals(guo.s("babyid"), ((BabyListObj) data(nextIs(info, HisInformationActivity.class))).getBabyid());

		info.findViewById(R.id.tv_message).performClick();
		View msg = info.findViewById(R.id.lv_message);
		waitFor(() -> rows(msg).size() == 1);
		assertTrue(rows(msg).get(0), rows(msg).get(0).contains("果果") && rows(msg).get(0).contains("你好呀"));
		// The dot marks an unread conversation and turns INVISIBLE after the conversation is
		// opened.
		assertEquals(View.VISIBLE, row(msg, 0).findViewById(R.id.iv_point).getVisibility());
		((PullToRefreshListView) msg).getRefreshableView().performItemClick(null, 1, 0);
		ChatObj chat = (ChatObj) data(nextIs(info, FeedbackActivity.class));
		// Chats opened from the inbox carry type "2" and the other party's ids as the a side.
		assertEquals(Arrays.asList("2", guo.s("userid"), guo.s("babyid")), Arrays.asList(chat.getType(), chat.getUseraid(), chat.getBabyaid()));
		assertEquals(View.INVISIBLE, row(msg, 0).findViewById(R.id.iv_point).getVisibility());
	}

	@Test
	public void feedbackIsStoredAndTheServiceReplyShown() {
		Row me = myBaby(login("13990951"));
		SetActivity set = open(SetActivity.class, null);
		set.findViewById(R.id.ll_feedback).performClick();
		Intent i = nextIs(set, FeedbackActivity.class);
		ActivityController<FeedbackActivity> c = start(FeedbackActivity.class, i);
		FeedbackActivity fb = c.get();
		View lv = fb.findViewById(R.id.lv_feed_back);
		assertEquals("意见反馈", text(fb, R.id.tv_title));
		type(fb, "希望多些儿歌");
		waitFor(() -> rows(lv).size() == 1);
		Row stored = ST.find("customerservice", "content", "希望多些儿歌");
		// Feedback from the user is stored with usertype "2" under my userid.
		assertEquals(Arrays.asList(me.s("userid"), "2"), Arrays.asList(stored.s("userid"), stored.s("usertype")));
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.ll_own).getVisibility());

		synchronized (ST) {
			// A row with usertype "1" stands for a customer-service reply, which the screen draws
			// on the others side.
			ST.table("customerservice").add(new Row().with("userid", me.s("userid")).with("babyid", me.s("babyid"))
					.with("usertype", "1").with("content", "感谢您的建议").with("adddate", Store.now("yyyy-MM-dd HH:mm:ss")));
		}
		// Redelivering the same intent reloads the thread, picking up the reply added directly to
		// the store.
		c.newIntent(i);
		waitFor(() -> rows(lv).size() == 2 && rows(lv).get(1).contains("感谢您的建议"));
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.ll_others).getVisibility());
	}

	@Test
	public void followRefusesOneselfAndUnknownBabies() {
		Row me = myBaby(login("13990961"));
		HisInformationActivity own = open(HisInformationActivity.class, obj(me));
		// Even my own profile offers 加好友; the refusal comes only when it is clicked, and the label
		// stays unchanged.
		waitFor(() -> "加好友".equals(text(own, R.id.tv_info_add)));
		own.findViewById(R.id.tv_info_add).performClick();
		waitFor(() -> "不能添加自己为好友".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("加好友", text(own, R.id.tv_info_add));

		BabyListObj gone = new BabyListObj();
		gone.setUserid("1");
		gone.setBabyid("no-such-baby");
		gone.setIsapp("1");
		HisInformationActivity none = open(HisInformationActivity.class, gone);
		// An unknown babyid gives a toast and leaves the name empty instead of failing.
		waitFor(() -> "该宝宝不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(none, R.id.tv_info_name));
	}

	@Test
	public void friendsWithoutALetterKeepTheirOrderAheadOfTheRest() {
		List<FriendObj> given = new ArrayList<FriendObj>();
		for (String l : new String[] {"", "", "b", "a"}) {
			// Gson fills only the letter field, so letter is the only difference between the four
			// objects.
			given.add(new Gson().fromJson("{\"letter\":\"" + l + "\"}", FriendObj.class));
		}
		List<FriendObj> sorted = new ArrayList<FriendObj>(given);
		sorted.sort(new PinyinComparator());
		// List.sort is stable, so the two empty letters stay in their given order ahead of "a",
		// then "b".
		assertEquals(Arrays.asList(given.get(0), given.get(1), given.get(3), given.get(2)), sorted);
	}

	@Test
	public void profileWithABirthDateInAnotherFormStillShows() {
		login("13990971");
		// The birth date uses slashes instead of dashes.
		Row his = baby("13990972", "小禾", "宁波市", "2022/03/01");
		HisInformationActivity a = open(HisInformationActivity.class, obj(his));
		waitFor(() -> "小禾".equals(text(a, R.id.tv_info_name)));
		// The age text is just " 王子" with its leading space, and the page still loads fully, as
		// the follow button shows.
		assertEquals(Arrays.asList(" 王子", "加好友"), Arrays.asList(text(a, R.id.tv_info_age), text(a, R.id.tv_info_add)));
	}

	/** Waits until the list no longer has the given size or the no-records toast shows. */
	private static void waitChange(View lv, int size) {
		// Ending on the toast as well keeps a search that finds nothing from waiting forever; size
		// is the row count before the search.
		waitFor(() -> rows(lv).size() != size || "还没有相关记录哦".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedFirstInboxLoadIsRetriedFromPageOne() {
		Row me = myBaby(login("13990971"));
		// Eleven senders, mobiles 139909710 to 139909720, one more than a page, so the second page
		// has one row.
		for (int i = 10; i < 21; i++) {
			call("zhangymessagehttpservice.sendMessage", baby("1399097" + i, "楠" + i, "", "2022-03-01"), me, "content", "早上好");
		}
		// The original handler is kept so the finally block can restore it even when waitFor
		// fails, leaving later tests unaffected.
		StubServer.Handler given = SERVER.handlers.put("zhangymessagehttpservice.getMyMessageList", r -> {
			throw new Fail(1, "服务器忙");
		});
		InformationActivity info = open(InformationActivity.class, null);
		View msg = info.findViewById(R.id.lv_message);
		try {
			info.findViewById(R.id.tv_message).performClick();
			waitFor(() -> "服务器忙".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			SERVER.handlers.put("zhangymessagehttpservice.getMyMessageList", given);
		}
		// Switching tabs away and back triggers a fresh load of the message list.
		info.findViewById(R.id.tv_dynamic).performClick();
		info.findViewById(R.id.tv_message).performClick();
		// After the failure the list starts again from page one: 10 rows, then one more on the
		// next pull.
		waitFor(() -> rows(msg).size() == 10);
		pull(msg, true);
		waitFor(() -> rows(msg).size() == 11);
	}

	@Test
	public void aNewSearchOfMyFriendsStartsAtPageOne() {
		Row me = myBaby(login("13990981"));
		// Ten friends, mobiles 13990990 to 13990999, plus 乐乐, make eleven: a full first page and
		// one row on the second.
		for (int i = 0; i < 10; i++) {
			call("appuserinfohttpservice.addBabyFriend", me, baby("1399099" + i, "甲" + i, "", "2023-05-01"));
		}
		call("appuserinfohttpservice.addBabyFriend", me, baby("13990980", "乐乐", "", "2023-05-01"));
		MyFriendsActivity a = open(MyFriendsActivity.class, null);
		View lv = a.findViewById(R.id.lv_my_friends);
		EditText search = (EditText) a.findViewById(R.id.et_search);
		waitFor(() -> rows(lv).size() == 10);
		pull(lv, true);
		waitFor(() -> rows(lv).size() == 11);
		search.setText("乐");
		// The keyboard search action is tested first and the search button after, and both must
		// start from page one.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitChange(lv, 11);
		// A search that kept the page reached by paging would not give exactly one row.
		assertEquals(1, rows(lv).size());

		search.setText("");
		// Clearing the search and refreshing brings back the unfiltered first page before paging
		// again.
		pull(lv, false);
		waitFor(() -> rows(lv).size() == 10);
		pull(lv, true);
		waitFor(() -> rows(lv).size() == 11);
		search.setText("乐");
		a.findViewById(R.id.tv_search).performClick();
		waitChange(lv, 11);
		assertEquals(1, rows(lv).size());
		assertTrue(rows(lv).get(0), rows(lv).get(0).contains("乐乐"));
	}

	@Test
	public void inboxTellsHowLongAgoAMessageSentAtNoonCame() {
		Row me = myBaby(login("13990981")), guo = baby("13990982", "果果", "北京", "2024-05-01");
		call("zhangymessagehttpservice.sendMessage", guo, me, "content", "中午好");
		Calendar noon = Calendar.getInstance();
		// The message time is set to today's 12:00:00 or, before noon, yesterday's.
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		if (noon.getTimeInMillis() > System.currentTimeMillis()) {
			noon.add(Calendar.DATE, -1);
		}
		// The stored time format matches the other dates in the store.
		ST.find("messages", "content", "中午好").put("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon.getTime()));
		InformationActivity info = open(InformationActivity.class, null);
		info.findViewById(R.id.tv_message).performClick();
		View msg = info.findViewById(R.id.lv_message);
		waitFor(() -> rows(msg).size() == 1);
		long secs = (System.currentTimeMillis() - noon.getTimeInMillis()) / 1000;
		// Mirrors the screen's rule: under 60 s 刚刚, under an hour whole minutes, otherwise whole
		// hours; e.g. at 15:30, secs = 12600 gives "3小时前".
		String ago = secs < 60 ? "刚刚" : secs < 3600 ? secs / 60 + "分钟前" : secs / 3600 + "小时前";
		assertEquals(ago, ((TextView) row(msg, 0).findViewById(R.id.tv_time)).getText().toString());
	}
}
