// Stand-in for the card library's card: it keeps the context that built it.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
	private final Context context;

	public Card(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Whether the card can be swiped away; the stand-in draws no swipe. */
	public void setSwipeable(boolean swipeable) {
	}
}
