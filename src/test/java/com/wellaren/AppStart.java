/*
 * Drives the app from system properties. It keeps a stack of open screens: run acts on the top
 * one, settle lets worker threads and the main looper catch up, and follow reports toasts,
 * downloads and dialogs. follow then either pops a finishing screen and passes its result down, or
 * pushes a newly started one. After the last step, print dumps the top screen.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app under Robolectric as a user would: MainActivity on the module named by -Dmodule,
 * then the steps of -Dsteps ("click:TEXT", "type:HINT=VALUE", "search:QUERY", "tap:URL", "error:DESCRIPTION" (the page fails to load), separated
 * by ";"), following the screens they open. Prints what each screen shows and writes it to
 * target/screen.png. -DuserName and -Dpassword store a forum member's credentials first;
 * -DgrantStorage=true grants the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Screens opened so far, newest on top. MainActivity is always at the bottom, since follow
	 * pops only while more than one screen remains.
	 */
	private final Deque<Activity> screens = new ArrayDeque<Activity>();

	@Test
	public void start() throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		// Without -Dmodule the first module's name is used.
		String moduleName = System.getProperty("module", app.dataManager.modules.get(0).Name);
		int index = -1;
		for (int i = 0; i < app.dataManager.modules.size(); i++) {
			Module module = app.dataManager.modules.get(i);
			if (module.Name.equals(moduleName)) {
				// There is no break, because the loop must go on to store credentials for every
				// forum module; a repeated name leaves the last match.
				index = i;
			}
			// Credentials go to every module of type Forum, not only the chosen one. Without
			// -Dpassword, setPassword is passed null.
			if (module.Type.equals("Forum") && System.getProperty("userName") != null) {
				app.credentialStore.setUserName(app.forumManager.getAccount(module.Id), System.getProperty("userName"));
				app.credentialStore.setPassword(app.forumManager.getAccount(module.Id), System.getProperty("password"));
			}
		}
		// index stays -1 only when no module name matched.
		if (index < 0) {
			throw new IllegalArgumentException("No module named " + moduleName);
		}
		// Boolean.getBoolean is true only when the property's text is "true", ignoring case.
		if (Boolean.getBoolean("grantStorage")) {
			shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// show is given the module's position in the list.
		main.show(index);
		screens.push(main);
		// Lets the module's first load finish before any step runs.
		settle();
		// A missing -Dsteps splits into one blank entry. For example, "click:Sign in;;type:User
		// name=alice" gives three entries, and the blank middle one is skipped by the trim check.
		for (String step : System.getProperty("steps", "").split(";")) {
			if (!step.trim().isEmpty()) {
				System.out.println("> " + step.trim());
				run(step.trim());
			}
		}
		// Only the screen on top after the last step is printed and pictured.
		print(screens.peek());
	}

	/**
	 * Performs one step on the top screen, then settles and follows whatever the step opened, so
	 * the next step acts on that screen.
	 */
	private void run(String step) {
		Activity screen = screens.peek();
		// The argument is everything after the first colon: "type:User name=a:b" keeps "User
		// name=a:b". A step with no colon gives indexOf -1, so the argument is the whole step;
		// such a step matches no prefix and only settles and follows.
		String argument = step.substring(step.indexOf(':') + 1);
		if (step.startsWith("click:")) {
			click(screen, argument);
		} else if (step.startsWith("type:")) {
			// Limit 2 keeps later '=' signs in the value: "type:Email=a=b" sets the field shown as
			// Email to "a=b". The '=' is required, since without it field[1] does not exist.
			String[] field = argument.split("=", 2);
			((EditText) find(screen.getWindow().getDecorView(), field[0])).setText(field[1]);
		} else if (step.startsWith("search:")) {
			// setQuery with true submits the query, firing the search view's submit listener as
			// pressing search would.
			Menu menu = shadowOf(screen).getOptionsMenu();
			((SearchView) menu.findItem(com.les.fonctions.excel.R.id.menu_search).getActionView()).setQuery(argument, true);
		} else if (step.startsWith("tap:") || step.startsWith("error:")) {
			// Both kinds reach the page through the web view client that Robolectric recorded, so
			// no page is actually fetched.
			WebView web = (WebView) screen.findViewById(com.les.fonctions.excel.R.id.web);
			WebViewClient client = ((ShadowWebView) shadowOf(web)).getWebViewClient();
			if (step.startsWith("error:")) {
				// The argument becomes the error description, reported as a host lookup failure
				// for the page's current URL.
				client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, argument, web.getUrl());
			} else {
				// true means the app took over the URL and the web view would not load it.
				System.out.println("handled by the app: " + client.shouldOverrideUrlLoading(web, argument));
			}
		}
		// Every step, whatever its kind, ends with settle and then follow.
		settle();
		follow();
	}

	/** Clicks the view, menu item or dialog button that shows the text. */
	public static void click(Activity screen, String text) {
		// A showing dialog is searched first, so its button wins over a view with the same text
		// behind it; if the dialog has no match, the screen is searched.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
			if (button != null) {
				button.performClick();
				return;
			}
		}
		View view = find(screen.getWindow().getDecorView(), text);
		// A matching label may have no listener itself; climbing reaches the nearest ancestor that
		// has one, and stops at the root of the view tree.
		while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		// If no ancestor up to the root has a listener, the text falls through to the options
		// menu.
		if (view != null && view.hasOnClickListeners()) {
			view.performClick();
			return;
		}
		// Menu titles must match exactly; a match is delivered as if picked from the options
		// panel.
		Menu menu = shadowOf(screen).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			if (text.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				return;
			}
		}
		// Nothing in the dialog, screen or menu showed the text, so the step fails here.
		throw new IllegalArgumentException("Nothing shows " + text);
	}

	/** The visible view whose text or hint is the given text. */
	public static View find(View view, String text) {
		// An invisible or gone view hides its whole subtree, so nothing under it can match.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Text and hint are both compared exactly. A null hint becomes "null" through
		// String.valueOf, so only the text "null" would match it.
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(((TextView) view).getHint())))) {
			return view;
		}
		// The search is depth first in child order, so the first match in layout order wins over
		// later views with the same text.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Lets background work finish and its results reach the main thread. */
	public static void settle() {
		// 40 rounds give two seconds of looper time (40 × 50 ms) for posted and delayed
		// main-thread work, and at least one second of real time (40 × 25 ms) for worker threads.
		for (int i = 0; i < 40; i++) {
			// idleFor advances the paused main looper's clock and runs what falls due, including
			// the results that BackgroundTask posts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The real sleep gives threads outside the looper, such as the task executor, time
				// to finish before the next idle.
				Thread.sleep(25);
			} catch (InterruptedException ex) {
				// The interrupt flag is restored; later sleeps then throw at once, so the
				// remaining rounds only idle the looper.
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Opens the app's screen that the last step started, or goes back with a finished one's result. */
	private void follow() {
		Activity screen = screens.peek();
		// The latest toast is printed once and then reset, so it is not reported again after the
		// next step.
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("toast: " + toast);
			ShadowToast.reset();
		}
		// Robolectric records download requests instead of sending them. Every request recorded so
		// far is printed, so earlier ones appear again after each step.
		DownloadManager downloads = (DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDownloads = shadowOf(downloads);
		for (int i = 0; i < shadowDownloads.getRequestCount(); i++) {
			System.out.println("download queued: " + shadowOf(shadowDownloads.getRequest(i)).getUri()
					+ " to " + shadowOf(shadowDownloads.getRequest(i)).getDestination());
		}
		// A dialog still showing is printed but not dismissed, and click looks in it first on the
		// next step.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("dialog:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "  ");
		}
		// A finishing screen is popped only if another lies under it, so a finishing MainActivity
		// stays on the stack.
		if (screen.isFinishing() && screens.size() > 1) {
			screens.pop();
			// The result code and intent the screen set are handed to the screen below.
			// receiveResult looks up the request code by a request intent, and here that intent is
			// rebuilt from the finished screen's class alone.
			Intent result = shadowOf(screen).getResultIntent();
			shadowOf(screens.peek()).receiveResult(new Intent(screen, screen.getClass()), shadowOf(screen).getResultCode(),
					result);
			System.out.println("back to " + screens.peek().getClass().getSimpleName());
			// Lets the lower screen's reaction to the result run before the next step.
			settle();
			return;
		}
		// Starts made through the application context are checked first, then the screen's own.
		// Each call consumes the intent it returns, so only one start is followed per step.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (started == null) {
			started = shadowOf(screen).getNextStartedActivity();
		}
		if (started != null) {
			System.out.println("started: " + started.toUri(0));
			// An intent without a component is only printed, since there is no class to build.
			if (started.getComponent() != null) {
				try {
					// The class is built with the same intent, so it sees the extras the app put
					// on it.
					Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
					screens.push(Robolectric.buildActivity(type, started).setup().get());
					settle();
				} catch (ClassNotFoundException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
	}

	private static void print(Activity screen) throws Exception {
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		printTexts(screen.getWindow().getDecorView(), "");
		Menu menu = shadowOf(screen).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			// Hidden menu items are left out.
			if (menu.getItem(i).isVisible()) {
				System.out.println("menu item: " + menu.getItem(i).getTitle());
			}
		}
		// Every screen is checked for R.id.web; screens without it give null and skip this part.
		WebView web = (WebView) screen.findViewById(com.les.fonctions.excel.R.id.web);
		if (web != null) {
			ShadowWebView shadow = (ShadowWebView) shadowOf(web);
			// Both kinds of load are shown if the shadow recorded them: a URL load with its extra
			// headers, and a data load.
			if (shadow.getLastLoadedUrl() != null) {
				System.out.println("web page loaded: " + shadow.getLastLoadedUrl() + " " + shadow.getLastAdditionalHttpHeaders());
			}
			if (shadow.getLastLoadDataWithBaseURL() != null) {
				System.out.println("web page data loaded: " + shadow.getLastLoadDataWithBaseURL().data);
			}
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist.
		// Each run overwrites the same picture.
		File file = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + file.getAbsolutePath());
	}

	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and hints are never printed, so an empty field shows nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			// The same indent is passed down, so all lines line up whatever the nesting; only
			// follow's dialog block gets the two-space indent.
			printTexts(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
