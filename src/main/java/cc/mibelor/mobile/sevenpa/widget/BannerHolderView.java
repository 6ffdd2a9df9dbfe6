/*
 * Banner page holder: createView builds one center-cropped ImageView and keeps it in a field, and
 * updateUI loads each ShowImgs' FilePath into that same view through the shared ImageLoader.
 */
package cc.mibelor.mobile.sevenpa.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.mibelor.mobile.sevenpa.model.ShowImgs;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One banner page of an item's detail: the image at its FilePath.
 */
public class BannerHolderView implements Holder<ShowImgs> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, ShowImgs data) {
        // Needs createView to have run on this holder first, since the field is only set there.
        ImageLoader.getInstance().displayImage(data.FilePath, imageView);
    }
}
