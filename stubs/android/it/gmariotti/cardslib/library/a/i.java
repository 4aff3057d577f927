// Stand-in for the card library's card header, under the name the app calls: a layout and a title;
// a(View) binds the inflated layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
	protected String A;
	private final int layout;

	public i(Context context, int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	public void a(String title) {
		A = title;
	}

	public void a(View view) {
	}
}
