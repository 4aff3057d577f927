// Stand-in for the card library's card header: a layout and a title; setupInnerViewElements binds
// the inflated layout.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
	protected String mTitle;
	private final int layout;

	public CardHeader(Context context, int layout) {
		this.layout = layout;
	}

	public int getLayout() {
		return layout;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setupInnerViewElements(View view) {
	}
}
