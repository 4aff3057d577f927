// Stand-in for the image library's view: an ImageView that shows its controller's image, a
// drawable for a "res" Uri, or an http(s) image fetched off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.c.b_2;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
	private b_2.Controller controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public b_2.Controller getController() {
		return controller;
	}

	public void setController(b_2.Controller controller) {
		this.controller = controller;
		final String uri = controller.uri.toString();
		if ("res".equals(controller.uri.getScheme())) {
			setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(uri).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bitmap);
						}
					});
				} catch (Exception ex) {
					Log.w("SimpleDraweeView", "Cannot load " + uri, ex);
				}
			}
		}).start();
	}
}
