/*
 * Robolectric tests that drive the account screens through their views against the SERVER from
 * AppTestBase, then check both the rows in SERVER.store and what PreferencesUtil saved under
 * "user" and "baby". Robolectric does not launch started activities, so each test builds the next
 * activity itself from the intent returned by next or waitNext and feeds results back with
 * receiveResult. Server answers arrive asynchronously, so checks wait with waitFor for a toast, a
 * finishing activity or a stored value instead of asserting at once. Helpers read verification
 * codes and rows straight from the store and create accounts there without the UI.
 */
package www.zsye.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.ProvinceObj;
import www.zsye.com.obj.TempObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.ui.personal.ModifyStateActivity;
import www.zsye.com.ui.personal.SwitchingAccountActivity;
import www.zsye.com.ui.signin.BindUserActivity;
import www.zsye.com.ui.signin.ForgotPasswordActivity;
import www.zsye.com.ui.signin.LogModifyActivity;
import www.zsye.com.ui.signin.PerfectInformationActivity;
import www.zsye.com.ui.signin.SelectCityActivity;
import www.zsye.com.ui.signin.ThirdUserLoginActivity;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Accounts;
import www.zsye.server.Row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account and profile: log in, register, forgot password, third-party login, log out, babies, profile, avatar. */
public class AccountTest extends AppTestBase {
	/**
	 * The application context, whose preferences the activities also use, so user() and selected()
	 * see what the app saved.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	// ---- helpers ----

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The next activity started by a, waiting for answers that start it. */
	private static Intent waitNext(Activity a) {
		// A one-slot array lets the lambda keep the intent it found; waitFor repeats next(a) until
		// it returns one.
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = next(a)) != null);
		return got[0];
	}

	/**
	 * Matches both phone and requesttype, so a registration code ("1") is never returned for the
	 * forgot-password flow ("2"); null until the send request has been served. The store lock
	 * keeps the read from overlapping writes made while serving requests.
	 */
	private static String code(String mobile, String type) {
		synchronized (SERVER.store) {
			for (Row c : SERVER.store.all("codes", "mobile", mobile)) {
				if (type.equals(c.s("requesttype"))) {
					return c.s("code");
				}
			}
		}
		return null;
	}

	/**
	 * Creates the user directly in the store, skipping registration, so tests can start from an
	 * existing account.
	 */
	private static Row account(String mobile, String pswd) {
		synchronized (SERVER.store) {
			return Accounts.addUser(SERVER.store, mobile, pswd);
		}
	}

	/**
	 * Null once the baby's row is deleted, which the deletion test waits for.
	 */
	private static Row baby(String babyid) {
		return SERVER.store.find("babies", "babyid", babyid);
	}

	/**
	 * Calls a server method without the UI; kv alternates keys and values, e.g. call("userLogin",
	 * "username", m, "userpswd", p), and an odd count throws at kv[i + 1].
	 */
	private static Object call(String method, String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		return SERVER.call("appuserinfohttpservice." + method, p);
	}

	/**
	 * m is zero-based as in DatePickerDialog, so (2023, 4, 20) is stored as 2023-05-20;
	 * idleMainLooper lets the date callback update the screen before the next step.
	 */
	private static void pickDate(Activity a, int id, int y, int m, int d) {
		click(a, id);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m, d);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the named entry of the city list once the list shows it. */
	private static void tapCity(SelectCityActivity a, String name) {
		ListView lv = (ListView) a.findViewById(R.id.lv_select_city);
		// Stays -1 until found; waitFor repeats because each tap loads the next level of the list
		// (province, city, district) through a request.
		int[] at = {-1};
		waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++) {
				if (name.equals(((ProvinceObj) lv.getAdapter().getItem(i)).getAreaname())) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		lv.performItemClick(null, at[0], 0);
	}

	/**
	 * Null while logged out, since getPreferences returns null for an absent key or "".
	 */
	private UserObj user() {
		return (UserObj) PreferencesUtil.getPreferences(ctx, "user");
	}

	private BabyListObj selected() {
		return (BabyListObj) PreferencesUtil.getPreferences(ctx, "baby");
	}

	/**
	 * The left menu fragment's view, found through its container id.
	 */
	private static View left(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.menu_left).getView();
	}

	/**
	 * Stores a baby without an id as the selected one, so HomeActivity can start while no user is
	 * saved.
	 */
	private void guestBaby() {
		BabyListObj baby = new BabyListObj();
		baby.setBabysex("1");
		baby.setBabydate("2024-01-10");
		PreferencesUtil.setPreferences(ctx, "baby", baby);
	}

	// ---- jobs ----

	@Test
	public void logInWithPhoneAndPassword() {
		Row u = account("13940000101", "123456");
		guestBaby();
		ActivityController<HomeActivity> hc = Robolectric.buildActivity(HomeActivity.class).setup();
		left(hc.get()).findViewById(R.id.tv_login).performClick();
		LogModifyActivity login = Robolectric.buildActivity(LogModifyActivity.class, waitNext(hc.get())).setup().get();
		type(login, R.id.et_user_name, "13940000101");
		type(login, R.id.et_password, "654321");
		click(login, R.id.tv_log_modify);
		// Wrong password first: the toast comes from the server's answer, and no user is saved.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user());

		type(login, R.id.et_password, "123456");
		click(login, R.id.tv_log_modify);
		// Login ends by finishing with RESULT_OK rather than starting a screen, and sets the
		// "jpush" alias to the selected baby's id.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(u.s("userid"), user().getUserid());
		String babyid = selected().getBabyid();
		assertEquals(babyid, ctx.getSharedPreferences("jpush", 0).getString("alias", null));

		// Pausing and resuming makes the left menu show the logged-in state checked below.
		hc.pause().resume();
		View left = left(hc.get());
		waitFor(() -> left.findViewById(R.id.tv_people_name).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, left.findViewById(R.id.tv_login).getVisibility());
		assertTrue(texts(left), texts(left).contains("宝宝") && texts(left).contains("0 福币"));
	}

	@Test
	public void registerWithCodeAgreementAndCity() {
		String mobile = "13940000201";
		LogModifyActivity login = Robolectric.buildActivity(LogModifyActivity.class).setup().get();
		click(login, R.id.tv_signup);
		ThirdUserLoginActivity reg = Robolectric.buildActivity(ThirdUserLoginActivity.class, next(login)).setup().get();
		type(reg, R.id.et_phone_number, mobile);
		click(reg, R.id.tv_get_code);
		waitFor(() -> code(mobile, "1") != null);
		type(reg, R.id.et_password, "abc123");
		type(reg, R.id.et_code, code(mobile, "1"));
		((CheckBox) reg.findViewById(R.id.cb_service)).setChecked(false);
		// With the agreement unchecked the refusal is local: the toast is immediate and, after
		// settle, no next screen was started.
		click(reg, R.id.tv_thirduser_next);
		assertEquals("请同意掌上育儿许可服务协议", ShadowToast.getTextOfLatestToast());
		settle(300);
		assertNull(next(reg));
		((CheckBox) reg.findViewById(R.id.cb_service)).setChecked(true);
		click(reg, R.id.tv_thirduser_next);

		// The next screen starts only after the code check answers, hence waitNext.
		PerfectInformationActivity perfect = Robolectric.buildActivity(PerfectInformationActivity.class, waitNext(reg)).setup().get();
		type(perfect, R.id.et_nickname, "小米");
		pickDate(perfect, R.id.ll_birthday, 2023, 4, 20);
		click(perfect, R.id.ll_city);
		Intent toCity = next(perfect);
		SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, toCity).setup().get();
		tapCity(city, "广东省");
		tapCity(city, "广州市");
		tapCity(city, "天河区");
		assertTrue(city.isFinishing());
		// SelectCityActivity finishes after the third tap; its result intent is fed back by hand
		// to the waiting screen.
		shadowOf(perfect).receiveResult(toCity, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		assertTrue(texts(perfect.getWindow().getDecorView()).contains("广东省 广州市 天河区"));
		click(perfect, R.id.tv_thirduser_next);
		waitFor(() -> user() != null);

		assertEquals(HomeActivity.class.getName(), next(perfect).getComponent().getClassName());
		assertEquals("小米", selected().getBabyname());
		Row b = baby(selected().getBabyid());
		// Month 4 from pickDate is May, hence 2023-05-20.
		assertEquals(Arrays.asList("2023-05-20", "广东省", "广州市", "天河区"),
				Arrays.asList(b.s("babydate"), b.s("provice"), b.s("city"), b.s("area")));
		// The new password works against the server: userLogin returns a map carrying the
		// username.
		assertEquals(mobile, ((Map<?, ?>) call("userLogin", "username", mobile, "userpswd", "abc123")).get("username"));
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		String mobile = "13940000301";
		account(mobile, "123456");
		ForgotPasswordActivity fp = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		type(fp, R.id.et_phonenumber, mobile);
		click(fp, R.id.tv_get_code);
		// Type "2" here, unlike "1" for registration.
		waitFor(() -> code(mobile, "2") != null);
		type(fp, R.id.et_code, code(mobile, "2"));
		type(fp, R.id.et_password, "newpass1");
		type(fp, R.id.et_repeat_password, "newpass1");
		click(fp, R.id.tv_thirduser_next);
		waitFor(fp::isFinishing);
		assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
		// The store keeps userpswd as given, so the new value is compared as a string.
		assertEquals("newpass1", SERVER.store.find("users", "mobile", mobile).s("userpswd"));
	}

	@Test
	public void thirdPartyLoginBindsAnExistingAccount() {
		Row u = account("13940000401", "123456");
		// Clears any saved Wechat account so login takes the unbound path to
		// ThirdUserLoginActivity.
		ShareSDK.getPlatform(Wechat.NAME).removeAccount();
		LogModifyActivity login = Robolectric.buildActivity(LogModifyActivity.class).setup().get();
		click(login, R.id.ll_micro);
		Intent unbound = waitNext(login);
		assertEquals(ThirdUserLoginActivity.class.getName(), unbound.getComponent().getClassName());
		// The third-party uid is saved under "uid" before the bind screen opens and ends up in the
		// user's thirduid04 column.
		assertEquals("local_Wechat", PreferencesUtil.getPreferences(ctx, "uid"));

		ThirdUserLoginActivity third = Robolectric.buildActivity(ThirdUserLoginActivity.class, unbound).setup().get();
		assertTrue(texts(third.getWindow().getDecorView()).contains("绑定已有帐号"));
		click(third, R.id.tv_has);
		Intent toBind = next(third);
		// "04" is passed on to the bind screen and matches the thirduid04 column checked below.
		assertEquals("04", toBind.getStringExtra("data"));
		BindUserActivity bind = Robolectric.buildActivity(BindUserActivity.class, toBind).setup().get();
		type(bind, R.id.ed_phone, "13940000401");
		type(bind, R.id.ed_password, "123456");
		click(bind, R.id.tv_log);
		waitFor(() -> user() != null);

		assertEquals(u.s("userid"), user().getUserid());
		assertEquals("local_Wechat", u.s("thirduid04"));
		assertEquals(HomeActivity.class.getName(), next(bind).getComponent().getClassName());
	}

	@Test
	public void logOutFromTheLeftMenu() {
		login("13940000501");
		// showUser is called first so the platform holds a session, which lets
		// assertFalse(wechat.isValid()) show that log-out clears it.
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			public void onComplete(Platform p, int a, HashMap<String, Object> r) { }
			public void onError(Platform p, int a, Throwable t) { }
			public void onCancel(Platform p, int a) { }
		});
		wechat.showUser(null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View left = left(home);
		String babyid = selected().getBabyid();
		// the menu's user refresh has answered: it sets the push alias
		waitFor(() -> babyid.equals(RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0).getString("alias", null)));
		left.findViewById(R.id.ll_drop_out).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认注销当前账户？", shadowOf(dialog).getMessage().toString());
		// The positive button confirms; idleMainLooper runs the resulting UI updates before the
		// checks.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertNull(user());
		// Log-out removes the user but keeps a selected baby, so the menu falls back to the guest
		// view.
		assertTrue(selected() != null);
		assertFalse(wechat.isValid());
		assertEquals(View.VISIBLE, left.findViewById(R.id.tv_login).getVisibility());
		assertEquals(View.GONE, left.findViewById(R.id.ll_drop_out).getVisibility());
		assertTrue(texts(left), texts(left).contains("未知"));
	}

	@Test
	public void addSwitchAndDeleteBabies() {
		Row u = login("13940000601");
		String first = selected().getBabyid();
		ActivityController<SwitchingAccountActivity> sc = Robolectric.buildActivity(SwitchingAccountActivity.class).setup();
		SwitchingAccountActivity sw = sc.get();
		click(sw, R.id.tv_adding_baby);
		PerfectInformationActivity add = Robolectric.buildActivity(PerfectInformationActivity.class, next(sw)).setup().get();
		assertTrue(texts(add.getWindow().getDecorView()).contains("添加宝宝"));
		type(add, R.id.et_nickname, "二宝");
		pickDate(add, R.id.ll_birthday, 2025, 0, 8);
		click(add, R.id.tv_thirduser_next);
		waitFor(add::isFinishing);
		// The added baby joins the user's list but does not become the selected one.
		assertEquals(2, user().getBabyList().size());
		assertEquals(first, selected().getBabyid());

		// Resuming reloads the list so it shows both babies.
		sc.pause().resume();
		ListView lv = (ListView) sw.findViewById(R.id.lv_account);
		assertEquals(2, lv.getAdapter().getCount());
		String second = ((BabyListObj) lv.getAdapter().getItem(1)).getBabyid();
		lv.performItemClick(null, 1, 0);
		waitFor(sw::isFinishing);
		assertEquals(second, selected().getBabyid());
		// Switching sets "switch" to "1" and moves isselect on the server from the first baby to
		// the second.
		assertEquals("1", PreferencesUtil.getStringPreferences(ctx, "switch"));
		assertEquals("1", baby(second).s("isselect"));
		assertEquals("0", baby(first).s("isselect"));

		SwitchingAccountActivity again = Robolectric.buildActivity(SwitchingAccountActivity.class).setup().get();
		ListView lv2 = (ListView) again.findViewById(R.id.lv_account);
		// The long-click listener is called directly for position 0, the first baby, which is no
		// longer selected and so may be deleted.
		lv2.getOnItemLongClickListener().onItemLongClick(lv2, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> baby(first) == null);
		// Deletion is checked in both places: the row leaves the store and the saved user's list
		// shrinks to one.
		waitFor(() -> user().getBabyList().size() == 1);
		assertEquals(1, SERVER.store.all("babies", "userid", u.s("userid")).size());
	}

	@Test
	public void editTheBabyProfile() {
		login("13940000701");
		String babyid = selected().getBabyid();
		ModifyStateActivity edit = Robolectric.buildActivity(ModifyStateActivity.class).setup().get();
		assertTrue(texts(edit.getWindow().getDecorView()).contains("13940000701"));
		type(edit, R.id.et_nickname, "豆豆");
		pickDate(edit, R.id.ll_birthday, 2024, 6, 1);
		click(edit, R.id.ll_sex);
		// Item 1 of the sex dialog is stored as babysex "0", as asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(edit, R.id.ll_select_city);
		Intent toCity = next(edit);
		assertEquals(SelectCityActivity.class.getName(), toCity.getComponent().getClassName());
		HashMap<String, String> place = new HashMap<String, String>();
		place.put("provice", "北京市");
		place.put("city", "北京市");
		place.put("area", "海淀区");
		// The city result is fed straight back as a map with provice, city and area keys, the
		// shape SelectCityActivity returns.
		shadowOf(edit).receiveResult(toCity, Activity.RESULT_OK, new Intent().putExtra("data", place));
		click(edit, R.id.tv_right);
		waitFor(edit::isFinishing);

		Row b = baby(babyid);
		// Month 6 from pickDate is July, hence 2024-07-01.
		assertEquals(Arrays.asList("豆豆", "2024-07-01", "0", "海淀区"),
				Arrays.asList(b.s("babyname"), b.s("babydate"), b.s("babysex"), b.s("area")));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(texts(left(home)).contains("豆豆"));
	}

	@Test
	public void changeTheAvatarFromTheGalleryWithCrop() throws Exception {
		login("13940000801");
		String babyid = selected().getBabyid();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		left(home).findViewById(R.id.iv_center_head).performClick();
		// Item 1 is the gallery choice, which starts an ACTION_PICK asking for a crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = next(home);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("true", gallery.getStringExtra("crop"));
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The cropped bitmap returns as the "data" extra; the app uploads it and the baby's
		// spicurl becomes a path under /upload/.
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> baby(babyid).s("spicurl").startsWith("/upload/"));
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));

		String path = baby(babyid).s("spicurl");
		assertEquals(path, selected().getSpicurl());
		// Fetching the saved path from the server shows the uploaded bytes are served back
		// unchanged.
		try (InputStream in = new URL(SERVER.base() + "/zhangy" + path).openStream()) {
			assertTrue(Arrays.equals(SERVER.store.files.get(path), in.readAllBytes()));
		}
		assertTrue(SERVER.store.files.get(path).length > 0);
	}

	@Test
	public void guestIsSentToLogInFromGatedRows() {
		guestBaby();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View left = left(home);
		// Each gated row must toast and open login while no user is saved; ShadowToast.reset stops
		// one row's toast from satisfying the next row's check.
		for (int id : new int[] {R.id.iv_center_head, R.id.ll_switch_account, R.id.ll_material, R.id.ll_vip}) {
			ShadowToast.reset();
			left.findViewById(id).performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals(LogModifyActivity.class.getName(), next(home).getComponent().getClassName());
		}
	}

	// ---- rules and error paths ----

	@Test
	public void loginRefusesUnknownPhoneAndBadPasswordLength() {
		LogModifyActivity login = Robolectric.buildActivity(LogModifyActivity.class).setup().get();
		type(login, R.id.et_user_name, "13940000901");
		// Five characters fail the local 6-16 length check before any request; six pass, and the
		// server then answers that the phone is unknown.
		type(login, R.id.et_password, "12345");
		click(login, R.id.tv_log_modify);
		assertEquals("请输入6-16位密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "123456");
		click(login, R.id.tv_log_modify);
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void verificationCodesAreCheckedPerPhoneAndPurpose() {
		account("13940001001", "123456");
		ThirdUserLoginActivity reg = Robolectric.buildActivity(ThirdUserLoginActivity.class,
				new Intent().putExtra("data", new TempObj())).setup().get();
		type(reg, R.id.et_phone_number, "13940001001");
		click(reg, R.id.tv_get_code);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		// The button stays clickable after the refusal, so no countdown started.
		assertTrue(reg.findViewById(R.id.tv_get_code).isClickable());

		String mobile = "13940001002";
		// The code is requested directly so its value is known and a different one can be typed.
		call("sendMobileVerificationCode", "mobile", mobile, "requesttype", "1");
		String right = code(mobile, "1");
		type(reg, R.id.et_phone_number, mobile);
		type(reg, R.id.et_password, "abc123");
		// Picks a six-digit code that surely differs from the real one.
		type(reg, R.id.et_code, right.equals("000000") ? "111111" : "000000");
		click(reg, R.id.tv_thirduser_next);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(reg));
	}

	@Test
	public void registrationDraftIsKeptUntilANewSignUp() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("distinction", "1");
		Intent start = new Intent().putExtra("data", data);
		PerfectInformationActivity perfect = Robolectric.buildActivity(PerfectInformationActivity.class, start).setup().get();
		type(perfect, R.id.et_nickname, "草稿");
		click(perfect, R.id.rb_women);
		// Leaving through tv_left saves the draft as a HashMap under "registerobject", which the
		// next start with the same intent restores.
		click(perfect, R.id.tv_left);
		assertTrue(PreferencesUtil.getPreferences(ctx, "registerobject") instanceof HashMap);

		PerfectInformationActivity back = Robolectric.buildActivity(PerfectInformationActivity.class, start).setup().get();
		assertEquals("草稿", ((EditText) back.findViewById(R.id.et_nickname)).getText().toString());
		assertTrue(((RadioButton) back.findViewById(R.id.rb_women)).isChecked());

		LogModifyActivity login = Robolectric.buildActivity(LogModifyActivity.class).setup().get();
		// Tapping sign-up on the login screen drops the draft, so a new screen starts empty.
		click(login, R.id.tv_signup);
		PerfectInformationActivity fresh = Robolectric.buildActivity(PerfectInformationActivity.class, start).setup().get();
		assertEquals("", ((EditText) fresh.findViewById(R.id.et_nickname)).getText().toString());
	}

	@Test
	public void babyLimitsAndTheSelectedBabyStays() {
		Row u = login("13940001201");
		String uid = u.s("userid"), first = selected().getBabyid();
		// Two babies are added directly, making three; the last call answers with the updated
		// user, saved below as if the app had saved it.
		call("addBabyInfo", "userid", uid, "babyname", "二宝", "babysex", "1", "babydate", "2025-01-01");
		Gson gson = new Gson();
		Object three = call("addBabyInfo", "userid", uid, "babyname", "三宝", "babysex", "0", "babydate", "2025-02-01");
		// Round-trips through Gson to turn the server's map into a UserObj.
		PreferencesUtil.setPreferences(ctx, "user", gson.fromJson(gson.toJson(three), UserObj.class));

		SwitchingAccountActivity sw = Robolectric.buildActivity(SwitchingAccountActivity.class).setup().get();
		// With three babies the add button is in its selected state and tapping it starts no
		// screen.
		assertTrue(sw.findViewById(R.id.tv_adding_baby).isSelected());
		click(sw, R.id.tv_adding_baby);
		assertNull(next(sw));
		ListView lv = (ListView) sw.findViewById(R.id.lv_account);
		// Position 0 is the current baby; deleting it is refused and it stays selected on the
		// server.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		assertEquals("不能删除当前宝宝", ShadowToast.getTextOfLatestToast());
		assertEquals("1", baby(first).s("isselect"));
	}

	@Test
	public void reloadedLeftMenuTakesTheAvatarFromTheGallery() {
		login("13940019001");
		String babyid = selected().getBabyid();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// After the left menu is reloaded the avatar click must still open the gallery, whose
		// intent targets the external images uri.
		home.addLeftMenu();
		ShadowLooper.idleMainLooper();
		left(home).findViewById(R.id.iv_center_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = next(home);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(baby(babyid).s("spicurl"), selected().getSpicurl());
	}

	@Test
	public void aCityWithoutDistrictsLeavesItsCitiesToPickFrom() {
		// Adds a city with no districts under the province; the finally block removes it so other
		// tests see the usual areas.
		Row dongguan = new Row().with("areaid", "33").with("areaname", "东莞市").with("parentid", "3");
		SERVER.store.table("areas").add(dongguan);
		try {
			SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
			tapCity(city, "广东省");
			tapCity(city, "东莞市");
			// A city without districts only toasts and keeps the city list, so another city can
			// still be picked; only a district tap finishes with the full result.
			waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
			tapCity(city, "深圳市");
			assertFalse(city.isFinishing());
			tapCity(city, "南山区");
			Map<?, ?> picked = (Map<?, ?>) shadowOf(city).getResultIntent().getSerializableExtra("data");
			assertEquals(Arrays.asList("广东省", "深圳市", "南山区"), Arrays.asList(picked.get("provice"), picked.get("city"), picked.get("area")));
		} finally {
			SERVER.store.table("areas").remove(dongguan);
		}
	}
}
