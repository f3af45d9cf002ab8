/*
 * One web page that takes its URL and tag from the arguments set by newInstance; onCreate reads
 * them and onCreateView builds the WebView, loads the page and registers for EventBus. The
 * fragment receives events only between onCreateView and onDestroyView, since it unregisters
 * there. Refresh events are filtered by the tag, while font-size events apply to every page that
 * is open. onDestroy posts the tag last, after the view is gone.
 */
package com.solvelix.trainee.ph;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solvelix.trainee.helper.AppHelper;
import com.solvelix.trainee.hybrid.HybridWebViewClient;
import com.solvelix.trainee.hybrid.JsBridge;
import com.solvelix.trainee.hybrid.NativeActionHandler;
import com.solvelix.trainee.model.tag.SizeHolder;
import com.solvelix.trainee.model.tag.TagHolder;
import com.solvelix.trainee.model.tag.TagTitleHolder;
import com.solvelix.trainee.model.tag.TagWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of WebActivity's stack. The page gets the client-info query and the session cookies,
 * runs hybrid links through HybridWebViewClient and the page's ajax through JsBridge. Its tag
 * names it in the events it shares with WebActivity: the title (TagTitleHolder), the page closing
 * (TagHolder), refresh (TagWrapper) and font size (SizeHolder).
 */
public class WebFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_TAG = "tag";

    private WebView webView = null;
    private String url = null;
    private String pageTag = null;

    public static WebFragment newInstance(String url, String tag) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is filled only by newInstance, so the fragment must be created through it.
        url = getArguments().getString(ARG_URL);
        pageTag = getArguments().getString(ARG_TAG);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.web_fragment, container, false);
        webView = (WebView) rootView.findViewById(R.id.web_fragment_webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Starts with the saved font size; later SizeHolder events replace it.
        AppHelper.applyFontSize(settings, AppHelper.getFontSize(mContext));

        webView.setWebViewClient(new HybridWebViewClient());
        // Page JavaScript reaches JsBridge under NATIVE_OBJECT_NAME; the bridge holds this WebView
        // to answer into it.
        webView.addJavascriptInterface(new JsBridge(webView), NativeActionHandler.NATIVE_OBJECT_NAME);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The tag goes with the title so WebActivity can tell which page of its stack it
                // belongs to.
                EventBus.getDefault().post(new TagTitleHolder(pageTag, title));
            }
        });

        // The client-info query is appended first, and cookies are synced for that final URL
        // before loadUrl, so the first request already carries them.
        String pageUrl = AppHelper.appendQueryParam(url, AppHelper.buildClientInfoQuery());
        AppHelper.syncCookies(mContext, pageUrl);
        webView.loadUrl(pageUrl);

        // Registered only after webView exists, because both handlers use it.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the page is gone: WebActivity shows the title of the page below it
        EventBus.getDefault().post(new TagHolder(pageTag));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TagWrapper event) {
        // Only the page whose tag matches reloads; pageTag must be non-null here.
        if (pageTag.equals(event.getTag())) {
            webView.reload();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SizeHolder event) {
        // There is no tag check, so every open page takes the new size.
        AppHelper.applyFontSize(webView.getSettings(), event.getSize());
    }
}
