/*
 * Tests the settings, sharing, about and push-notification screens against the in-process server
 * reached through SERVER, each test logging in with its own mobile number. Most tests open a
 * screen with Robolectric, click a view, then poll with waitFor until the server row or the stored
 * preferences change, because the screens load and save asynchronously. The open helper feeds a
 * notification-opened intent straight to PushMessageReceive and returns whatever activity it
 * launched. The update-check tests share one rule: a saved "latestversion" above the installed
 * V1.0.0 shows the reminder on both SetActivity and AboutUsActivity, and a lower one hides it.
 */
package www.zsye.com;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import www.zsye.com.filter.PushMessageReceive;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.ChatObj;
import www.zsye.com.obj.QuestionObj;
import www.zsye.com.ui.ExpertsAdviseActivity;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.albums.AlbumsDetialActivity;
import www.zsye.com.ui.personal.HisInformationActivity;
import www.zsye.com.ui.qa.QuestionDetailActivity;
import www.zsye.com.ui.setting.AboutUsActivity;
import www.zsye.com.ui.setting.FeedbackActivity;
import www.zsye.com.ui.setting.SetActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, recommend to a friend, about, opening push notifications. */
public class SettingTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * Looks up the babies row whose userid matches the user's. Later assertions read this same Row
	 * again after clicks and expect the server's updates to show through it.
	 */
	private Row baby(Row user) {
		return SERVER.store.find("babies", "userid", user.s("userid"));
	}

	@Test
	public void switchesShowAndStoreTheFlags() {
		Row user = login("13911000001");
		Row baby = baby(user);
		// The message flag is turned off on the server before the screen opens, so the two
		// switches start in opposite states: remind selected, message not.
		HashMap<String, String> flags = new HashMap<String, String>();
		flags.put("userid", user.s("userid"));
		flags.put("babyid", baby.s("babyid"));
		flags.put("messageflag", "0");
		SERVER.call("zhangysettinghttpservice.settingPushFlag", flags);

		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		View remind = set.findViewById(R.id.iv_remind), message = set.findViewById(R.id.iv_message);
		// The switches are set only after the settings request answers, so this waits instead of
		// asserting at once.
		waitFor(remind::isSelected);
		assertFalse(message.isSelected());
		SharedPreferences push = ctx.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		// The birthday tag is the baby's date with dashes turned into underscores, plus "_2". For
		// example, "2024-01-10" gives "2024_01_10_2". It must be among the push tags while the
		// remind flag is on.
		String birthdayTag = baby.s("babydate").replace('-', '_') + "_2";
		assertTrue(push.getStringSet("tags", null).contains(birthdayTag));

		remind.performClick();
		// Turning remind off has to reach both the server row and the cached "baby" preference. It
		// also drops the birthday tag and leaves the message flag at "0".
		waitFor(() -> "0".equals(baby.s("remindflag")) && "0".equals(((BabyListObj) PreferencesUtil.getPreferences(ctx, "baby")).getRemindflag()));
		assertFalse(push.getStringSet("tags", null).contains(birthdayTag));
		assertEquals("0", baby.s("messageflag"));

		// The advertising switch is inverted: after the click the server stores "1" while the
		// switch shows unselected. A fixed settle is used because no visible state can be polled.
		set.findViewById(R.id.iv_advertising).performClick();
		settle(500);
		assertEquals("1", baby.s("advertiseflag"));
		assertFalse(set.findViewById(R.id.iv_advertising).isSelected());
	}

	@Test
	public void recommendToAFriendSharesLinkAndInviteCode() {
		Row user = login("13911000002");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		set.findViewById(R.id.ll_rec_friend).performClick();
		// getNextStartedActivity takes the share intent off Robolectric's queue of started
		// activities.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		String text = sent.getStringExtra(Intent.EXTRA_TEXT);
		// The text is passed as the assertion message so a failure shows the whole shared text.
		assertTrue(text, text.contains("http://app.download.example/a") && text.contains(user.s("invitecode")));
	}

	@Test
	public void aboutChecksForUpdatesAndDecliningMarksSettings() {
		login("13911000003");
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_number)).getText().toString());
		about.findViewById(R.id.tv_update).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The server's version is raised for this block only. The finally block puts the old value
		// back so other tests still see the installed version as current.
		String given = SERVER.store.version.versioncode;
		try {
			SERVER.store.version.versioncode = "1.2.0";
			about.findViewById(R.id.tv_update).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			// The negative button declines the update, and declining is expected to save the
			// offered version as "latestversion".
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			waitFor(() -> "1.2.0".equals(PreferencesUtil.getStringPreferences(ctx, "latestversion")));
		} finally {
			SERVER.store.version.versioncode = given;
		}
		// Both screens are rebuilt after the decline to check that the reminder comes from the
		// saved preference, not from the dialog.
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.VISIBLE, set.findViewById(R.id.tv_reminders).getVisibility());
		AboutUsActivity again = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_reminders).getVisibility());
	}

	/**
	 * Simulates tapping a notification: it builds an opened intent with message id "1" and the
	 * given JSON extras, calls the receiver directly, and pops the activity it started. It returns
	 * null when nothing was launched.
	 */
	private Intent open(String json) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "1").putExtra(JPushInterface.EXTRA_EXTRA, json);
		new PushMessageReceive().onReceive(ctx, push);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void openedNotificationsOpenTheirScreens() {
		login("13911000006");
		// The "type" field picks the screen. 1 opens expert advice. 2 opens question detail with
		// the question id. 3 opens the album detail, carrying photonewsid in a QuestionObj's
		// question id. 4 opens the user's information with the baby id. 5 opens feedback with a
		// ChatObj of type "1". 6 opens a ChatObj of type "2" carrying the baby id and name.
		assertEquals(ExpertsAdviseActivity.class.getName(), open("{\"type\":\"1\"}").getComponent().getClassName());
		Intent question = open("{\"type\":\"2\",\"questionid\":\"7\",\"userid\":\"8\",\"babyid\":\"9\"}");
		assertEquals(QuestionDetailActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("7", ((QuestionObj) question.getSerializableExtra("data")).getQuestionid());
		Intent photo = open("{\"type\":\"3\",\"photonewsid\":\"5\"}");
		assertEquals(AlbumsDetialActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("5", ((QuestionObj) photo.getSerializableExtra("data")).getQuestionid());
		Intent baby = open("{\"type\":\"4\",\"userid\":\"8\",\"babyid\":\"9\"}");
		assertEquals(HisInformationActivity.class.getName(), baby.getComponent().getClassName());
		assertEquals("9", ((BabyListObj) baby.getSerializableExtra("data")).getBabyid());
		Intent reply = open("{\"type\":\"5\"}");
		assertEquals(FeedbackActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("1", ((ChatObj) reply.getSerializableExtra("data")).getType());
		Intent chat = open("{\"type\":\"6\",\"userid\":\"8\",\"babyid\":\"9\",\"babyname\":\"豆豆\"}");
		ChatObj c = (ChatObj) chat.getSerializableExtra("data");
		assertEquals(Arrays.asList("2", "9", "豆豆"), Arrays.asList(c.getType(), c.getBabyaid(), c.getBabyname()));
	}

	@Test
	public void backFromAScreenOpenedWhileClosedGoesThroughLoading() {
		login("13911000007");
		// The only running task is topped by the launcher, so the app counts as not in the
		// foreground. The opened intent then carries "2" in "data".
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.android.launcher", "Home");
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(other));
		Intent opened = open("{\"type\":\"1\"}");
		assertEquals("2", opened.getStringExtra("data"));
		ExpertsAdviseActivity advise = Robolectric.buildActivity(ExpertsAdviseActivity.class, opened).setup().get();
		advise.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from a screen opened that way starts LoadingActivity and finishes. The second next
		// returning null shows that only one activity was launched.
		assertEquals(LoadingActivity.class.getName(), next(advise).getComponent().getClassName());
		assertTrue(advise.isFinishing());
		assertNull(next(advise));
	}

	@Test
	public void aNotificationWithoutDataOpensNothing() {
		// With no extras JSON, the receiver starts no activity.
		assertNull(open(null));
	}

	@Test
	public void anInstalledVersionAboveTheSavedLatestShowsNoReminder() {
		login("13911000008");
		// 0.9.0 is below the installed 1.0.0, so the reminder stays hidden.
		PreferencesUtil.setPreferences(ctx, "latestversion", "0.9.0");
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals(View.GONE, set.findViewById(R.id.tv_reminders).getVisibility());
	}
}
