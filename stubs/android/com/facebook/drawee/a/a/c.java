// Stand-in for the image library's pipeline controller builder: a(Uri) sets the image to show.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.c.b_2;

public class c extends b_2 {
	public c a(Uri imageRequest) {
		uri = imageRequest;
		return this;
	}
}
