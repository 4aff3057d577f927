// Stand-in for the image library's controller builder, under the names the app calls: it keeps
// the image Uri and c() builds a controller for it.
package com.facebook.drawee.c;

import android.net.Uri;

public abstract class b_2 {
	/** A controller: the image that a view shows. */
	public static final class Controller {
		public final Uri uri;

		Controller(Uri uri) {
			this.uri = uri;
		}
	}

	/** Whether animated images play on their own; the stand-in shows still images only. */
	public boolean d;
	protected Uri uri;

	/** Takes the view's old controller, which the stand-in does not reuse. */
	public b_2 a(Controller oldController) {
		return this;
	}

	public Controller c() {
		return new Controller(uri);
	}
}
