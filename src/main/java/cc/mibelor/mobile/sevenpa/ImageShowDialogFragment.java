/*
 * Packs the URL list and start index into the fragment arguments so they survive re-creation,
 * reads them back in onCreate, and feeds them to a ViewPager in onViewCreated. The pager's adapter
 * makes one ImageView per page and loads it through the shared ImageLoader. A page listener keeps
 * the counter text in step with the pager. mUrls is shared by the adapter and the counter, so both
 * count the same list.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The images full screen, one per page, starting at the tapped one. A tap on an image closes it.
 */
public class ImageShowDialogFragment extends DialogFragment {
    private ArrayList<String> mUrls;
    private int mPosition;
    private TextView mIndexView;

    /**
     * The keys "urls" and "position" must match the ones onCreate reads.
     */
    public static ImageShowDialogFragment newInstance(ArrayList<String> urls, int position) {
        ImageShowDialogFragment dialog = new ImageShowDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("urls", urls);
        bundle.putInt("position", position);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen black theme without a title bar lets the pager fill the display.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mUrls = getArguments().getStringArrayList("urls");
        mPosition = getArguments().getInt("position");
        // A missing list becomes empty, so getCount and showIndex never see null.
        if (mUrls == null) {
            mUrls = new ArrayList<>();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_imageshow, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIndexView = (TextView) view.findViewById(R.id.imageindex);
        ViewPager pager = (ViewPager) view.findViewById(R.id.imagepager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view on destroy keeps only the pages the pager still holds
                // attached.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The counter is also set here because onPageSelected does not fire when the start page is
        // already the current page (index 0). Reading getCurrentItem back shows the page the pager
        // actually holds.
        pager.setCurrentItem(mPosition);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The counter is one-based: position 2 of 5 URLs shows 3/5.
        mIndexView.setText(String.format("%d/%d", position + 1, mUrls.size()));
    }
}
