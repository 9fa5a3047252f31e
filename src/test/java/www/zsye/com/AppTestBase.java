package www.zsye.com;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import www.zsye.com.obj.BabyListObj;
import www.zsye.com.obj.UserObj;
import www.zsye.com.util.PreferencesUtil;
import www.zsye.server.Accounts;
import www.zsye.server.Row;
import www.zsye.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in once for the whole run and points the app at it (property
 * zsye.server, read by InterfaceFinals) before any app class is loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceContext.class)
public abstract class AppTestBase {
	/**
	 * The device as the platform is: an implicit service intent is refused only for apps that
	 * target 21 or later; a receiver is handed the context that registered it (FinishBroadcast
	 * casts it to Activity), the outer context an activity sets on its ContextImpl at launch.
	 * Robolectric hands receivers the ContextImpl and sets no outer context; a test that needs it
	 * sets it (setOuterContext).
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class DeviceContext extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(intent);
			}
		}

		@RealObject
		private Context real;
		private final Map<BroadcastReceiver, BroadcastReceiver> wrappers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

		@Override
		@Implementation
		protected Intent registerReceiver(final BroadcastReceiver receiver, IntentFilter filter) {
			BroadcastReceiver wrapper = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					receiver.onReceive((Context) ReflectionHelpers.callInstanceMethod(real, "getOuterContext"), intent);
				}
			};
			wrappers.put(receiver, wrapper);
			return super.registerReceiver(wrapper, filter);
		}

		@Override
		@Implementation
		protected void unregisterReceiver(BroadcastReceiver receiver) {
			super.unregisterReceiver(wrappers.containsKey(receiver) ? wrappers.remove(receiver) : receiver);
		}
	}

	protected static final StubServer SERVER;

	static {
		try {
			SERVER = StubServer.start(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("zsye.server", SERVER.base());
	}

	/**
	 * A new account at the stand-in, stored on the device as a login stores it (prefs "user" and
	 * the selected baby under "baby"). The stand-in's record is returned.
	 */
	public static Row login(String mobile) {
		Row user;
		String json;
		synchronized (SERVER.store) {
			user = Accounts.addUser(SERVER.store, mobile, "123456");
			json = new Gson().toJson(Accounts.userObj(SERVER.store, user));
		}
		UserObj obj = new Gson().fromJson(json, UserObj.class);
		Context ctx = RuntimeEnvironment.getApplication();
		PreferencesUtil.setPreferences(ctx, "user", obj);
		for (BabyListObj baby : obj.getBabyList()) {
			if ("1".equals(baby.getIsselect())) {
				PreferencesUtil.setPreferences(ctx, "baby", baby);
			}
		}
		return user;
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for the given real time, for answers that should change nothing. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	/** The user pulls a list down (up = false) or up past its end: the list hands the release to the screen's listener. */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static void pull(View list, boolean up) {
		PullToRefreshListView v = (PullToRefreshListView) list;
		PullToRefreshBase.OnRefreshListener2 l = ReflectionHelpers.getField(v, "mOnRefreshListener2");
		if (up) l.onPullUpToRefresh(v); else l.onPullDownToRefresh(v);
	}

	/** The activity started next by the given one, or null. */
	public static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The visible texts of a view tree, joined with " | ". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(sb.length() == 0 ? "" : " | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
