// Stand-in for the ad library's banner view: ad services are not rebuilt here. It is a plain View
// that takes the calls MainActivity makes and loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import b.b.b.a.a.d;
import b.b.b.a.a.e;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignores the size; the library's AdView keeps it for the banner.
     */
    public void setAdSize(e adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Takes the load request; nothing is loaded. */
    public void a(d request) {
    }
}
