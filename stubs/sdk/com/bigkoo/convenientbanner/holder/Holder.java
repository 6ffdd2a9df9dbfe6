// Stand-in for the ConvenientBanner widget library, which no registry serves:
// one page of the banner, built by the app's holder classes.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void updateUI(Context context, int position, T data);
}
