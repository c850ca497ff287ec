package com.ixrotix.android.slonecznie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.service.Service;
import com.ixrotix.android.slonecznie.views.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Drives the app as a user would under Robolectric: starts the offer server's stand-in
 * (stubs/OfferServer.java) on a free local port, points Service's addresses at it, starts the
 * activities that the app starts and waits for its background tasks.
 */
public final class AppDriver {
	/**
	 * Shared by every test in the JVM, so the stub process starts only once.
	 */
	private static String stubUrl;
	private static ServerSocket stalled;
	/**
	 * Read when the class loads, before any test cuts it, so startStub can put the app's own value
	 * back.
	 */
	private static final int TIMEOUT = Service.TIMEOUT;

	private AppDriver() {}

	/** Starts the stub once for this JVM and returns its base address, with the app's own timeout. */
	public static synchronized String startStub() throws Exception {
		// Restored on every call, which undoes stalledAddress's one-second timeout even when the
		// stub is already running.
		Service.TIMEOUT = TIMEOUT;
		if (stubUrl == null) {
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// Runs the stub's single source file with this JVM's own java. Port 0 lets the system
			// pick a free port.
			Process process = new ProcessBuilder(java, "stubs/OfferServer.java", "0").redirectErrorStream(true).start();
			// The stub is stopped only when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Blocks until the stub prints its first line, which must carry its address. Error
			// output is merged, so a startup error shows in the fail message.
			String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
			if (line == null || !line.contains("http://")) {
				fail("stub did not start: " + line);
			}
			// Drops any text printed before the address.
			stubUrl = line.substring(line.indexOf("http://"));
		}
		return stubUrl;
	}

	/** Sets Service's public addresses to a server at that base address. */
	public static void pointServiceAt(String base) {
		Service.SERVER_URL = base;
		Service.INIT_DATA_URL = base + "getInitData.php";
		Service.QUERY_URL = base + "merlinQuery.php";
		Service.QUERY_DETAILS_URL = base + "getObjectDetails_2_1.php";
		Service.SEND_BOOKING_REQUEST_URL = base + "sendEmail.php";
	}

	/** Base address of a local port where nothing listens. */
	public static String deadAddress() throws Exception {
		// The socket is closed before the address is used, so connections there are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
	}

	/**
	 * Base address of a local port that takes connections and never answers; the app's timeout is
	 * cut to a second until the stub's address is asked for again.
	 */
	public static String stalledAddress() throws Exception {
		if (stalled == null) {
			// Kept open but never accepted on. Connections complete in the backlog and nothing
			// comes back, and one socket serves all tests.
			stalled = new ServerSocket(0);
		}
		// Service.TIMEOUT is static, so this applies to every request that follows, whatever its
		// address.
		Service.TIMEOUT = 1000;
		return "http://127.0.0.1:" + stalled.getLocalPort() + "/";
	}

	/** What the stub recorded of the booking requests it got. */
	public static String stubBookings() throws Exception {
		// startStub here also restores the app's timeout.
		try (java.io.InputStream in = new URL(startStub() + "bookings").openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static IModel model() {
		return ((SlonecznieApp) RuntimeEnvironment.getApplication()).getModel();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idle runs the work posted to the main looper, including results that background
			// tasks post back. The check comes after, so it sees them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep lets background threads progress between looper runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Starts the activity that this one started, as Android would; when it has started none yet,
	 * waits for it. An activity already started is created before the main looper runs again, so
	 * that a query's answer cannot overtake it.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		if (shadowOf(from).peekNextStartedActivity() == null) {
			waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		}
		// peek leaves the intent in place, while get takes it, so each started intent is used
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Starts the launcher activity named by the manifest, as Android does. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertNotNull("no launcher activity in the manifest", intent);
		// asSubclass fails at once if the manifest's launcher is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Launches the app against the stub and returns Main once it shows. */
	public static Main launchToMain() throws Exception {
		pointServiceAt(startStub());
		return next(launch(), Main.class);
	}

	/**
	 * The managed dialog the activity shows, once it is up. Android calls onPrepareDialog after the
	 * dialog has created its content; Robolectric's showDialog calls it before, so it is called
	 * again here in Android's order.
	 */
	public static AlertDialog shownDialog(Activity activity, int id) {
		waitFor("dialog " + id, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// onPrepareDialog is protected, so it is reached by reflection on Activity.
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
				ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog));
		return dialog;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static Button button(Activity activity, int id) {
		return (Button) activity.findViewById(id);
	}

	/** The item of the activity's options menu with that title. */
	public static MenuItem menuItem(Activity activity, int title) {
		// A new menu on every call, so the items match the activity's current state.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + activity.getString(title));
	}

	/** Every text the activity's screen shows, one a line. */
	public static String screenText(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.findViewById(android.R.id.content), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		} else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) view).getText()).append('\n');
		}
	}

	/** Taps the list row at that position. */
	public static void tapRow(Activity activity, int position) {
		ListView list = activity.findViewById(android.R.id.list);
		// The row is built from the adapter rather than taken from the list, so the position need
		// not be laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** Position of the first list row whose item shows that text. */
	public static int rowOf(Activity activity, String title) {
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only BaseVO items can match, and the first match wins.
			if (item instanceof com.ixrotix.android.slonecznie.model.vo.BaseVO
					&& title.equals(((com.ixrotix.android.slonecznie.model.vo.BaseVO) item).getTitle())) {
				return i;
			}
		}
		fail("no row " + title);
		// Never reached, since fail throws; the return is needed to compile.
		return -1;
	}
}
