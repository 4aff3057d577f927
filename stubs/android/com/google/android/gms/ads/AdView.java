// Stand-in for the ad SDK's banner view: a plain placeholder banner; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
	}

	public void loadAd() {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.parseColor("#FFD54F"));
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
	}
}
