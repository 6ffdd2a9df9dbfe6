/*
 * Supplies the tender title and the toubiao button to ProductDetailActivity. Once the balance has
 * loaded, it opens ToubiaoDialogFragment with the floor price and that balance.
 */
package cc.mibelor.mobile.sevenpa;

/**
 * Tender item (TradeType 1). Tenders go through ToubiaoDialogFragment, with the floor price as the
 * minimum.
 */
public class TBProductDetailActivity extends ProductDetailActivity {

    @Override
    protected int getTitleRes() {
        return R.string.detail_title_tender;
    }

    @Override
    protected int getOfferButtonId() {
        return R.id.toubiao;
    }

    @Override
    protected void showOfferDialog(float balance) {
        // Unlike the auction screen, the dialog gets no step or top price. The amount the user
        // confirms goes straight to sendOffer.
        ToubiaoDialogFragment dialog = ToubiaoDialogFragment.newInstance(getFloorPrice(), balance);
        dialog.setOnPositiveButtonCallBack(new ToubiaoDialogFragment.PositiveButtonCallBack() {
            @Override
            public void onPositive(float inputValue, int payWay) {
                sendOffer(inputValue);
            }
        });
        dialog.show(getSupportFragmentManager(), "toubiao");
    }
}
