// Stand-in for the card library's card view: draws the card's header, bound by the header's
// setupInnerViewElements, then one row per list object, bound by the card's setupChildView; a
// click on a row calls the row's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

public class CardViewNative extends LinearLayout {
	private Card card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
		removeAllViews();
		if (!(card instanceof CardWithList)) {
			return;
		}
		CardWithList list = (CardWithList) card;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		CardHeader header = list.getHeader();
		if (header != null) {
			View view = inflater.inflate(header.getLayout(), this, false);
			header.setupInnerViewElements(view);
			addView(view);
		}
		for (final CardWithList.ListObject item : list.getChildren()) {
			View row = list.setupChildView(item, inflater.inflate(list.getChildLayoutId(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.getOnItemClickListener() != null) {
						item.getOnItemClickListener().onItemClick(item);
					}
				}
			});
			addView(row);
		}
	}

	/** Replaces the card shown. */
	public void replaceCard(Card card) {
		setCard(card);
	}
}
