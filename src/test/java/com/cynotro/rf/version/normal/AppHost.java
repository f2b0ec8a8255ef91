package com.cynotro.rf.version.normal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part of running the app under Robolectric, as Android would: it starts the screens
 * the app asks for, lets time pass on the main thread while background work finishes, and when
 * the app ends its process on purpose (System.exit after starting the next screen) it carries on
 * with that screen instead of ending the test JVM.
 */
public final class AppHost {
	/** Thrown in place of ending the process. */
	public static final class ProcessEnded extends SecurityException {
		/**
		 * This extends SecurityException because that is what checkExit may throw; System.exit
		 * passes it on to the caller.
		 */
		ProcessEnded(int status) {
			super("System.exit(" + status + ")");
		}
	}

	/**
	 * This is the trap set by this sandbox's copy of AppHost, or null before the first
	 * setUpDevice.
	 */
	private static SecurityManager trap;

	private AppHost() {
	}

	/**
	 * Sets the device up as the app expects it (a mounted memory card) and catches the app's
	 * process ends.
	 */
	public static synchronized void setUpDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each Robolectric sandbox loads its own AppHost, so the trap is set again when another
		// sandbox's trap is in place: its ProcessEnded is another class.
		if (System.getSecurityManager() == trap && trap != null) {
			return;
		}
		// Every permission check but exit is let through, so installing the trap changes nothing
		// else.
		trap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				// Only the app's own calls are caught; the test runner still ends its JVM.
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					// AppHost's own name also covers its inner classes, such as this trap. Test
					// classes in the app's package count as the app.
					if (frame.getClassName().startsWith("com.cynotro.rf.") && !frame.getClassName().startsWith(AppHost.class.getName())) {
						throw new ProcessEnded(status);
					}
				}
			}
		};
		// From here on, an exit call from the app's code throws ProcessEnded in the calling
		// thread.
		System.setSecurityManager(trap);
	}

	/**
	 * Runs the main thread for millis, in step with real time, since the app's timers and
	 * background threads run in real time. Returns true when the app ended its process on purpose
	 * meanwhile.
	 */
	public static boolean run(long millis) {
		boolean ended = false;
		// Each 50 ms step advances the looper clock and also sleeps, so background threads keep
		// pace. run(1500) is 30 steps; run(120) rounds up to 3 steps, or 150 ms.
		for (long t = 0; t < millis; t += 50) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			} catch (ProcessEnded e) {
				ended = true;
			}
			sleep(50);
		}
		return ended;
	}

	/**
	 * Clicks the view; returns true when the app ended its process on purpose meanwhile.
	 */
	public static boolean click(View view) {
		try {
			view.performClick();
			return false;
		} catch (ProcessEnded e) {
			return true;
		}
	}

	/**
	 * Runs the main thread until the condition holds, or fails after timeoutMillis of real time.
	 */
	public static void runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked before each step, so it may be met without any idling.
		while (!condition.call()) {
			// The timeout is checked only between steps, so a slow step can overrun it.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			} catch (ProcessEnded e) {
				// The next screen was started before the process would have ended.
			}
			sleep(20);
		}
	}

	/**
	 * The next screen the app started, or null.
	 */
	public static Intent nextStarted() {
		// Robolectric removes the intent it returns, so a second call gives the screen started
		// after it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Starts the screen the intent names, as Android would, and brings it to the front.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		// The intent must name its component explicitly.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the screen through create, start, resume and visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Waits for the app to start its next screen and starts it.
	 */
	public static <T extends Activity> T startNext(long timeoutMillis) throws Exception {
		final Intent[] next = new Intent[1];
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = nextStarted();
				return next[0] != null;
			}
		}, timeoutMillis);
		return start(next[0]);
	}

	/**
	 * Draws the activity's window into target/screens/name.png.
	 */
	public static File savePng(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// createBitmap rejects a zero size, so an unmeasured window still gives a 1 by 1 picture.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// This path is relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/**
	 * Opens the main menu as the splash does and waits until it is ready.
	 */
	public static MainMenuActivity openMainMenu() throws Exception {
		setUpDevice();
		// These are the same flags the splash uses when it opens the menu.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both flags must be set, with a limit of 10 s.
				return menu.activityCreated && menu.progressDialogDissmised;
			}
		}, 10000);
		return menu;
	}

	/**
	 * Opens the editor with the intent, as the app starts it, and waits until it is ready and its
	 * sticker strip is filled.
	 */
	public static EditActivity openEditor(Intent intent) throws Exception {
		setUpDevice();
		final EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The editor is ready only once the sticker strip has at least one cell. The limit
				// is 15 s.
				return editor.activityCreated && editor.editActivity_ext_itemBoard.ibObjects.getScrollView().getChildCount() > 0;
			}
		}, 15000);
		return editor;
	}

	/**
	 * Opens the editor on a new project, as Begin does.
	 */
	public static EditActivity openEditor() throws Exception {
		return openEditor(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is set again so the caller can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
