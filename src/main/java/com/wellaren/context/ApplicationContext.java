/*
 * Creates one instance of each manager when the process starts, and keeps them in public fields
 * that screens read by casting getApplicationContext. Managers that need app data are built from
 * the same DataManager.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.DataManager;
import com.wellaren.manager.Analytics;
import com.wellaren.manager.FileManager;
import com.wellaren.manager.MediaManager;
import com.wellaren.manager.ModuleMetadataManager;
import com.wellaren.manager.Preferences;
import com.wellaren.manager.forum.CredentialStore;
import com.wellaren.manager.forum.ForumManager;

/**
 * The application: creates and holds the managers that the screens share.
 */
public class ApplicationContext extends Application {
	public DataManager dataManager;
	public ThemeManager themeManager;
	public ModuleMetadataManager moduleMetadataManager;
	public ForumManager forumManager;
	public CredentialStore credentialStore;
	public FileManager fileManager;
	public MediaManager mediaManager;
	public Preferences preferences;
	public Analytics analytics;
	public String userAgent;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco is initialized first, before any manager is built.
		Fresco.initialize(this);
		// Must come first among the managers: the theme, metadata and forum managers all read from
		// it. Its constructor throws when app.json cannot be read, which stops the app from
		// starting.
		dataManager = new DataManager(this);
		themeManager = new ThemeManager(dataManager.theme);
		moduleMetadataManager = new ModuleMetadataManager(dataManager);
		forumManager = new ForumManager(dataManager);
		credentialStore = new CredentialStore(this);
		fileManager = new FileManager(this);
		mediaManager = new MediaManager();
		preferences = new Preferences(this);
		analytics = new Analytics();
		// Gives, for example, "Mozilla/5.0 (Linux; Android <release>; <model>) WellaRen", with the
		// device's release and model filled in.
		userAgent = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") WellaRen";
	}

	/**
	 * The screens start activities from this context, which is no activity, so each is started in
	 * a new task.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
