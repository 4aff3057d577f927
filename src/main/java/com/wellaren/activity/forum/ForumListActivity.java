/*
 * A template for the forum list screens. onCreate reads the module id, ties the list to its empty
 * view and runs load in a BackgroundTask. Subclasses supply only load, usually built from a
 * ForumManager answer through rows and data. app and moduleId are set before the task starts, so
 * load may use them.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.les.fonctions.excel.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.util.BackgroundTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A forum screen that loads its rows in the background into a list. A failed load shows its
 * message in the empty view.
 */
public abstract class ForumListActivity extends AppCompatActivity {
	protected ApplicationContext app;
	protected long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) getApplicationContext();
		// A missing extra gives module id 0.
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		setContentView(R.layout.forum_list);
		final ListView listView = (ListView) findViewById(R.id.list);
		final TextView emptyView = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				try {
					// A list result goes to the adapter. Any exception turns into its message, so
					// onPostExecute tells the two apart by type.
					return load();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return ex.getMessage();
				}
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void onPostExecute(Object result) {
				if (result instanceof List) {
					listView.setAdapter(new ArrayAdapter<String>(ForumListActivity.this,
							android.R.layout.simple_list_item_1, (List<String>) result));
				} else if (result != null) {
					emptyView.setText((String) result);
				}
			}
		}.execute();
	}

	/**
	 * The rows to show; runs off the main thread.
	 */
	protected abstract List<String> load() throws Exception;

	/**
	 * One row for each item of a successful answer, the keys' values put into the format.
	 */
	protected static List<String> rows(ServiceResult<JSONArray> result, String format, String... keys) throws Exception {
		// A refused answer throws here, so the whole load fails and the server's message is shown.
		JSONArray items = data(result);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			Object[] values = new Object[keys.length];
			for (int k = 0; k < keys.length; k++) {
				// A key missing from an item makes get throw JSONException, which fails the whole
				// load.
				values[k] = item.get(keys[k]);
			}
			// With format "%s: %s", keys sender and subject, and item
			// {"sender":"ann","subject":"hi"}, the row is "ann: hi".
			rows.add(String.format(format, values));
		}
		return rows;
	}

	/**
	 * The data of a successful answer; a failed one throws with the server's message.
	 */
	protected static <T> T data(ServiceResult<T> result) throws IOException {
		if (!result.isSuccess) {
			throw new IOException(result.message);
		}
		return result.data;
	}
}
