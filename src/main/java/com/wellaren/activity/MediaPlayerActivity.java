/*
 * Reads the url and title that another screen left in MediaManager, then plays them through one
 * MediaPlayer. The player is a field, so the toggle listener and onDestroy work on the same
 * instance.
 */
package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.MediaManager;

/**
 * Plays the source that the media manager was given, showing its title, with play and pause.
 */
public class MediaPlayerActivity extends AppCompatActivity {
	/**
	 * Created with the activity and released in onDestroy; it is never reused after release.
	 */
	private final MediaPlayer player = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(media.title);
		final Button toggle = new Button(this);
		// The button starts as "pause" because the prepared listener starts playback by itself.
		toggle.setText(R.string.pause);
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (player.isPlaying()) {
					player.pause();
					toggle.setText(R.string.play);
				} else {
					player.start();
					toggle.setText(R.string.pause);
				}
			}
		});
		layout.addView(title);
		layout.addView(toggle);
		setContentView(layout);
		try {
			// Preparation runs asynchronously, so the main thread is not blocked while the source
			// loads. The prepared listener then starts playback.
			player.setDataSource(media.url);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mediaPlayer.start();
				}
			});
			player.prepareAsync();
		} catch (Exception ex) {
			// A bad source is only logged; the screen stays up with its title and button.
			ErrorLogger.log(ex);
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources; the player must not be touched after this call.
		player.release();
		super.onDestroy();
	}
}
