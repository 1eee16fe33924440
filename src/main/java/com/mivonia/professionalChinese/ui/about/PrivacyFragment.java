/*
 * Shows privacy text from an HTML string resource and intercepts its links. When a link is tapped
 * while the network is available, a confirmation dialog opens it either as an email send intent or
 * as a view intent. When offline, an error panel is shown instead; its buttons open Wi-Fi settings
 * or hide the panel. The toolbar title is captured in onAttach, set to a fixed text in onResume,
 * and restored in onDetach from the "Home" value in StorageUtil. Text sizes are applied to the
 * whole root view through the TextSizeChange hook.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

/**
 * TextSizeChange lets updateTextSize be invoked to re-apply text sizes across mRootView.
 */
public class PrivacyFragment extends BaseFragment implements TextSizeChange {
    /**
     * Toolbar title captured in onAttach; an empty value selects the about-title fallback in
     * onDetach.
     */
    private String parentTitle = "";
    /**
     * Error panel that overlays the text; shown on an offline link tap and hidden only by bt2.
     */
    private LinearLayout mErrorPage;
    private View mRootView;
    private TextView textView, errtextview2;
    private StorageUtil mStore;
    private ImageView ivBmPrevious;
    /**
     * Kept so the network check happens when a link is tapped, not when the view is created.
     */
    private ProfessionalApplication application;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_about_privacy,
                container, false);
        application = (ProfessionalApplication) getActivity()
                .getApplication();
        TextView tvPrivacy = mRootView.findViewById(R.id.tvFap1);

        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        Button bt1 = mRootView.findViewById(R.id.button1);
        Button bt2 = mRootView.findViewById(R.id.button2);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);

        textView = getActivity().findViewById(R.id.toolbartext);
        mStore = StorageUtil.getInstance(getActivity()
                .getApplicationContext());

        // Walks mRootView, so it must come after the inflate above.
        updateTextSize();

        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the error panel visible; the user dismisses it separately with bt2.
                ProfessionalApplication.openWifiSettings();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mErrorPage.setVisibility(View.GONE);

            }
        });

        // Uses the deprecated single-argument Html.fromHtml, which is covered by the method's
        // suppression.
        tvPrivacy.setText(Html.fromHtml(getString(R.string.privacy_1)));
        // Replaces plain link movement so that each tapped URL comes here instead of launching
        // directly.
        tvPrivacy.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(final String url) {
                if (application.isNetworkAvailable()) {
                    // Not cancelable, so only the two buttons close the dialog.
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setMessage(R.string.proceed_outside_app)
                            .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i;
                                    // Substring test on the whole URL: any link that contains the
                                    // contact address, such as a mailto link, becomes ACTION_SEND
                                    // with that address in EXTRA_EMAIL and an empty subject and
                                    // body. Every other URL is opened with ACTION_VIEW.
                                    if (url.contains("contact@company.example")) {
                                        i = new Intent(Intent.ACTION_SEND);
                                        i.setType("text/plain");
                                        i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@company.example" });
                                        i.putExtra(Intent.EXTRA_SUBJECT, "");
                                        i.putExtra(Intent.EXTRA_TEXT, "");
                                        i.setType("text/plain");

                                        // Prefer the Gmail app when it is installed
                                        final PackageManager pm = getActivity().getPackageManager();
                                        // Lists every activity that can handle the send intent;
                                        // the loop keeps the last entry whose package ends in
                                        // ".gm" or whose class name contains "gmail".
                                        final List<ResolveInfo> matches = pm.queryIntentActivities(i, 0);
                                        ResolveInfo best = null;
                                        for (final ResolveInfo info : matches)
                                            if (info.activityInfo.packageName.endsWith(".gm") ||
                                                    info.activityInfo.name.toLowerCase().contains("gmail"))
                                                best = info;
                                        // With no matching handler the intent stays implicit, so
                                        // the system picks or offers a chooser.
                                        if (best != null)
                                            i.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                                        startActivity(i);
                                    } else {
                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(i);
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // bringToFront puts the panel above the text in its parent's drawing order.
                    mErrorPage.setVisibility(View.VISIBLE);
                    mErrorPage.bringToFront();
                    errtextview2.setText(R.string.not_connected);
                }
            }
        });

        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        initListeners();

        return mRootView;
    }

    private void initListeners() {
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Going back only when the back stack has an entry stops the arrow from
                    // closing the activity.
                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        getActivity().onBackPressed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {

            textView = activity.findViewById(R.id.toolbartext);

            // Read before onResume replaces the title, so that onDetach can restore it.
            parentTitle = textView.getText().toString();
            textView.setClickable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches map the same "Home" keys to the same titles. A remembered title that
            // is non-empty and not the about title is restored for an unlisted key; otherwise the
            // about title is used. For example, "FAQ" gives the FAQ title either way.
            if ((!parentTitle.equalsIgnoreCase("")) && (!parentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                if (mStore.getString("Home")
                        .equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    setAppBarText(parentTitle);
                }
            } else {

                // Reached when the remembered title is empty or equals the about title; any
                // unlisted key ends on the about title.
                if (mStore.getString("Home")
                        .equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    // Uses getString here where the other branch passes the resource id, but both
                    // display the same about title.
                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            textView = getActivity().findViewById(R.id.toolbartext);

            // A fixed literal, not a string resource, so it does not follow the app's localized
            // resources; it is reapplied on every resume.
            setAppBarText("Acme Manual Pro 用户协议");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateTextSize() {
        // A new handler is created on each call, and it needs mRootView to be non-null, so this
        // works only after onCreateView has inflated it.
        TextViewUiHandler mHandler = new TextViewUiHandler();
        mHandler.updateTextViewSizes(mRootView);
    }
}
