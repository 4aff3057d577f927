/*
 * Builds a bare container in code and adds StatisticsFragment to it, passing on the module id.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.les.fonctions.excel.R;
import com.wellaren.forum.account.StatisticsFragment;

/**
 * Hosts StatisticsFragment for the forum module ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		// The container needs an id so the fragment transaction can target it.
		container.setId(R.id.content);
		setContentView(container);
		// On recreation the fragment manager restores the fragment it already holds. Adding it
		// only on a fresh start avoids a second copy.
		if (savedInstanceState == null) {
			StatisticsFragment fragment = new StatisticsFragment();
			Bundle arguments = new Bundle();
			arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}
}
