// Stand-in for the card library's card, under the name the app calls: it keeps the context that
// built it.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	public Context m() {
		return context;
	}
}
