// Stand-in for the card library's card with a list: init() builds the header from initCardHeader()
// and the rows from initChildren(); each row is inflated from getChildLayoutId() and bound by
// setupChildView.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
	/** A row of the card. */
	public interface ListObject {
		OnItemClickListener getOnItemClickListener();
	}

	/** Called when a row is clicked. */
	public interface OnItemClickListener {
		void onItemClick(ListObject item);
	}

	/** A row with a click listener. */
	public static class DefaultListObject implements ListObject {
		private OnItemClickListener listener;

		public DefaultListObject(Card parentCard) {
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public OnItemClickListener getOnItemClickListener() {
			return listener;
		}
	}

	private CardHeader header;
	private List<ListObject> children;

	public CardWithList(Context context) {
		super(context);
	}

	protected abstract CardHeader initCardHeader();

	protected abstract void initCard();

	protected abstract List<ListObject> initChildren();

	public abstract View setupChildView(ListObject item, View view);

	public abstract int getChildLayoutId();

	public void init() {
		initCard();
		header = initCardHeader();
		children = initChildren();
	}

	public CardHeader getHeader() {
		return header;
	}

	public List<ListObject> getChildren() {
		return children;
	}
}
