package com.velvilia.book;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvilia.book.manager.PreferencesManager;
import com.velvilia.book.manager.PreferencesManager2;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.UserModel;
import com.velvilia.book.server.StubServer;
import com.velvilia.book.transport.RequestBase;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.UpdateUserRequest;
import com.velvilia.book.transport.UserLoginRequest;
import com.velvilia.book.transport.UserLoginResponse;
import com.velvilia.book.transport.UserRegisterRequest;
import com.velvilia.book.transport.http.AsyncHttpClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stub server on loopback, the app started from the manifest as the phone does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static StubServer server;

	/** Before the application starts, so that MainApplication asks this server for its config. */
	@BeforeClass
	public static void startServer() throws Exception {
		// One server is made and reused by every test class in the JVM.
		if (server == null) {
			server = new StubServer(0);
			server.start();
		}
		// Set before every class, even when the server is reused.
		Configuration.setConfigServerURL(server.getRootUrl());
	}

	/**
	 * Robolectric gives each test a fresh application, but the app's singletons outlive it: requests still in flight
	 * are cancelled so that their answers don't reach the next test, and the next test's app opens fresh settings
	 * stores and a blank user as a newly installed app would.
	 */
	@After
	public void endApp() throws Exception {
		// The keys are copied to an array first, so the map is not iterated while requests are
		// cancelled.
		for (Context context : requests().keySet().toArray(new Context[0]))
			AsyncHttpClient.getInstance().cancelRequests(context, true);
		UserManager.USER = new UserModel();
		for (Class<?> c : new Class<?>[] { PreferencesManager.class, PreferencesManager2.class }) {
			// The field name must match the managers' own static field.
			Field f = c.getDeclaredField("preferencesManager");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Context, List<Future<?>>> requests() throws ReflectiveOperationException {
		// Reads the client's private requestMap. Renaming that field breaks every test.
		Field requests = AsyncHttpClient.class.getDeclaredField("requestMap");
		requests.setAccessible(true);
		return (Map<Context, List<Future<?>>>) requests.get(AsyncHttpClient.getInstance());
	}

	/** No request of the app is still on its way, and every answer has been handled. */
	public static boolean quiet() {
		try {
			for (List<Future<?>> list : requests().values())
				for (Future<?> request : list)
					if (!request.isDone())
						return false;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The main looper must also be idle, so that answers already delivered have been handled.
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Lets time pass on the main looper until the condition holds (the HTTP answers arrive on it). */
	public static void waitFor(BooleanSupplier condition) {
		// Waits at most 15 seconds of wall time, advancing the looper clock 20 ms per round. A
		// last check after the deadline gives the assertion.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Sends a request of the app's own and returns its parsed answer. */
	public static ResponseBase send(RequestBase request) {
		final ResponseBase[] got = new ResponseBase[1];
		// The listener runs on the main looper, which waitFor advances.
		request.setListener(response -> got[0] = response);
		request.request(RuntimeEnvironment.getApplication());
		waitFor(() -> got[0] != null);
		return got[0];
	}

	private static int users;

	/**
	 * Registers a new account on the stub server and logs in with "remember password", as the login screen does;
	 * sets the nickname when one is given (a user without one is sent to the profile screen on posting).
	 */
	public static String signIn(String nickname) {
		Context app = RuntimeEnvironment.getApplication();
		awaitConfig();
		// The nano clock and a counter keep names apart across runs against one server, for
		// example reader41234_3.
		String name = "reader" + System.nanoTime() % 100000 + "_" + ++users;
		UserRegisterRequest register = new UserRegisterRequest();
		register.username = name;
		register.password = "secret1";
		register.email = "user@mail.example";
		assertTrue(send(register).isSuccess());
		UserLoginRequest login = new UserLoginRequest();
		login.username = name;
		login.password = "secret1";
		UserLoginResponse reps = (UserLoginResponse) send(login);
		// Saved as the login screen saves them with remember password.
		AppData.saveUserKey(app, reps.userkey);
		AppData.savePwd(app, "secret1");
		AppData.saveUserName(app, name);
		if (nickname != null) {
			UpdateUserRequest update = new UpdateUserRequest();
			update.userkey = reps.userkey;
			update.nickname = nickname;
			// Sex is always sent as 1.
			update.sex = 1;
			assertTrue(send(update).isSuccess());
		}
		return name;
	}

	/** MainApplication has asked the stub server for the other servers' addresses, and has what it asked next. */
	public static void awaitConfig() {
		// Config is done when the ad server URL points at the stub and nothing is pending.
		waitFor(() -> server.getRootUrl().equals(Configuration.getAdServerURL()) && quiet());
	}

	/** The launcher activity of the manifest, started as the phone starts it. */
	public static Activity launch() throws Exception {
		awaitConfig();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Runs posted tasks, so the activity has handled its first messages.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the activity that the given one started last, as the phone would. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails unless the last started activity is of the expected class.
		assertTrue("started " + intent, intent != null && cls.getName().equals(intent.getComponent().getClassName()));
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The texts a person sees in the tree. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Skips views that are not shown, including those under a hidden parent, and empty texts.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
