/*
 * Builds its whole screen in code, with no layout file. A VideoView fills the activity, a
 * MediaController anchored to it supplies the controls, and playback is asked to start as soon as
 * the URI is set.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video of the "URL" extra, with playback controls.
 */
public class ExoMediaPlayerActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		MediaController controller = new MediaController(this);
		// The anchor decides where the controller bar is placed, here over the video view itself.
		controller.setAnchorView(videoView);
		videoView.setMediaController(controller);
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		videoView.start();
	}
}
