// Stand-in for the image library's Uri helper: a(id) is the Uri "res:///id" of a drawable resource.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
	private e() {
	}

	public static Uri a(int resourceId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
	}
}
