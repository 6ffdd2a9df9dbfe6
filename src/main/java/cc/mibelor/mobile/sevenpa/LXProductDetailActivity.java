package cc.mibelor.mobile.sevenpa;

/**
 * Auction item (TradeType 0). Bids go through ChuJiaDialogFragment, starting from the current top
 * bid, or from the floor price while nobody has bid.
 */
public class LXProductDetailActivity extends ProductDetailActivity {

    @Override
    protected int getTitleRes() {
        return R.string.detail_title_auction;
    }

    @Override
    protected int getOfferButtonId() {
        return R.id.chujia;
    }

    @Override
    protected void showOfferDialog(float balance) {
        float top = getTopPrice() > 0 ? getTopPrice() : getFloorPrice();
        ChuJiaDialogFragment dialog = ChuJiaDialogFragment.newInstance(String.valueOf(getStepPrice()), top,
                getReferencePrice(), balance);
        dialog.setOnPositiveButtonCallBack(new ChuJiaDialogFragment.PositiveButtonCallBack() {
            @Override
            public void onPositive(float price, int payWay) {
                sendOffer(price);
            }
        });
        dialog.show(getSupportFragmentManager(), "chujia");
    }
}
