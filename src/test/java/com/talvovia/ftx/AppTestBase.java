package com.talvovia.ftx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talvovia.ftx.utils.SharedPreferencesUtils;
import com.talvovia.ftxserver.GameServer;
import com.talvovia.ftxserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the game server's stand-in, as a user moves through it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected GameServer server;

	/** The screens this test created, so that finished ones and, at its end, all are destroyed as Android would. */
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
		// Each test is a new install in a new process: the app's static state outlives a test in
		// Robolectric's class loader, so the preferences singleton and ArrList's state start afresh.
		ArrList.isUpdate = false;
		ArrList.roundrank = 0;
		ArrList.cplayers.clear();
		ArrList.mcplayers.clear();
		ArrList.mrplayers.clear();
		Field prefs = SharedPreferencesUtils.class.getDeclaredField("preferencesUtils");
		prefs.setAccessible(true);
		prefs.set(null, null);
		// Bound to this test's application at once, as the app's first call would be: a late reply
		// to the previous test's screens must not bind it to that test's preferences.
		SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void destroyScreens() {
		for (ActivityController<? extends Activity> c : screens) {
			destroy(c);
		}
		screens.clear();
	}

	private static void destroy(ActivityController<? extends Activity> c) {
		if (!c.get().isDestroyed()) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// A screen that fails while closing is of no interest once the test has ended.
			}
		}
	}

	/** Creates, starts and resumes a screen for the intent, as Android does when it is started. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
			screens.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper and the app's background threads run until cond holds (virtual time follows real time). */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return cond.getAsBoolean();
	}

	/** Starts the manifest's launcher activity, found through the launcher intent. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup();
		screens.add(c);
		return c;
	}

	/** Follows the activities that `from` and the screens after it start, until one of class `to` is created. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> to, long ms) {
		final Activity[] current = { from };
		waitFor(() -> {
			Intent next = shadowOf(current[0]).getNextStartedActivity();
			if (next != null) {
				current[0] = open(next);
				for (ActivityController<? extends Activity> c : screens) {
					if (c.get().isFinishing()) {
						destroy(c);
					}
				}
			}
			return to.isInstance(current[0]);
		}, ms);
		if (!to.isInstance(current[0])) {
			throw new AssertionError("expected " + to.getSimpleName() + " but the app shows " + current[0].getClass().getSimpleName());
		}
		return (T) current[0];
	}

	/** A registered user of the stand-in, with a phone and password, logged in on this device (SpFTX userid). */
	public Store.User loggedInUser() {
		Store.User u;
		synchronized (server.store) {
			u = server.store.newUser();
			u.phone = "139" + (10000000 + u.id);
			u.password = "abc123";
			u.nickname = "用户" + u.id;
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("SpFTX", Context.MODE_PRIVATE).edit()
				.putInt("userid", u.id).putString("useridstr", "" + u.id).commit();
		return u;
	}

	/** Gives u a team of eleven within the bank: a goalkeeper, four defenders, four midfielders, two forwards, at most three of a club. */
	public Store.User withTeam(Store.User u, String name) {
		synchronized (server.store) {
			int[] want = { 0, 2, 4, 4, 1 };
			Map<Integer, Integer> perClub = new HashMap<Integer, Integer>();
			List<Integer> ids = new ArrayList<Integer>();
			List<Store.Player> cheap = new ArrayList<Store.Player>(server.store.players.values());
			cheap.sort((a, b) -> Double.compare(a.val, b.val));
			for (Store.Player p : cheap) {
				int n = perClub.getOrDefault(p.clubid, 0);
				if (want[p.pos] > 0 && n < 3) {
					want[p.pos]--;
					perClub.put(p.clubid, n + 1);
					ids.add(p.id);
				}
			}
			server.store.createTeam(u, name, ids);
		}
		return u;
	}

	/** Starts the app from its launcher for the logged-in user and follows it to the menu. */
	public static MenuActivity startAtMenu() throws Exception {
		return follow(launch().get(), MenuActivity.class, 15000);
	}

	/** Taps a view of the activity. */
	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (v == null) {
			throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + a.getClass().getSimpleName());
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a TextView of the activity. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into an EditText of the activity. */
	public static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** What a URL serves, as a browser would fetch it (spaces escaped). */
	public static byte[] fetchBytes(String url) throws Exception {
		try (InputStream in = new URL(URI.create(url.replace(" ", "%20")).toASCIIString()).openStream()) {
			return in.readAllBytes();
		}
	}

	public static String fetch(String url) throws Exception {
		return new String(fetchBytes(url), StandardCharsets.UTF_8);
	}

	/** Runs steps while one endpoint of the stand-in answers HTTP 404, which the app reads as no reply, then puts it back. */
	@SuppressWarnings("unchecked")
	public void noReplyFrom(String endpoint, Steps steps) throws Exception {
		Field f = GameServer.class.getDeclaredField("endpoints");
		f.setAccessible(true);
		GameServer.Endpoint real = ((Map<String, GameServer.Endpoint>) f.get(server)).get(endpoint);
		server.on(endpoint, r -> null);
		try {
			steps.run();
		} finally {
			server.on(endpoint, real);
		}
	}

	public interface Steps {
		void run() throws Exception;
	}

	/** The latest toast's text, or null. */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
