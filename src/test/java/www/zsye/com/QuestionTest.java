/*
 * Robolectric tests that drive the question-and-answer screens (listing and search, asking, the
 * detail page, the "my Q&A" tab, another user's questions and the hotline) against SERVER, whose
 * handlers and store the tests both read and change. Helpers seed questions and answers by calling
 * the submitQuestion and replayQuestion services directly. Each test then acts on the widgets and
 * checks both what they show and the rows left in SERVER.store. Device-side state sits under the
 * PreferencesUtil keys "user" and "baby" and is rewritten from the server records by restore, so a
 * change to coins or roles on a server row needs a restore call before a screen reads it. List
 * helpers lay views out at a fixed size so their rows exist as child views that can be read and
 * clicked.
 */
package www.zsye.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.personal.MemberBenefitsActivity;
import www.zsye.com.ui.qa.HisQuestionActivity;
import www.zsye.com.ui.qa.LocalPhotosActivity;
import www.zsye.com.ui.qa.PhotoInfo;
import www.zsye.com.ui.qa.PutQuestionActivity;
import www.zsye.com.ui.qa.QuestionActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Accounts;
import www.zsye.server.Fail;
import www.zsye.server.Row;
import www.zsye.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Q&A: browse and search, ask, read and answer, adopt, praise, moderate, my questions, the hotline. */
public class QuestionTest extends AppTestBase {
	/**
	 * Prefix joined to a method name to form the service names used with SERVER.call and
	 * SERVER.handlers.
	 */
	private static final String Q = "zhangyquestionhttpservice.";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void browseFilterAndSearchQuestions() {
		Row asker = login("139080101");
		// The suffix of up to five digits changes between runs, which makes it unlikely that these
		// titles match questions created elsewhere.
		String tag = "考拉" + System.nanoTime() % 100000;
		// Eleven questions are one more than the first page of ten, so a second page is needed to
		// see them all.
		for (int i = 1; i <= 11; i++) {
			ask(asker, tag + "的第" + i + "问", "0");
		}
		// This is the only seeded title containing 发烧, and it also ends with the tag, so a search
		// by tag matches twelve questions.
		ask(asker, "宝宝发烧怎么办" + tag, "0");
		QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		PullToRefreshListView ptrlv = (PullToRefreshListView) qa.findViewById(R.id.ptrlv);
		waitFor(() -> rows(ptrlv) == 10);

		GridView chips = (GridView) qa.findViewById(R.id.gv_outer);
		waitFor(() -> chips.getAdapter().getCount() >= 6);
		EditText search = (EditText) qa.findViewById(R.id.et_search);
		// Clearing first makes the following requestFocus a real focus change, and after it the
		// chip panel ll_outer is expected to be visible.
		search.clearFocus();
		search.requestFocus();
		assertEquals(View.VISIBLE, qa.findViewById(R.id.ll_outer).getVisibility());
		assertTrue(texts(lay(chips)).contains("发烧"));
		// The assertion after this shows that chip 0 carries 发烧 and that clicking a chip copies
		// its text into the search box.
		chips.performItemClick(null, 0, 0);
		assertEquals("发烧", search.getText().toString());
		qa.findViewById(R.id.tv_search).performClick();
		waitFor(() -> shown(ptrlv).contains("宝宝发烧怎么办" + tag) && !shown(ptrlv).contains(tag + "的"));
		// Every returned item must contain the keyword in its title or content, not only the one
		// question that was planted.
		for (QuestionObj o : items(ptrlv)) {
			assertTrue(o.getTitle() + o.getContent(), (o.getTitle() + o.getContent()).contains("发烧"));
		}

		search.setText(tag);
		qa.findViewById(R.id.tv_search).performClick();
		// The search returns the newest question (第11问) on the first page of ten; pulling adds the
		// remaining two, including the oldest, 第1问.
		waitFor(() -> rows(ptrlv) == 10 && shown(ptrlv).contains(tag + "的第11问"));
		pull(ptrlv, true);
		waitFor(() -> rows(ptrlv) == 12);
		assertTrue(shown(ptrlv).contains(tag + "的第1问"));

		// Age option 2 is labelled 1-3岁, and no seeded question matches it, so the screen offers a
		// no-results dialog whose positive button opens the ask screen with data "1".
		qa.findViewById(R.id.rl_age).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("1-3岁", ((TextView) qa.findViewById(R.id.tv_all_age)).getText().toString());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "没搜到相关问题哦".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so the next started activity exists before next(qa)
		// reads it.
		ShadowLooper.idleMainLooper();
		Intent put = next(qa);
		assertEquals(PutQuestionActivity.class.getName(), put.getComponent().getClassName());
		assertEquals("1", put.getStringExtra("data"));
	}

