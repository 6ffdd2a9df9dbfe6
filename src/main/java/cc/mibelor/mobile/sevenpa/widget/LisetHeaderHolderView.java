/*
 * Banner page holder built in code rather than from a layout: createView stacks a full-size image
 * and a bottom-aligned caption in a FrameLayout and keeps both views in fields, and updateUI fills
 * them from each Sobject. createView must run on a holder before its updateUI.
 */
package cc.mibelor.mobile.sevenpa.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibelor.mobile.sevenpa.R;
import cc.mibelor.mobile.sevenpa.model.Sobject;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One banner page of a list's hot items: the item's icon with its name over the bottom edge. The
 * placeholder item, which has no icon, shows the load-failed image.
 */
public class LisetHeaderHolderView implements Holder<Sobject> {
    private ImageView imageView;
    private TextView nameView;

    @Override
    public View createView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        nameView = new TextView(context);
        nameView.setTextColor(Color.WHITE);
        // ARGB with alpha 0x88, about half-transparent black, so the white caption stays readable
        // over any image.
        nameView.setBackgroundColor(0x88000000);
        // Raw pixels, not dp, so the caption's padding looks smaller on denser screens.
        nameView.setPadding(16, 8, 16, 8);
        frame.addView(nameView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return frame;
    }

    @Override
    public void updateUI(Context context, int position, Sobject data) {
        // An empty or null icon gets the local drawable instead of a load; since pages are reused,
        // both branches set the image so no old picture remains.
        if (TextUtils.isEmpty(data.ObjectIcon)) {
            imageView.setImageResource(R.drawable.loadfail);
        } else {
            ImageLoader.getInstance().displayImage(data.ObjectIcon, imageView);
        }
        nameView.setText(TextUtils.isEmpty(data.ObjectName) ? "" : data.ObjectName);
        // Set back to VISIBLE for a named item, since a view hidden for the placeholder can be
        // reused for a named page.
        nameView.setVisibility(TextUtils.isEmpty(data.ObjectName) ? View.GONE : View.VISIBLE);
    }
}
