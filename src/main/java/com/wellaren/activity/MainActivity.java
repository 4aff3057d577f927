/*
 * Drives navigation between modules. onCreate builds the drawer from the module list. A drawer
 * pick, the first start and a restore all go through show, which records position and calls
 * refresh to swap in a new fragment. The position field is the only state these steps share, and
 * it is saved when the activity is recreated. onActivityResult also reruns refresh, so the current
 * module's fragment is rebuilt.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.les.fonctions.excel.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.ModuleWebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the modules in a drawer and shows the one picked, the first at start.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Kept as a field so the drawer's click listener and the home button can both reach it.
	 */
	private DrawerLayout drawerLayout;
	/**
	 * The list held by DataManager, read here and never changed; drawer indexes and position index
	 * into it.
	 */
	private List<Module> modules;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ApplicationContext app = (ApplicationContext) getApplicationContext();
		modules = app.dataManager.modules;
		// The colour comes from app.json as a string; Color.parseColor throws on a value it cannot
		// parse.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(app.themeManager.displayTheme.ActionBarBgColor)));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		List<String> names = new ArrayList<String>();
		for (Module module : modules) {
			// Names are added in module order, so a drawer row's index is the index of its module.
			names.add(module.Name);
		}
		ListView drawer = (ListView) findViewById(R.id.drawer);
		drawer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// The drawer is closed before the fragment is swapped, so the new module is seen
				// once it slides away.
				drawerLayout.closeDrawers();
				show(index);
			}
		});
		// A fresh start shows module 0, so app.json must list at least one module. A recreated
		// activity goes back to the saved position.
		show(savedInstanceState == null ? 0 : savedInstanceState.getInt("position"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
	}

	public void show(int index) {
		position = index;
		refresh();
	}

	/**
	 * Shows the current module afresh.
	 */
	public void refresh() {
		Module module = modules.get(position);
		Fragment fragment;
		Bundle arguments = new Bundle();
		// The module type picks the fragment. Forum fragments read their id under "ARG_MODULE_ID",
		// while every other module gets ModuleWebFragment with the key "ModuleId".
		if ("Forum".equals(module.Type)) {
			fragment = new ForumAccountFragment();
			arguments.putLong("ARG_MODULE_ID", module.Id);
		} else {
			fragment = new ModuleWebFragment();
			arguments.putLong("ModuleId", module.Id);
		}
		fragment.setArguments(arguments);
		setTitle(module.Name);
		// replace keeps a single module fragment in the container. A new instance is built on
		// every call, so refresh always reloads the module.
		getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button, shown by setDisplayHomeAsUpEnabled in onCreate, opens the drawer
		// instead of navigating up.
		if (item.getItemId() == android.R.id.home) {
			drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 is the sign-in screen, 7 the sign-up screen.
		if (requestCode == 3 || requestCode == 7) {
			refresh();
		}
	}
}
