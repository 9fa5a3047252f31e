package www.zsye.com;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start (not a test): Robolectric stands in for the device. With the server stand-in running,
 * it launches the activity of the manifest's MAIN/LAUNCHER intent, lets the splash run, follows
 * the screens it opens and prints the one it lands on with its visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			intent = next(screen);
		}
		System.out.println("Started on server stand-in " + SERVER.base());
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + texts(screen.getWindow().getDecorView()));
	}
}
