// Stand-in for the nono ad SDK's second banner class (its real name is obfuscated): the same plain
// bar as AdBannerLayout.
package com.nono;

import android.content.Context;

public class A835806c0a2634b338dbe3d7d780ba38a extends AdBannerLayout {
	public A835806c0a2634b338dbe3d7d780ba38a(Context context) {
		super(context);
	}

	public A835806c0a2634b338dbe3d7d780ba38a(Context context, ButtonType buttonType, boolean show) {
		super(context);
	}
}
