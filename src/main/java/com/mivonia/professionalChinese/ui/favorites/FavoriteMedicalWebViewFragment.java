package com.mivonia.professionalChinese.ui.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;

/**
 * Shows a resource favourite that has no screen of its own: the page at "medical_favorite_url"
 * (a file path or an http address) under the title "page_name". It is a CommonWebView that takes
 * its page from these keys.
 */
public class FavoriteMedicalWebViewFragment extends CommonWebView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments().putString("commonUrl", getArguments().getString("medical_favorite_url"));
        getArguments().putString("parent", getArguments().getString("page_name"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
