// Stand-in for the card library's card with a list, under the names the app calls: A() builds the
// header from a() and the rows from c(); each row is inflated from d() and bound by a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
	/** A row of the card. */
	public interface c {
		d getOnItemClickListener();
	}

	/** Called when a row is clicked. */
	public interface d {
		void a(c item);
	}

	/** A row with a click listener. */
	public static class a_3 implements c {
		private d listener;

		public a_3(b_2 parentCard) {
		}

		public void a(d listener) {
			this.listener = listener;
		}

		@Override
		public d getOnItemClickListener() {
			return listener;
		}
	}

	private i header;
	private List<c> children;

	public a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c> c();

	public abstract View a(c item, View view);

	public abstract int d();

	/** Whether the card can be swiped away; the stand-in draws no swipe. */
	public void a(boolean swipeable) {
	}

	public void A() {
		b();
		header = a();
		children = c();
	}

	public i getHeader() {
		return header;
	}

	public List<c> getChildren() {
		return children;
	}
}
