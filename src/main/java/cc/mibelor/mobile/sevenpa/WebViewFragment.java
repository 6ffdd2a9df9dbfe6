/*
 * Keeps the latest HTML or failure text in fields, and show() pushes it into the views only while
 * they exist. refreshRechText and onFaile set the state and call show, and onViewCreated calls
 * show again once the views are bound. A URL given at creation is loaded only if no HTML or
 * failure has arrived yet.
 */
package cc.mibelor.mobile.sevenpa;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows an HTML text from the server, or the page at a URL. Texts and failures may arrive before
 * the view exists; the latest one is shown once it does.
 */
public class WebViewFragment extends BaseFragment {
    private WebView mWebView;
    private TextView mMessageView;
    private String mHtml;
    private String mFailMessage;
    /**
     * mFailed takes priority in show, and a new HTML text clears it.
     */
    private boolean mFailed;

    public static WebViewFragment getInstance() {
        // Without a URL, the fragment waits for refreshRechText or onFaile.
        return getInstance(null);
    }

    public static WebViewFragment getInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mMessageView = (TextView) view.findViewById(R.id.message);
        // Links open inside this view, as the payment pages expect.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = getArguments().getString("url");
        if (mHtml == null && !mFailed && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the views nulled, show() returns early, so later updates are kept and shown once
        // the view is created again.
        mWebView = null;
        mMessageView = null;
    }

    public void refreshRechText(String html) {
        mHtml = html;
        mFailed = false;
        show();
    }

    public void onFaile(String message) {
        mFailMessage = message;
        mFailed = true;
        show();
    }

    private void show() {
        if (mWebView == null) {
            return;
        }
        if (mFailed) {
            mWebView.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
            // An empty failure text falls back to the generic load_fail string.
            mMessageView.setText(TextUtils.isEmpty(mFailMessage) ? getString(R.string.load_fail) : mFailMessage);
        } else if (mHtml != null) {
            mMessageView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            mWebView.loadDataWithBaseURL(null, mHtml, "text/html", "utf-8", null);
        }
    }
}
