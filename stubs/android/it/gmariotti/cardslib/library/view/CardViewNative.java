// Stand-in for the card library's card view: draws the card's header, bound by the header's
// a(View), then one row per list object, bound by the card's a(row, view); a click on a row calls
// the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
	private b_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public b_2 getCard() {
		return card;
	}

	public void setCard(b_2 card) {
		this.card = card;
		removeAllViews();
		if (!(card instanceof a_2)) {
			return;
		}
		a_2 list = (a_2) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		i header = list.getHeader();
		if (header != null) {
			View view = inflater.inflate(header.getLayout(), this, false);
			header.a(view);
			addView(view);
		}
		for (final a_2.c item : list.getChildren()) {
			View row = list.a(item, inflater.inflate(list.d(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.getOnItemClickListener() != null) {
						item.getOnItemClickListener().a(item);
					}
				}
			});
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void a(b_2 card) {
		setCard(card);
	}
}
