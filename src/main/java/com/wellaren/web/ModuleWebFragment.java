/*
 * Shows one module's web content inside a WebView fragment. onCreate looks up the module's Web
 * record from the ModuleId argument. onViewCreated configures the WebView, attaches a page client,
 * a chrome client, a download listener and a JavaScript bridge, then loads the content in one of
 * two ways: a "Link" record is loaded as a URL with an Accept-Language header, and any other
 * record is rendered as inline HTML under a fixed base URL. WebPageClient intercepts navigation
 * and sends most links to other activities, downloads or external intents; the pageLoaded,
 * redirecting and loadFailed flags it updates decide which toolbar items onPrepareOptionsMenu
 * shows and what refresh does. ChromeClient stores file-chooser callbacks in fragment fields, and
 * onActivityResult completes and clears them for request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.DisplayTheme;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdHelper;
import com.wellaren.helper.LanguageHelper;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeTypeUtils;
import com.les.fonctions.excel.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public final class ModuleWebFragment extends Fragment {
    private ApplicationContext appContext;
    private WebView webView;
    /**
     * Read from the fragment arguments in onCreate and used as the key for both the Web record and
     * the Module record.
     */
    private Long moduleId;
    private Module module;
    /**
     * Its type decides how content is loaded. "Link" means getData() is a URL; anything else means
     * getData() is HTML rendered under baseUrl. The same check appears in onViewCreated, refresh,
     * loadContent and onPrepareOptionsMenu.
     */
    private Web web;
    /**
     * Last URL acted on by shouldOverrideUrlLoading. The same URL reported again straight after is
     * consumed without acting. onResume clears it so a link that launched another activity can be
     * followed again after returning.
     */
    private String lastUrl;
    private ProgressBar progressBar;
    /**
     * Set by onReceivedError after the error page has replaced the content. It tells refresh to
     * load the original record rather than reload(), which would act on the error page.
     */
    private boolean loadFailed;
    private String baseUrl = "http://wellaren_base";
    /**
     * Single-URI callback handed over by the older openFileChooser overloads; onActivityResult
     * completes it and then nulls it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Array callback handed over by onShowFileChooser, completed and nulled by onActivityResult in
     * the same pass as the single-URI one.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Starts true so the menu shows refresh rather than cancel before the first page callback.
     * onPageStarted and shouldOverrideUrlLoading clear it; onPageFinished sets it again unless a
     * redirect is in progress.
     */
    boolean pageLoaded = true;
    /**
     * Set when a new URL is intercepted while the previous page is still loading. The next
     * onPageFinished clears it without marking the page loaded, so the finish that follows is the
     * one that counts.
     */
    boolean redirecting = false;
    /**
     * Created lazily the first time an ad is shown and reused if onViewCreated runs again for this
     * fragment instance.
     */
    private AdHelper adHelper;
    private ViewGroup adContainer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext. Its dataManager,
        // fileManager, preferences and themeManager are used throughout this class.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // Requires arguments to be set. Bundle.getLong returns 0 when the key is absent, and 0 is
        // then used as the module id.
        moduleId = getArguments().getLong("ModuleId");
        web = appContext.dataManager.getWeb(moduleId);
        module = appContext.dataManager.getModule(moduleId);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        //Set Has Options Menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view, and
        // onViewCreated then looks up the progress bar, WebView and ad container inside it.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every setup step is inside this try. An exception is logged rather than thrown, so a
        // failure part-way leaves the WebView only partly configured or content unloaded.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            // 100 matches the 0–100 range WebChromeClient reports to onProgressChanged, so
            // progress values can be passed through unchanged.
            progressBar.setMax(100);
            webView = (WebView) view.findViewById(R.id.web);

            // Enable dom storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                webView.getSettings().setDomStorageEnabled(true);
            }

            // Form entries and passwords typed into pages are not stored by the WebView.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);

            // Enable Javascript.
            webView.getSettings().setJavaScriptEnabled(true);
            // Scripts may run, but they cannot open windows on their own. Together with
            // setSupportMultipleWindows(false), every navigation stays in this single WebView and
            // passes through WebPageClient.
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            // Set custom user agent
            webView.getSettings().setUserAgentString(appContext.userAgent);

            //Disable Zoom Controls
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);

            // Plugins are switched off for every page.
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);

            //Disable supporting multiple windows
            webView.getSettings().setSupportMultipleWindows(false);
            //Disable loading web page in an overview mode
            webView.getSettings().setLoadWithOverviewMode(false);
            //Disable use of geo location
            webView.getSettings().setGeolocationEnabled(false);
            //Disable zooming
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            //Disable wide viewport
            webView.getSettings().setUseWideViewPort(false);
            //Set style of scrollbars
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Requires the host activity to be an AppCompatActivity. onResume further requires it
            // to be a MainActivity.
            final AppCompatActivity activity = (AppCompatActivity) getActivity();

            //Set chrome client
            webView.setWebChromeClient(new ChromeClient(activity));

            webView.setWebViewClient(new WebPageClient());
            // Focusable in touch mode so inputs in the page can receive focus and the keyboard;
            // the touch listener below requests focus when the view lacks it.
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the WebView still scrolls
                    // and handles clicks after focus is requested.
                    return false;
                }
            });

            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {

                    // DownloadManager is not available before API 9, so on those versions the
                    // download URL is handed to whatever app handles ACTION_VIEW.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return;
                    }

                    // Writing to the download folder needs the storage permission. When it is
                    // missing, a request with code 123 is made and this listener does not start
                    // the download afterwards; the page has to trigger it again.
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                        appContext.fileManager.createDownloadFolder();
                        DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(url));
                        // The file name comes from the URL and the server's MIME type. The same
                        // name becomes the destination, the notification title and the toast text.
                        final String fileName = appContext.fileManager.getDownloadFileName(null, url, mimetype);
                        request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        else
                            request.setShowRunningNotification(true);
                        // The Wi-Fi-only preference restricts the download to Wi-Fi; otherwise
                        // Wi-Fi or mobile data may be used. Roaming is never allowed.
                        if (appContext.preferences.isDownloadWifiOnly()) {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                    | DownloadManager.Request.NETWORK_MOBILE);
                        }

                        request.setAllowedOverRoaming(false);
                        request.setTitle(fileName);
                        request.setDescription(url);
                        request.setMimeType(mimetype);
                        dm.enqueue(request);
                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), 123, perms);
                    }
                }
            });

            /* JavaScript interface */
            webView.addJavascriptInterface(new JsInterface(getActivity()), "WellaRen");

            // Enable cookies.
            try {
                // createInstance must be called before CookieSyncManager.getInstance(), which
                // otherwise throws IllegalStateException on the sync below.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop the WebView rejects third-party cookies by default, so they
                    // are switched on explicitly for this view.
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }

                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Restore state after rotate or load content.
            if (savedInstanceState != null) {
                // After recreation, the back/forward list saved by onSaveInstanceState is restored
                // instead of reloading the record, so the user stays on the page they navigated
                // to.
                webView.restoreState(savedInstanceState);
            } else {
                // A "Link" record is fetched with an Accept-Language header from LanguageHelper.
                // Other records are rendered as UTF-8 HTML under baseUrl with an empty history
                // URL.
                if (web.getType().equals("Link")) {
                    final Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), headers);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                // Reset at the start of a fresh load; an error during this load sets it back to
                // true through onReceivedError.
                loadFailed = false;
            }

            // Add Ad
            if (appContext.moduleMetadataManager.getMetadata(module.getGuid()).IsShowAd) {
                // getView() is the view created in onCreateView, since onCreateView has already
                // returned. The ad container belongs to the same web_toolbar layout.
                adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);

                // Load Ad
                if (adHelper == null) {
                    adHelper = new AdHelper(getActivity());
                }
                // Loads an ad into the container only when the module's metadata enables ads, and
                // counts one ad impression under "Web".
                adHelper.loadAd(adContainer);

                // Count Admob Analytics
                appContext.analytics.countAd("Web");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // webView is null if onPause runs before onViewCreated found it, so pausing is skipped in
        // that case.
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                try {
                    // Before Honeycomb, WebView.onPause was not public, so it is called by
                    // reflection. A failure is only printed and the fragment still pauses.
                    Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onResume() {
        // Cleared on every resume so the duplicate-URL check in shouldOverrideUrlLoading does not
        // block a link followed before leaving.
        lastUrl = null;
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Requires the host to be MainActivity; the action bar gets an up arrow and an enabled
        // home button.
        final ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // super.onResume runs last, after the WebView has resumed and the action bar is set up.
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Exposed to page scripts as the WellaRen object; only the two annotated methods are meant to
     * be called from JavaScript.
     */
    public final class JsInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        JsInterface(Context c) {
            // The activity passed in is used as the context for toasts raised by the page.
            context = c;
        }

        /**
         * Show a toast from the web page
         */
        @JavascriptInterface
        public void showToast(String toast) {
            // Shows whatever text the page passes, as a short toast.
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Returns the primary background color of the display theme
         */
        @JavascriptInterface
        public String getDisplayTheme() {
            // Lets a page read the current theme's primary background colour string, for example
            // to match its own background to the app.
            return appContext.themeManager.displayTheme.PrimaryBgColor;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // After a failed load, the error page is showing, so the original record is requested
            // again and loadFailed is reset. Otherwise a Link reloads the current page, which may
            // be one the user navigated to, and inline HTML is rendered again from the record.
            case R.id.menu_refresh:
                if (loadFailed) {
                    if (web.getType().equals("Link")) {
                        final Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), headers);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    loadFailed = false;
                } else {
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }
                // Invalidating the menu makes onPrepareOptionsMenu run again, so back, forward,
                // refresh and cancel reflect the new state.
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_cancel:
                // Stops the current load. Cancel is only visible while pageLoaded is false or
                // redirecting is true.
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Back and forward are shown only when the WebView history allows them. The null check
        // covers a menu prepared before the view was set up.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Cancel and refresh replace each other: cancel while a page is loading or a redirect is
        // in progress, refresh otherwise.
        if (pageLoaded && !redirecting) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        //Set icons based on theme
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        MenuItem backwardItem = menu.findItem(R.id.menu_backward);
        // Dark theme mode gets white icons; any other mode gets the black or light variants.
        if (appContext.themeManager.getThemeMode() == DisplayTheme.Mode.Dark) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        //Refresh button is only visible for links, and not while cancel replaces it
        if (web.getType().equals("Link")) {
            refreshItem.setVisible(pageLoaded && !redirecting);
        } else {
            refreshItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle written here is what onViewCreated passes to restoreState when the fragment
        // is recreated.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Decides, for each navigation, whether this WebView loads the URL or the URL is sent
     * elsewhere. Returning true means the WebView does not load it. It also keeps the pageLoaded
     * and redirecting flags that drive the menu.
     */
    final class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view,
                                                String url) {
            // A navigation arriving before the previous page finished is treated as a redirect.
            // onPageFinished and the reload-with-header branch below both rely on this flag.
            if (!pageLoaded) {
                redirecting = true;
            }

            // Every intercepted URL marks the page as not loaded until onPageFinished, even the
            // ones consumed below.
            pageLoaded = false;
            // URLs ending in simple-loading.html are consumed and never loaded.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }
            // Feed URLs ending in /latest.rss go to an external app through ACTION_VIEW.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }
            if (url.contains("//redirect.disqus.com")
                    || url.startsWith("https://www.facebook.com/sharer.php")
                    || url.startsWith("https://twitter.com/intent/tweet?url=")
                    || url.equals("http://disqus.com/")
                    || url.equals("http://disqus.com/account/")
                    || url.startsWith("http://docs.disqus.com/kb")) {
                // Protocol-relative links get an explicit scheme
                String link = url.startsWith("//") ? "http:" + url : url;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
                return true;
            }
            if (url == null)
                return false;
            if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            }
            lastUrl = url;

            try {
                // Store links are handed to the store app through ACTION_VIEW.
                if (url != null && url.startsWith("market://")) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                try {
                    // Youtube
                    if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
                        String videoId = url.substring("wellaren.youtube:".length());

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                        intent.putExtra("VIDEO_ID", videoId);
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Video
                try {
                    if (url.startsWith("wellaren.video:")) {
                        final String videoUrl = url.replace("wellaren.video:", "");

                        try {
                            // Exo Player
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", videoUrl);
                            appContext.startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        // Returns true even if the player fails to start, so the WebView never
                        // loads the wellaren.video: URL itself.
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                // Audio
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        // Audio gets the stripped URL as both media manager arguments, is flagged
                        // as not video, and opens MediaPlayerActivity. It returns true even if any
                        // of that throws.
                        final String audioUrl = url.replace("wellaren.audio:", "");

                        try {
                            // Simple Player
                            appContext.mediaManager.setDataSource(audioUrl, audioUrl);
                            appContext.mediaManager.setVideo(false);
                            Intent intent = new Intent(getActivity(),
                                    MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
                        final String number = url.substring("wtai://wp/mc;".length());
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                        appContext.startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL only opens the dialer with the number filled in; it does not
                        // place a call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: URLs return false so the WebView loads them itself.
                if (url.startsWith("about:")) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with a mailto: URI targets mail apps only.
                    final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // During a redirect, the target is loaded in this WebView with the Accept-Language
                // header so the new hop keeps it. If that throws, handling falls through to the
                // scheme checks below.
                if (redirecting) {
                    try {
                        //Reload url with supported language
                        final Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                        view.loadUrl(url, headers);
                        return true;
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }

                if (url.startsWith("http://") || url.startsWith("https://")) {
                    final String mime = MimeTypeUtils.getMimeType(url);
                    if (mime != null && (mime.contains("video") || mime.contains("audio") || mime.contains("image"))) {
                        //Simple Player
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else {
                        // Excluding "xhtml" sends application/xhtml+xml pages to the browser
                        // activity rather than downloading them. A null MIME type also goes to the
                        // browser activity.
                        if (mime != null && mime.contains("application") && !mime.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                                appContext.fileManager.createDownloadFolder();
                                DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                final String fileName = appContext.fileManager.getDownloadFileName(null, url, mime);
                                request.setDestinationUri(appContext.fileManager.getDownloadUri(fileName));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                else
                                    request.setShowRunningNotification(true);
                                if (appContext.preferences.isDownloadWifiOnly()) {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                                } else {
                                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                                            | DownloadManager.Request.NETWORK_MOBILE);
                                }
                                request.setAllowedOverRoaming(false);

                                request.setTitle(fileName);
                                request.setDescription(url);
                                request.setMimeType(mime);
                                dm.enqueue(request);
                                Toast.makeText(appContext, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG).show();
                            } else {
                                EasyPermissions.requestPermissions(getActivity(), 123, perms);
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                            intent.putExtra("URL", url);
                            getActivity().startActivity(intent);
                            return true;
                        }
                    }
                    // Reached by the media, download and permission-request paths, so every
                    // http(s) URL is consumed.
                    return true;
                } else {
                    Intent intent;

                    try {
                        // Any other scheme is parsed as an intent: URI. A syntax error returns
                        // false, so the WebView tries to load the URL itself.
                        intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " +
                                ex.getMessage());
                        return false;
                    }

                    try {
                        final PackageManager packageManager = appContext.getPackageManager();
                        final ResolveInfo info = packageManager.resolveActivity(intent, 0);
                        if (info == null) {
                            final String packageName = intent.getPackage();
                            if (packageName != null) {
                                final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://search?q=pname:" + packageName));
                                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                appContext.startActivity(marketIntent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }

                    if (intent != null) {
                        // Sanitize the Intent, ensuring web pages can not bypass browser
                        // security (only access to BROWSABLE activities), through its selector too.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        final Intent selector = intent.getSelector();
                        if (selector != null) {
                            selector.addCategory(Intent.CATEGORY_BROWSABLE);
                            selector.setComponent(null);
                        }
                    }

                    try {
                        // startActivityIfNeeded returns false when this activity is already the
                        // best handler. In that case, and when no activity is found, control falls
                        // through to the plain ACTION_VIEW attempt below.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Last resort for anything not handled above: an external ACTION_VIEW. If that also
            // fails, false lets the WebView load the URL.
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Shows the error description as a toast, sets loadFailed so refresh reloads the
            // record, and replaces the content with a built-in error page using the localized
            // page-not-found strings under baseUrl.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            loadFailed = true;
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>"
                    , "text/html", "UTF-8", "");
        }

        /**
         * Reloads the module's original content the same way onViewCreated does. It is used when a
         * comment page starts and after logout or login completion. Failures are only logged.
         */
        private void loadContent(final WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    //Reload url with supported language
                    final Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", LanguageHelper.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), headers);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);

            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                                  final Bitmap favicon) {
            // Each page start clears pageLoaded and, when still attached, invalidates the menu so
            // cancel replaces refresh.
            pageLoaded = false;

            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // Inline HTML starts under exactly baseUrl; nothing else is done for it.
            if (url.equals("http://wellaren_base")) {
                return;
            }

            if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            }

            // super.onPageStarted is reached only for the two login-complete URLs; every other
            // page returns here.
            if (!url.startsWith("http://disqus.com/_ax/google/complete/") && !url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                return;
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {

            // When not redirecting, the page counts as loaded and the menu is refreshed. Otherwise
            // the flag is cleared and pageLoaded stays false. For example, A starts, then B is
            // intercepted before A finishes: A's finish only clears redirecting, and B's finish
            // sets pageLoaded.
            if (!redirecting) {
                pageLoaded = true;
            }
            if (pageLoaded && !redirecting) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                redirecting = false;
            }

            // A logout page clears every cookie, reloads the original content and clears history,
            // so back cannot return to the logged-in pages.
            if (url.startsWith("http://disqus.com/logout")) {
                final CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                cookieManager.removeAllCookie();

                loadContent(view);
                webView.clearHistory();

                return;
            }

            //Clear history after successful logging
            if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {

                // After login success, the original content is reloaded and the login pages are
                // removed from history.
                loadContent(view);
                webView.clearHistory();

                return;
            }
        }
    }


    /**
     * Handles file choosers, video loading UI, the progress bar and page titles. Its file
     * callbacks are stored in fragment fields so the fragment's onActivityResult can complete
     * them.
     */
    final class ChromeClient extends WebChromeClient {
        /**
         * Created on the first request and then reused for every later video load.
         */
        private ProgressBar videoProgress;
        private final FrameLayout.LayoutParams videoLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        private AppCompatActivity activity;
        /**
         * Application object taken from the activity passed to the constructor; this field hides
         * the fragment's own appContext inside this class.
         */
        private ApplicationContext appContext;

        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * Older WebViews look up these openFileChooser overloads by signature; onShowFileChooser
         * serves Lollipop and later. Every variant opens a chooser for any openable file with
         * request code 1, which onActivityResult checks.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * Raw ValueCallback variant; it is stored in the same single-URI field as the others.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Stores the WebView's callback and returns true, telling the WebView a result will be
            // delivered. onActivityResult then calls it once, with null on cancel.
            filePathCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {

            if (videoProgress == null) {
                // Built with the application context and returned for every video load that asks
                // for a loading view.
                videoProgress = new ProgressBar(appContext);
            }
            return videoProgress;

        }

        @Override
        public void onProgressChanged(final WebView view, int progress) {
            // Values below 100 show the bar at that value, so 45 shows it at 45. At 100 it is
            // hidden and reset to 0 so the next load starts empty.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }

        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            super.onReceivedTitle(view, title);
            try {
                // Only a non-empty page title replaces the action bar title, so blank titles keep
                // the app name set in onCreate.
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is shared by every chooser variant. Whichever callback is pending gets a
        // file Uri built from the picked item's resolved path, or null when the pick was cancelled
        // or returned no data.
        if (requestCode == 1) {
            if (filePathCallback != null) {
                // A missing data intent or a result other than RESULT_OK both count as
                // cancellation, giving null.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    // The picked content Uri is turned into a file path by FileUtils and handed
                    // back as a file: Uri.
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallback.onReceiveValue(uri);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }

            if (filePathCallbacks != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    filePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    filePathCallbacks.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared after the result so the next chooser starts with no stale
            // callback.
            filePathCallback = null;
            filePathCallbacks = null;
        }
    }

}
