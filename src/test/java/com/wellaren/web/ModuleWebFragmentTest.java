package com.wellaren.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.AppStart;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ModuleWebFragmentTest {
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private Host activity;
	private WebView web;
	private ShadowWebView shadow;

	/** The main screen, keeping the intent it starts if needed, which Robolectric doesn't record. */
	public static class Host extends MainActivity {
		Intent ifNeeded;

		@Override
		public boolean startActivityIfNeeded(Intent intent, int requestCode) {
			ifNeeded = intent;
			return true;
		}
	}

	private void show(int module) {
		activity = Robolectric.buildActivity(Host.class).setup().get();
		activity.show(module);
		AppStart.settle();
		web = (WebView) activity.findViewById(R.id.web);
		shadow = (ShadowWebView) shadowOf(web);
	}

	private Menu menu() {
		AppStart.settle();
		return shadowOf(activity).getOptionsMenu();
	}

	/** Taps a link on a loaded page; the intent it starts, or null. */
	private Intent tap(String url) {
		shadow.getWebViewClient().onPageFinished(web, "https://example.com/");
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, url));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void linkModuleLoadsItsUrlWithTheLanguageAndShowsTheAd() {
		show(1);
		assertEquals("https://example.com/", shadow.getLastLoadedUrl());
		assertEquals("fr-FR,fr;q=0.8", shadow.getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertTrue(web.getSettings().getUserAgentString().endsWith("WellaRen"));
		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_web_toolbar);
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());
		assertEquals(Integer.valueOf(1), app.analytics.adCounts.get("Web"));
	}

	@Test
	public void htmlModuleLoadsItsDataUnderTheBaseUrlWithoutAdOrRefresh() {
		show(2);
		assertEquals("http://wellaren_base", shadow.getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(app.dataManager.getWeb(3).getData(), shadow.getLastLoadDataWithBaseURL().data);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
		assertTrue(app.analytics.adCounts.isEmpty());
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void menuFollowsHistoryAndLoadState() {
		show(1);
		Menu menu = menu();
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());

		shadow.getWebViewClient().onPageStarted(web, "https://example.com/next", null);
		menu = menu();
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertFalse(menu.findItem(R.id.menu_refresh).isVisible());

		shadow.setCanGoBack(true);
		shadow.getWebViewClient().onPageFinished(web, "https://example.com/next");
		menu = menu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_backward);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getReloadInvocations());
	}

	@Test
	public void tappedUrlsGoToTheirScreens() {
		show(2);
		assertEquals("https://example.com/clip.mp4", tap("wellaren.video:https://example.com/clip.mp4").getStringExtra("URL"));
		assertEquals(MediaPlayerActivity.class.getName(), tap("wellaren.audio:https://example.com/a.mp3").getComponent().getClassName());
		assertEquals("https://example.com/a.mp3", app.mediaManager.url);
		Intent image = tap("https://example.com/photo.png");
		assertEquals(WebActionActivity.class.getName(), image.getComponent().getClassName());
		Intent page = tap("https://example.com/page.html");
		assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://example.com/page.html", page.getStringExtra("URL"));
		assertEquals(Intent.ACTION_DIAL, tap("tel:5550100").getAction());
		assertEquals(Intent.ACTION_SENDTO, tap("mailto:team@example.com").getAction());
		assertEquals("market://search?q=pname:com.example.missing",
				tap("intent://scan/#Intent;scheme=zxing;package=com.example.missing;end").getDataString());
		tap("intent:#Intent;action=android.intent.action.VIEW;SEL;component=com.les.fonctions.excel/com.wellaren.activity.WebActionActivity;end");
		assertNull(activity.ifNeeded.getSelector().getComponent());
		assertTrue(activity.ifNeeded.getSelector().hasCategory(Intent.CATEGORY_BROWSABLE));

		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/one.html");
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/two.html");
		assertEquals("https://example.com/two.html", shadow.getLastLoadedUrl());
	}

	@Test
	public void aDownloadIsQueuedOnlyWithTheStoragePermission() {
		show(2);
		tap("https://example.com/guide.pdf");
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE));
		assertEquals(0, downloads.getRequestCount());

		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tap("https://example.com/files/guide.pdf");
		assertEquals(1, downloads.getRequestCount());
		assertTrue(shadowOf(downloads.getRequest(0)).getDestination().getPath().endsWith("/WellaRen/guide.pdf"));
		assertEquals("Downloading: guide.pdf", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void javascriptInterfaceGivesTheThemeAndShowsToasts() {
		show(2);
		ModuleWebFragment.JsInterface js = (ModuleWebFragment.JsInterface) shadow.getJavascriptInterface("WellaRen");
		assertEquals("LIGHT", js.getDisplayTheme());
		js.showToast("Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorPageIsShownAndRefreshLoadsTheModuleAgain() {
		show(1);
		shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/");
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
		web.loadUrl("about:blank");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals("https://example.com/", shadow.getLastLoadedUrl());
		assertEquals(0, shadow.getReloadInvocations());
	}

	@Test
	public void fileChooserResultReachesThePage() throws Exception {
		show(2);
		final AtomicReference<Uri[]> chosen = new AtomicReference<Uri[]>();
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				chosen.set(value);
			}
		};
		Uri content = Uri.parse("content://com.example.files/notes.txt");
		shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream("notes".getBytes("UTF-8")));
		assertTrue(shadow.getWebChromeClient().onShowFileChooser(web, callback, null));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
		assertEquals("notes", new String(Files.readAllBytes(new File(chosen.get()[0].getPath()).toPath()), "UTF-8"));

		shadow.getWebChromeClient().onShowFileChooser(web, callback, null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(chosen.get());
	}

	@Test
	public void browserScreensShowTheUrl() {
		for (Class<? extends Activity> type : new Class[] { WebBrowserActivity.class, WebActionActivity.class }) {
			Activity screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("URL", "https://example.com/x")).setup().get();
			WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("https://example.com/x", ((ShadowWebView) shadowOf(view)).getLastLoadedUrl());
		}
	}

	@Test
	public void videoPlayerPlaysTheUrl() {
		ExoMediaPlayerActivity player = Robolectric.buildActivity(ExoMediaPlayerActivity.class,
				new Intent(app, ExoMediaPlayerActivity.class).putExtra("URL", "https://example.com/clip.mp4")).setup().get();
		android.widget.VideoView video = (android.widget.VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/clip.mp4", shadowOf(video).getVideoURIString());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void mediaPlayerPlaysTheManagersSourceWithPlayAndPause() {
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("https://example.com/a.mp3"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600000, 0));
		app.mediaManager.setDataSource("https://example.com/a.mp3", "Song");
		MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class).setup().get();
		AppStart.settle();
		assertTrue(AppStart.find(player.getWindow().getDecorView(), "Song") != null);
		AppStart.click(player, "Pause");
		assertTrue(AppStart.find(player.getWindow().getDecorView(), "Play") != null);
		AppStart.click(player, "Play");
		assertTrue(AppStart.find(player.getWindow().getDecorView(), "Pause") != null);
	}
}
