package com.wellaren.activity;

/**
 * Shows the video, audio or image of the "URL" extra in a WebView.
 */
public class WebActionActivity extends WebBrowserActivity {
}