	@Test
	public void askQuestionWithPhotosAndReward() throws Exception {
		Row user = login("139080201");
		// Starting with 30 coins: the 20-coin reward chosen below plus the 2-coin bonus for asking
		// leaves 12, as checked at the end.
		coins(user, 30);
		QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		qa.findViewById(R.id.ll_btn_2).performClick();
		Intent intent = next(qa);
		PutQuestionActivity put = Robolectric.buildActivity(PutQuestionActivity.class, intent).setup().get();
		assertEquals("写问题", ((TextView) put.findViewById(R.id.tv_title)).getText().toString());
		pickPhotos(put, 2);
		// Two photos give three cells; the last cell is the one pickPhotos clicks to add photos.
		assertEquals(3, ((GridView) put.findViewById(R.id.gv_photo)).getAdapter().getCount());
		((EditText) put.findViewById(R.id.et_title)).setText("宝宝晚上总是哭闹");
		((EditText) put.findViewById(R.id.ed_content)).setText("八个月，夜里醒三四次，怎么办？");
		put.findViewById(R.id.ll_reward_points).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Four reward choices; option 2 is the one that shows 20.
		assertEquals(4, choose.getListView().getAdapter().getCount());
		shadowOf(choose).clickOnItem(2);
		assertEquals("悬赏福币数 20", ((TextView) put.findViewById(R.id.tv_reward_points)).getText().toString());
		put.findViewById(R.id.tv_right).performClick();
		waitFor(() -> put.isFinishing());

		Row q = mine(user).get(0);
		assertEquals("宝宝晚上总是哭闹", q.s("title"));
		assertEquals("20", q.s("score"));
		assertEquals("0", q.s("status"));
		// The uploaded picture paths must appear as keys in SERVER.store.files, so the photos
		// really reached the server.
		List<?> pics = (List<?>) q.get("picList");
		assertEquals(2, pics.size());
		assertTrue(SERVER.store.files.containsKey(pics.get(0)));
		assertEquals("12", user.s("integral"));
		assertEquals("恭喜获得2个福币！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void askingIsGatedAndARewardAboveTheCoinsIsRefused() {
		QuestionActivity guest = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		guest.findViewById(R.id.ll_btn_2).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LogModifyActivity.class.getName(), next(guest).getComponent().getClassName());

		Row user = login("139080301");
		PutQuestionActivity put = Robolectric.buildActivity(PutQuestionActivity.class,
				new Intent(ctx, PutQuestionActivity.class).putExtra("data", "1")).setup().get();
		((EditText) put.findViewById(R.id.et_title)).setText("没有福币也想悬赏");
		((EditText) put.findViewById(R.id.ed_content)).setText("默认悬赏10个");
		// The stored user has fewer coins than the default reward of 10, so the screen refuses
		// before anything is sent.
		put.findViewById(R.id.tv_right).performClick();
		assertEquals("福币数应该大于悬赏福币数", ShadowToast.getTextOfLatestToast());

		// the device still shows 30 coins, the stand-in has 10
		UserObj stale = (UserObj) PreferencesUtil.getPreferences(ctx, "user");
		stale.setIntegral("30");
		PreferencesUtil.setPreferences(ctx, "user", stale);
		user.put("integral", "10");
		put.findViewById(R.id.ll_reward_points).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		put.findViewById(R.id.tv_right).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("福币不足"));
		// After the refusal the send button must be clickable again, the screen must stay open, no
		// question may be saved and the coins must be unchanged.
		assertTrue(put.findViewById(R.id.tv_right).isClickable());
		assertFalse(put.isFinishing());
		assertTrue(mine(user).isEmpty());
		assertEquals("10", user.s("integral"));
	}

	@Test
	public void readAQuestionAnswerItAndReplyToAnAnswer() {
		Row asker = login("139080401"), other = login("139080402");
		Row q = ask(asker, "辅食什么时候加", "0");
		// The pictures are set directly on the stored row; the detail page's photo grid is
		// expected to show exactly these two.
		q.put("picList", new ArrayList<>(Arrays.asList("/upload/a.jpg", "/upload/b.jpg")));
		answer(other, q, "六个月开始");
		Row me = login("139080403");
		QuestionDetailActivity detail = open(q);
		TextView count = (TextView) detail.findViewById(R.id.tv_number);
		waitFor(() -> "共1条".equals(count.getText().toString()) && replies(detail) == 1);
		String head = shown((PullToRefreshListView) detail.findViewById(R.id.lv_question_detail));
		assertTrue(head, head.contains("辅食什么时候加") && head.contains("六个月开始"));
		assertEquals(2, ((GridView) detail.findViewById(R.id.gv_question_detail)).getAdapter().getCount());

		send(detail, "先从米粉开始");
		waitFor(() -> "共2条".equals(count.getText().toString()));
		assertEquals("恭喜获得1个福币！", ShadowToast.getTextOfLatestToast());
		// The viewer's coins are expected to read 1 after one answer and 2 after the reply below,
		// so each is worth one coin.
		assertEquals("1", me.s("integral"));
		assertTrue(shown((PullToRefreshListView) detail.findViewById(R.id.lv_question_detail)).contains("先从米粉开始"));

		ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.lv_question_detail)).getRefreshableView();
		int row = indexOf(detail, "六个月开始");
		// The +2 steps past the ListView positions that come before the reply rows. Clicking a
		// reply makes the next send a reply to that answer (commenttype 2, userbid being the
		// answerer) rather than a new answer.
		lv.performItemClick(null, row + 2, 0);
		send(detail, "六个月太早了吗");
		waitFor(() -> "共3条".equals(count.getText().toString()));
		Row reply = last(SERVER.store.all("replies", "recontent", "六个月太早了吗"));
		assertEquals("2", reply.s("commenttype"));
		assertEquals(other.s("userid"), reply.s("userbid"));
		assertEquals(me.s("userid"), reply.s("useraid"));
		assertEquals("2", me.s("integral"));
	}

	@Test
	public void theAskerAdoptsAnAnswer() {
		Row answerer = login("139080501"), asker = login("139080502");
		// The asker holds exactly the 20 coins the question offers. The asserts at the end
		// (answerer 22, asker 2) show the reward moving to the answerer on adoption.
		coins(asker, 20);
		Row q = ask(asker, "湿疹用什么药膏", "20");
		q.put("picList", new ArrayList<>(Arrays.asList("/upload/c.jpg", "/upload/d.jpg")));
		answer(answerer, q, "先保湿再说");
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 1);
		TextView adopt = (TextView) row(detail, 0).findViewById(R.id.tv_reply_adopt);
		assertEquals(View.VISIBLE, adopt.getVisibility());
		assertEquals("采纳", adopt.getText().toString());
		adopt.performClick();
		TextView title = (TextView) detail.findViewById(R.id.tv_que_title);
		// Adoption is visible in three places: the 【已解决】 prefix on the title, the 已采纳 label on the
		// row and status "1" on the stored question.
		waitFor(() -> title.getText().toString().equals("【已解决】湿疹用什么药膏"));
		assertEquals("采纳成功", ShadowToast.getTextOfLatestToast());
		waitFor(() -> "已采纳".equals(((TextView) row(detail, 0).findViewById(R.id.tv_reply_adopt)).getText().toString()));
		assertEquals(2, ((GridView) detail.findViewById(R.id.gv_question_detail)).getAdapter().getCount());
		assertEquals("22", answerer.s("integral"));
		assertEquals("2", asker.s("integral"));
		assertEquals("1", q.s("status"));
	}

	@Test
	public void onlyTheAskerSeesAdopt() {
		Row asker = login("139080601"), answerer = login("139080602");
		Row q = ask(asker, "疫苗发烧正常吗", "0");
		answer(answerer, q, "低烧正常");
		// A third user who neither asked nor answered opens the question, so the adopt control
		// must stay hidden.
		login("139080603");
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 1);
		assertEquals(View.GONE, row(detail, 0).findViewById(R.id.tv_reply_adopt).getVisibility());
	}

	@Test
	public void praiseAndUnpraiseAnAnswer() {
		Row asker = login("139080701");
		Row q = ask(asker, "睡眠倒退怎么办", "0");
		Row a = answer(asker, q, "坚持作息");
		Row me = login("139080702");
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 1);
		row(detail, 0).findViewById(R.id.iv_reply_like).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		View row = row(detail, 0);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_reply_number)).getText().toString());
		assertTrue(row.findViewById(R.id.iv_reply_like).isSelected());
		// The praise is stored under the answer's relpyid, and unpraising must both delete that
		// row and bring praisecount back to "0".
		assertEquals(1, SERVER.store.all("replypraises", "replyid", a.s("relpyid")).size());

		row.findViewById(R.id.iv_reply_like).performClick();
		waitFor(() -> "已取消赞".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", ((TextView) row(detail, 0).findViewById(R.id.tv_reply_number)).getText().toString());
		assertTrue(SERVER.store.all("replypraises", "replyid", a.s("relpyid")).isEmpty());
		assertEquals("0", a.s("praisecount"));
	}

	@Test
	public void aModeratorDeletesAnAnswerAndAQuestion() {
		Row asker = login("139080801");
		Row q = ask(asker, "便秘怎么办", "0");
		Row a = answer(asker, q, "多喝水");
		Row mod = login("139080802");
		// Moderator rights come from ismj on the user's selected baby; the delete controls checked
		// below depend on it.
		moderator(mod);
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_delete).getVisibility());
		row(detail, 0).findViewById(R.id.tv_item_delete).performClick();
		confirm("删除");
		TextView count = (TextView) detail.findViewById(R.id.tv_number);
		waitFor(() -> "共0条".equals(count.getText().toString()));
		assertEquals(0, replies(detail));
		// Deleting the answer removes the reply row from the store, not only from the screen.
		assertNull(SERVER.store.find("replies", "relpyid", a.s("relpyid")));

		detail.findViewById(R.id.tv_delete).performClick();
		confirm("删除");
		waitFor(() -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(SERVER.store.find("questions", "questionid", q.s("questionid")));
	}

	@Test
	public void othersCannotDelete() {
		Row asker = login("139080901");
		Row q = ask(asker, "出牙发烧吗", "0");
		answer(asker, q, "有可能");
		login("139080902");
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 1);
		assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, row(detail, 0).findViewById(R.id.tv_item_delete).getVisibility());
	}

	/** Q&A opened on its "my Q&A" tab. */
	private static QuestionActivity myQA() {
		QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		qa.findViewById(R.id.ll_btn_3).performClick();
		// Runs the tab's fragment transaction at once so the fragment's lists can be found right
		// after this returns.
		qa.getSupportFragmentManager().executePendingTransactions();
		return qa;
	}

	@Test
	public void myQuestionsMyAnswersAndSomeonesQuestions() {
		Row him = login("139081001");
		Row his = ask(him, "他的问题：几个月会爬", "0");
		Row me = login("139081002");
		ask(me, "我的问题：几个月会走", "0");
		answer(me, his, "七八个月");
		QuestionActivity qa = myQA();
		assertEquals("我的问答", ((TextView) qa.findViewById(R.id.tv_title)).getText().toString());
		PullToRefreshListView mine = (PullToRefreshListView) qa.findViewById(R.id.lv_question);
		waitFor(() -> rows(mine) == 1);
		assertTrue(shown(mine).contains("我的问题：几个月会走"));
		qa.findViewById(R.id.ll_answer).performClick();
		PullToRefreshListView answers = (PullToRefreshListView) qa.findViewById(R.id.lv_answer);
		waitFor(() -> rows(answers) == 1);
		assertTrue(shown(answers).contains("他的问题：几个月会爬"));
		// Position getHeaderViewsCount() is the first data row; the intent it starts must carry
		// the answered question as a QuestionObj.
		answers.getRefreshableView().performItemClick(null, answers.getRefreshableView().getHeaderViewsCount(), 0);
		QuestionObj opened = (QuestionObj) next(qa).getSerializableExtra("data");
		assertEquals(his.s("questionid"), opened.getQuestionid());

		BabyListObj b = new BabyListObj();
		b.setUserid(him.s("userid"));
		b.setBabyid(baby(him));
		// Another user's question list is opened from a BabyListObj naming his user and selected
		// baby, and it shows only his question.
		HisQuestionActivity hq = Robolectric.buildActivity(HisQuestionActivity.class,
				new Intent(ctx, HisQuestionActivity.class).putExtra("data", b)).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) hq.findViewById(R.id.pl_quick_qa);
		waitFor(() -> rows(list) == 1);
		assertTrue(shown(list).contains("他的问题：几个月会爬"));
	}

	@Test
	public void hotlineCallsForMembersOnly() {
		Row user = login("139081101");
		QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		qa.findViewById(R.id.ll_btn_4).performClick();
		// A non-member is sent to the member benefits screen instead of being offered the call.
		assertEquals(MemberBenefitsActivity.class.getName(), next(qa).getComponent().getClassName());

		// Setting ishy to "1" and restoring makes the user a member, so the same button now shows
		// the number in a dialog and dials it on confirm.
		user.put("ishy", "1");
		restore(user);
		qa.findViewById(R.id.ll_btn_4).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4000000000", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent call = next(qa);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
	}

	// ---- helpers ----

	private static String baby(Row user) {
		for (Row b : SERVER.store.all("babies", "userid", user.s("userid"))) {
			if ("1".equals(b.s("isselect"))) {
				return b.s("babyid");
			}
		}
		return null;
	}

	/**
	 * Reads the arguments as key, value pairs. An odd count throws on the last key, and a repeated
	 * key keeps its last value.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * The content is the title plus "？", so searches by title also match on content. The return
	 * relies on mine putting the newest question first.
	 */
	private static Row ask(Row user, String title, String score) {
		SERVER.call(Q + "submitQuestion", params("userid", user.s("userid"), "babyid", baby(user), "title", title,
				"content", title + "？", "score", score));
		return mine(user).get(0);
	}

	private static Row answer(Row user, Row q, String text) {
		// commenttype "1" marks a direct answer to the question, as opposed to the "2" a reply to
		// an answer carries.
		SERVER.call(Q + "replayQuestion", params("useraid", user.s("userid"), "babyaid", baby(user),
				"questionid", q.s("questionid"), "recontent", text, "commenttype", "1", "useratype", "1"));
		// Takes the last reply stored for the user's selected baby, which is the one just posted
		// if the store keeps insertion order.
		return last(SERVER.store.all("replies", "babyaid", baby(user)));
	}

	/** The user's questions at the stand-in, newest first. */
	private static List<Row> mine(Row user) {
		List<Row> out = new ArrayList<>(SERVER.store.all("questions", "userid", user.s("userid")));
		java.util.Collections.reverse(out);
		return out;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list.
	 */
	private static Row last(List<Row> rows) {
		return rows.get(rows.size() - 1);
	}

	/** The stand-in's records of the user and the selected baby stored on the device again. */
	private void restore(Row user) {
		// The Gson round trip turns the server records into the device's UserObj and BabyListObj
		// by matching JSON field names; a field with no matching name is dropped.
		Gson gson = new Gson();
		PreferencesUtil.setPreferences(ctx, "user", gson.fromJson(gson.toJson(Accounts.userObj(SERVER.store, user)), UserObj.class));
		PreferencesUtil.setPreferences(ctx, "baby", gson.fromJson(gson.toJson(SERVER.store.find("babies", "babyid", baby(user))), BabyListObj.class));
	}

	/** Coins on the stand-in's record and on the stored user. */
	private void coins(Row user, int n) {
		// Sets the server row first so restore copies the same count to the device.
		user.put("integral", String.valueOf(n));
		restore(user);
	}

	private void moderator(Row user) {
		// Marks the user's selected baby; baby(user) must find one, or find returns a row that
		// cannot be updated.
		SERVER.store.find("babies", "babyid", baby(user)).put("ismj", "1");
		restore(user);
	}

	/** Picks photos from the phone's album: the picker screen hands back the chosen ones. */
	private static void pickPhotos(PutQuestionActivity put, int n) throws Exception {
		GridView grid = (GridView) put.findViewById(R.id.gv_photo);
		// The last grid cell is the add cell; dialog item 1 then leads to LocalPhotosActivity, as
		// asserted.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent picker = next(put);
		assertEquals(LocalPhotosActivity.class.getName(), picker.getComponent().getClassName());
		ArrayList<PhotoInfo> chosen = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File photo = File.createTempFile("photo", ".jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				// Five bytes per file, with the middle byte set to i so each photo's content
				// differs.
				out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9});
			}
			PhotoInfo p = new PhotoInfo();
			p.setPath_absolute(photo.getPath());
			p.setChoose(true);
			chosen.add(p);
		}
		// Hands the chosen list back under "hasList" as if the picker screen had finished with
		// RESULT_OK.
		shadowOf(put).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("hasList", chosen));
	}

	private QuestionDetailActivity open(Row q) {
		// Only the id, asker, baby and isapp "1" are filled; the detail screen loads the rest
		// itself.
		QuestionObj o = new QuestionObj();
		o.setQuestionid(q.s("questionid"));
		o.setUserid(q.s("userid"));
		o.setBabyid(q.s("babyid"));
		o.setIsapp("1");
		return Robolectric.buildActivity(QuestionDetailActivity.class,
				new Intent(ctx, QuestionDetailActivity.class).putExtra("data", o)).setup().get();
	}

	/** Types into the answer bar and sends. */
	private static void send(QuestionDetailActivity detail, String text) {
		((EditText) detail.findViewById(R.id.et_input)).setText(text);
		detail.findViewById(R.id.tv_send).performClick();
	}

	private static void confirm(String button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Checks the positive button's label before clicking it, then idles the main looper so the
		// click's effects run.
		assertEquals(button, d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static ListAdapter data(PullToRefreshListView v) {
		ListAdapter a = v.getRefreshableView().getAdapter();
		// A ListView with header or footer views wraps its adapter, so unwrapping keeps counts and
		// positions to the data rows alone.
		return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rows(PullToRefreshListView v) {
		return data(v).getCount();
	}

	private static List<QuestionObj> items(PullToRefreshListView v) {
		List<QuestionObj> out = new ArrayList<>();
		for (int i = 0; i < rows(v); i++) {
			// Assumes every data item is a QuestionObj; any other item type throws
			// ClassCastException.
			out.add((QuestionObj) data(v).getItem(i));
		}
		return out;
	}

	private static int replies(QuestionDetailActivity d) {
		return rows((PullToRefreshListView) d.findViewById(R.id.lv_question_detail));
	}

	/** The list laid out on a tall screen, as it shows its rows. */
	private static ListView laidOut(PullToRefreshListView v) {
		return lay(v.getRefreshableView());
	}

	private static <T extends View> T lay(T v) {
		// An exact 1080 by 8000 size makes the list create child views for many rows at once, so
		// rows far down the data can be found by index.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 8000);
		return v;
	}

	private static String shown(PullToRefreshListView v) {
		return texts(laidOut(v));
	}

	/** The reply row i as the list shows it. */
	private static View row(QuestionDetailActivity d, int i) {
		ListView lv = laidOut((PullToRefreshListView) d.findViewById(R.id.lv_question_detail));
		// The child index counts the header views and subtracts the first visible position; it
		// returns null if that row is not laid out.
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	private static int indexOf(QuestionDetailActivity d, String text) {
		for (int i = 0; i < replies(d); i++) {
			if (texts(row(d, i)).contains(text)) {
				return i;
			}
		}
		// Returns -1 when no row contains the text, and callers use the result without checking
		// for it.
		return -1;
	}

	@Test
	public void switchingTabsBeforeTheAnswerKeepsEachListItsOwn() {
		Row him = login("139081201");
		Row his = ask(him, "他的问题：几点睡觉好", "0");
		Row me = login("139081202");
		ask(me, "我的问题：几点起床好", "0");
		answer(me, his, "八点前");
		QuestionActivity qa = myQA();
		// Switching to the answers tab before either list has loaded; each list must still end
		// with its own single row.
		qa.findViewById(R.id.ll_answer).performClick();
		PullToRefreshListView mine = (PullToRefreshListView) qa.findViewById(R.id.lv_question);
		PullToRefreshListView answers = (PullToRefreshListView) qa.findViewById(R.id.lv_answer);
		waitFor(() -> rows(mine) == 1 && rows(answers) == 1);
		assertTrue(shown(answers).contains("他的问题：几点睡觉好"));
		// The "my questions" list must hold the viewer's own question, not the one from the
		// answers list.
		assertEquals(me.s("userid"), items(mine).get(0).getUserid());
	}

	@Test
	public void adoptingAfterPagingShowsTheFirstPageOnce() {
		Row answerer = login("139081301"), asker = login("139081302");
		Row q = ask(asker, "夜醒频繁怎么办", "0");
		for (int i = 1; i <= 11; i++) {
			answer(answerer, q, "第" + i + "个回答");
		}
		QuestionDetailActivity detail = open(q);
		waitFor(() -> replies(detail) == 10);
		// Loads the second page of eleven answers before adopting, so the reload after adoption
		// must bring back one first page of ten, not add it to the rows already shown.
		pull(detail.findViewById(R.id.lv_question_detail), true);
		waitFor(() -> replies(detail) == 11);
		row(detail, 0).findViewById(R.id.tv_reply_adopt).performClick();
		waitFor(() -> replies(detail) == 10
				&& "已采纳".equals(((TextView) row(detail, 0).findViewById(R.id.tv_reply_adopt)).getText().toString()));
	}

	@Test
	public void pullingPastTheLastPageOfASearchOffersNoNewQuestion() {
		Row asker = login("139081401");
		String tag = "熊猫" + System.nanoTime() % 100000;
		for (int i = 1; i <= 11; i++) {
			ask(asker, tag + "的第" + i + "问", "0");
		}
		QuestionActivity qa = Robolectric.buildActivity(QuestionActivity.class).setup().get();
		PullToRefreshListView ptrlv = (PullToRefreshListView) qa.findViewById(R.id.ptrlv);
		waitFor(() -> rows(ptrlv) == 10);
		((EditText) qa.findViewById(R.id.et_search)).setText(tag);
		qa.findViewById(R.id.tv_search).performClick();
		// The search button is used as a sign that the search request has completed.
		waitFor(() -> qa.findViewById(R.id.tv_search).isClickable());
		pull(ptrlv, true);
		waitFor(() -> rows(ptrlv) == 11);
		// Pulling past the last page shows a loading dialog. Once it closes, the latest dialog
		// must still be that one, meaning no "ask a new question" dialog appeared, and the list
		// keeps its 11 rows.
		pull(ptrlv, true);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !loading.isShowing());
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == loading);
		assertEquals(11, rows(ptrlv));
	}

	@Test
	public void aFailedPageIsAskedForAgain() {
		Row him = login("139081501");
		for (int i = 1; i <= 11; i++) {
			ask(him, "他的第" + i + "问", "0");
		}
		BabyListObj b = new BabyListObj();
		b.setUserid(him.s("userid"));
		b.setBabyid(baby(him));
		HisQuestionActivity hq = Robolectric.buildActivity(HisQuestionActivity.class,
				new Intent(ctx, HisQuestionActivity.class).putExtra("data", b)).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) hq.findViewById(R.id.pl_quick_qa);
		waitFor(() -> rows(list) == 10);
		// put returns the handler it replaces, which is kept so it can be put back after the
		// failure.
		StubServer.Handler real = SERVER.handlers.put(Q + "getMyQuestionList", r -> { throw new Fail(1, "服务器繁忙"); });
		pull(list, true);
		waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
		SERVER.handlers.put(Q + "getMyQuestionList", real);
		// The failed page must be requested again on the next pull, which brings in the eleventh
		// and oldest question.
		pull(list, true);
		waitFor(() -> rows(list) == 11);
		assertTrue(shown(list).contains("他的第1问"));
	}
}
