package cc.mibelor.mobile.sevenpa;

/**
 * Preview item: the detail without an offer button. Opened without an "id" (from the attention
 * list) it only shows its layout.
 */
public class YZProductDetailActivity extends ProductDetailActivity {

    @Override
    protected int getTitleRes() {
        return R.string.detail_title_preview;
    }
}
