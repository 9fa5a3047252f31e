package www.zsye.com;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.ui.CenterFragment;
import www.zsye.com.ui.HomeActivity;
import www.zsye.com.ui.LeftFragment;
import www.zsye.com.ui.LoadingActivity;
import www.zsye.com.ui.RightFragment;
import www.zsye.com.ui.signin.InformationUnLogActivity;
import www.zsye.com.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: first launch, first run, launch with a baby, version check. */
public class StartTest extends AppTestBase {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private Intent launcher() {
		return ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
	}

	@Test
	public void firstLaunchOpensFirstRunScreen() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
		// The launch activity is resolved from the manifest, so this fails if LoadingActivity
		// stops being the MAIN/LAUNCHER entry.
		assertEquals(LoadingActivity.class.getName(), launcher().getComponent().getClassName());
		assertNotNull(PreferencesUtil.getPreferences(ctx, "width"));
		assertNotNull(PreferencesUtil.getPreferences(ctx, "density"));
		// After this first launch, learnstart holds exactly one entry.
		assertEquals(1, ((ArrayList<?>) PreferencesUtil.getPreferences(ctx, "learnstart")).size());
		// With no baby stored, the first-run screen is started at once, without idling the looper,
		// unlike the delayed hand-over to HomeActivity tested below.
		Intent next = next(loading);
		assertEquals(InformationUnLogActivity.class.getName(), next.getComponent().getClassName());
		InformationUnLogActivity first = Robolectric.buildActivity(InformationUnLogActivity.class, next).setup().get();
		assertEquals("掌上育儿", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		String shown = texts(first.getWindow().getDecorView());
		// The assertion message is the collected text, so a failure shows what the screen did
		// display.
		assertTrue(shown, shown.contains("男") && shown.contains("女") && shown.contains("开始体验"));
	}

	@Test
	public void firstRunStoresBabyAndOpensHome() {
		InformationUnLogActivity first = Robolectric.buildActivity(InformationUnLogActivity.class).setup().get();
		// Clicking start before choosing sex and birthday must show the prompt toast and store no
		// baby.
		first.findViewById(R.id.tv_experience).performClick();
		assertEquals("请选择宝宝生日和性别", ShadowToast.getTextOfLatestToast());
		assertNull(PreferencesUtil.getPreferences(ctx, "baby"));

		// The girl button is found by its label rather than by its position in the group.
		RadioButton girl = null;
		for (RadioButton rb : radioButtons(first)) {
			if ("女".equals(rb.getText().toString())) {
				girl = rb;
			}
		}
		// If no button reads 女, girl stays null and this click throws, failing the test.
		girl.performClick();
		first.findViewById(R.id.ll_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so (2024, 2, 5) is 5 March 2024, which is stored
		// below as "2024-03-05".
		picker.updateDate(2024, 2, 5);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog posted before the second click reads the chosen birthday.
		ShadowLooper.idleMainLooper();
		first.findViewById(R.id.tv_experience).performClick();

		BabyListObj baby = (BabyListObj) PreferencesUtil.getPreferences(ctx, "baby");
		// Choosing the girl is stored as sex "0".
		assertEquals("0", baby.getBabysex());
		assertEquals("2024-03-05", baby.getBabydate());
		assertEquals(HomeActivity.class.getName(), next(first).getComponent().getClassName());
	}

	/**
	 * The cast assumes that every child of rg_all is a RadioButton.
	 */
	private static ArrayList<RadioButton> radioButtons(InformationUnLogActivity a) {
		android.widget.RadioGroup rg = (android.widget.RadioGroup) a.findViewById(R.id.rg_all);
		ArrayList<RadioButton> list = new ArrayList<RadioButton>();
		for (int i = 0; i < rg.getChildCount(); i++) {
			list.add((RadioButton) rg.getChildAt(i));
		}
		return list;
	}

	@Test
	public void launchWithBabyOpensHomeAndSendsUsage() {
		BabyListObj baby = new BabyListObj();
		baby.setBabysex("1");
		baby.setBabydate("2024-01-10");
		PreferencesUtil.setPreferences(ctx, "baby", baby);
		PreferencesUtil.setPreferences(ctx, "isFirst", false);
		PreferencesUtil.setPreferences(ctx, "learnstart", new ArrayList<String>(Arrays.asList("2026-12-01 08:00:00", "2026-12-02 09:00:00")));
		PreferencesUtil.setPreferences(ctx, "learnend", new ArrayList<String>(Arrays.asList("2026-12-01 08:30:00", "2026-12-02 09:10:00")));
		// The row count is taken before launch so that only the rows this launch adds are counted.
		int before = SERVER.store.table("userecords").size();

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
		// Two start/end pairs were stored, so the launch must add two usage records.
		waitFor(() -> SERVER.store.table("userecords").size() == before + 2);
		// The second new row carries the second pair's end time, which shows that records follow
		// the order of the lists.
		assertEquals("2026-12-02 09:10:00", SERVER.store.table("userecords").get(before + 1).s("endtime"));
		// Right after setup nothing has been started yet; HomeActivity opens only once two seconds
		// of delayed main-looper work have run.
		assertNull(next(loading));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = next(loading);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CenterFragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_left) instanceof LeftFragment);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_right) instanceof RightFragment);
	}

	@Test
	public void versionCheckOffersOnlyANewerVersion() {
		String given = SERVER.store.version.versioncode;
		try {
			SERVER.store.version.versioncode = "1.0.1";
			Robolectric.buildActivity(InformationUnLogActivity.class, new Intent().putExtra("data", "1")).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Version 1.0.1 counts as newer, so the dialog offers it and names it.
			assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("1.0.1"));

			// Clearing the last dialog makes the null check below see only the second launch.
			ShadowAlertDialog.reset();
			SERVER.store.version.versioncode = "1.0.0";
			Robolectric.buildActivity(InformationUnLogActivity.class, new Intent().putExtra("data", "1")).setup();
			// Waits out the check; 1.0.0 is not treated as newer, so no dialog must appear.
			settle(1000);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			SERVER.store.version.versioncode = given;
		}
	}
}
