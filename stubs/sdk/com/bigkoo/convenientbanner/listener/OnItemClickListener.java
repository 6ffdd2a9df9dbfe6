// Stand-in for the ConvenientBanner widget library, which no registry serves:
// told the data position of a clicked banner page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
