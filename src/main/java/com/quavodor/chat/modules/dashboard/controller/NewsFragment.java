/*
 * Shows a fixed web page in a WebView with JavaScript enabled, and keeps the user on that page by
 * refusing every link navigation started from it.
 */
package com.quavodor.chat.modules.dashboard.controller;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.quavodor.chat.R;
import com.quavodor.chat.application.controller.BaseActivity;

public class NewsFragment extends Fragment {

    public static NewsFragment newInstance() {
        NewsFragment newsFragment = new NewsFragment();
        return newsFragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_news, container, false);
        WebView webView= view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient(){
            // Returning true tells the WebView that the app has handled the URL; nothing else is
            // done here, so links do not navigate.
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading is asynchronous, so the toast below shows while the page is still being fetched.
        // Its cast requires a BaseActivity host.
        webView.loadUrl("https://www.learning-portal.example/blog/");

        ((BaseActivity)getActivity()).showShortToast("Please wait...");

        return view;
    }

    }
