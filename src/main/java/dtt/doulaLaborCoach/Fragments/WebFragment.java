package dtt.doulaLaborCoach.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a web page inside the app; WebActivity hands it the URL.
 */
public class WebFragment extends BaseFragment {
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    /**
     * Only valid after onCreateView. Before that, mWebView is null and this call throws.
     */
    public void setUrl(String url) {
        mWebView.loadUrl(url);
    }
}
