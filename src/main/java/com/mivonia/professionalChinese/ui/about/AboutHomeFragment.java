/*
 * Drives the About screen. A WebView loads about.html from the app's versioned files folder, a
 * list of text entries each opens a detail screen, and a pair of arrows moves forward and back.
 * Each entry click greys every entry, turns the chosen one blue and stores its key in
 * nextFragment. It then either pushes a ContributorsWebView for a local HTML page through
 * commonLoad or hands a dedicated fragment to addFragment, and the next arrow replays the stored
 * key. Two entries check connectivity and ask before sending a web address to a browser. The
 * toolbar title is captured on attach, set on resume and chosen again on detach from the "Home"
 * value kept in StorageUtil.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.DateUtil;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;

/**
 * Implements TextSizeChange, so updateTextSize can be called to rescale every text view under
 * mRootView after the text size setting changes.
 */
public class AboutHomeFragment extends BaseFragment implements TextSizeChange {

    /**
     * Root of the inflated layout. Every view lookup starts here, and TextViewUiHandler rescales
     * the text views beneath it, so it must be set before updateTextSize runs.
     */
    private View mRootView;
    /**
     * Offline overlay. The two external-link entries show it when there is no connection, and
     * button2 hides it again.
     */
    private LinearLayout mErrorPage;
    private TextView errtextview2;
    private TextView tvFaContinueRead, tvFaDisclaimer, tvFaEditorPublishing, tvFaEditorialBoard, tvFaPrivacyPolicy;
    private TextView tvFaTermsofuse, tvFaContributors, tvFaReport, tvFaFAQ, tvFaVisit, tvFaContentProv;
    private TextView aboutTextView;
    /**
     * Key of the entry opened last, such as "FAQ" or "Disclaimer". The next arrow reads it to open
     * that entry again. It starts as the "nextFragment" argument, so a caller can preload which
     * entry the arrow opens.
     */
    private String nextFragment;
    /**
     * Toolbar text captured in onAttach, before onResume replaces it. It stays empty if the
     * capture fails, and then onDetach falls back to the About title.
     */
    private String aboutParentTitle = "";
    private ImageView ivBmNext, ivBmPrevious;
    private WebView webAboutContent;
    /**
     * Scratch values shared by the entry listeners and the next arrow. They hold the last local
     * HTML file handed to commonLoad.
     */
    File privacy_file;
    String privacy_path;
    StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_about_home, container,
                false);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        Button button = mRootView.findViewById(R.id.button1);
        Button button2 = mRootView.findViewById(R.id.button2);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        webAboutContent = mRootView.findViewById(R.id.webAboutContent);
        // The toolbar title lives in the host activity's layout, not in this fragment's view, so
        // it is looked up through the activity.
        aboutTextView = getActivity().findViewById(R.id.toolbartext);
        tvFaPrivacyPolicy = mRootView.findViewById(R.id.tvFaPrivacyPolicy);
        tvFaDisclaimer = mRootView.findViewById(R.id.tvFaDisclaimer);
        tvFaTermsofuse = mRootView.findViewById(R.id.tvFaTermsofuse);
        tvFaEditorPublishing = mRootView.findViewById(R.id.tvFaEditorPublishing);
        tvFaContributors = mRootView.findViewById(R.id.tvFaContributors);
        tvFaEditorialBoard = mRootView.findViewById(R.id.tvFaEditorialBoard);
        tvFaReport = mRootView.findViewById(R.id.tvFaReport);
        tvFaFAQ = mRootView.findViewById(R.id.tvFaFAQ);
        tvFaContinueRead = mRootView.findViewById(R.id.tvFaContinueRead);
        tvFaVisit = mRootView.findViewById(R.id.mLLFaVisit);
        tvFaContentProv = mRootView.findViewById(R.id.mLLFaContentProv);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        // The fragment must be created with an arguments bundle. Without one, getArguments returns
        // null and this line throws before any listener is set.
        nextFragment = getArguments().getString("nextFragment");
        TextView aboutVersion = mRootView.findViewById(R.id.tvAboutVersion);
        TextView hyperlinkTextView = mRootView.findViewById(R.id.hyperlinkTextView);
        // Html.fromHtml turns the string resource's markup into styled spans, and
        // LinkMovementMethod makes the link spans respond to taps.
        hyperlinkTextView.setText(Html.fromHtml(getString(R.string.hyperlink_text)));
        hyperlinkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs only after inflation, because it walks mRootView to resize the text views.
        updateTextSize();

        final TextView copyright = mRootView.findViewById(R.id.copyright);
        // The year is read when the view is created, so the notice follows the device clock and
        // has no fixed year.
        copyright.setText("版权所有 © " + DateUtil.getInstance().getCurrentYear() +
                " Example Medical Publishing Ltd., Example City 及其附属公司。保留所有权利。");
        // Reads the installed versionName for the version label. If the lookup fails, the
        // exception is only printed and the label keeps whatever text the layout gives it.
        try {
            PackageInfo packageInfo = getActivity()
                    .getPackageManager().getPackageInfo(
                            getActivity().getPackageName(),
                            PackageManager.GET_META_DATA);
            aboutVersion.setText(String.format("%s: %s", getString(R.string.version), packageInfo.versionName));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The error overlay's first button sends the user to the system Wi-Fi settings. The second
        // button only hides the overlay.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.openWifiSettings();
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
            }
        });
        // Listeners and the WebView setup both depend on the views found above, so they run last,
        // just before the root view is returned.
        initListeners();
        setWebView();
        return mRootView;
    }

    private void initListeners() {
        // Every local About page is resolved under filesDirectory/VERSION2. The value is final so
        // the anonymous listeners below can capture it.
        final File froot = new File(ProfessionalApplication.filesDirectory,
                Configuration.VERSION2);
        // Connectivity is checked on each tap, not once, so a link that failed offline works after
        // the user reconnects and taps again.
        tvFaVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ConnectionDetector cd;
                    Boolean isInternetPresent;
                    cd = new ConnectionDetector(getActivity().getApplicationContext());
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        // The dialog cannot be dismissed by tapping outside or pressing back, so
                        // the user must choose either to stay or to leave the app.
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setMessage(getActivity().getString(R.string.proceed_outside_app))
                                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        launchWebUrl("https://www.medref.example");
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        // bringToFront raises the overlay above its sibling views so it covers the
                        // entry list and the WebView while it is shown.
                        mErrorPage.setVisibility(View.VISIBLE);
                        mErrorPage.bringToFront();
                        errtextview2.setText(R.string.not_connected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Uses the same connectivity check, confirmation dialog and offline overlay as the entry
        // above, but opens a different web address.
        tvFaContentProv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ConnectionDetector cd;
                    Boolean isInternetPresent;
                    cd = new ConnectionDetector(getActivity().getApplicationContext());
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setMessage(getActivity().getString(R.string.proceed_outside_app))
                                .setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        launchWebUrl("https://www.medref-cn.example/professional/resourcespages/content-providers");
                                        dialog.dismiss();
                                    }
                                }).show();
                    } else {
                        mErrorPage.setVisibility(View.VISIBLE);
                        mErrorPage.bringToFront();
                        errtextview2.setText(R.string.not_connected);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Each entry uses the same pattern: reset all nine entries to grey #727577, then set the
        // tapped one to blue #0076a3. Because the blue is applied after the reset, exactly one
        // entry ends up highlighted.
        tvFaContinueRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                // Stored before the page opens, so the next arrow can later reopen this entry.
                nextFragment = "AboutDetail";
                tvFaContinueRead.setTextColor(Color.parseColor("#0076a3"));
                // The resolved path goes through commonLoad, which pushes a ContributorsWebView
                // over this fragment and adds it to the "AboutHome1" back stack.
                privacy_file = new File(froot.getAbsolutePath(), "about.html");
                privacy_path = privacy_file.getAbsolutePath();
                commonLoad(privacy_path, getString(R.string.about_the_merck_manuals));
                // Makes the next arrow visible once an entry has been chosen, so it always has a
                // key to replay.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaDisclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Disclaimer";
                tvFaDisclaimer.setTextColor(Color.parseColor("#0076a3"));
                // Same flow as the About entry, but with disclaimer.html and the disclaimer title.
                privacy_file = new File(froot.getAbsolutePath(), "disclaimer.html");
                privacy_path = privacy_file.getAbsolutePath();
                commonLoad(privacy_path, getString(R.string.disclaimer));
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Report";
                tvFaReport.setTextColor(Color.parseColor("#0076a3"));
                // This entry opens a dedicated fragment through BaseFragment's addFragment instead
                // of commonLoad. It passes the same "AboutHome1" string that commonLoad uses as
                // its back-stack name.
                addFragment(new ReportProblemFragment(), "Report", "AboutHome1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaFAQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "FAQ";
                tvFaFAQ.setTextColor(Color.parseColor("#0076a3"));
                // Same flow as the Report entry, with an FAQFragment and the key "FAQ".
                addFragment(new FAQFragment(), "FAQ", "AboutHome1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaEditorialBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Editorial";
                tvFaEditorialBoard.setTextColor(Color.parseColor("#0076a3"));
                // Editorial board and publishing staff are local HTML pages, so they go through
                // commonLoad like the About and Disclaimer entries.
                privacy_file = new File(froot.getAbsolutePath(), "editorialboard.html");
                privacy_path = privacy_file.getAbsolutePath();
                commonLoad(privacy_path, getString(R.string.editorial_board));
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Privacy";
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#0076a3"));
                // Privacy and Terms open dedicated fragments through addFragment, like Report and
                // FAQ.
                addFragment(new PrivacyFragment(), "Privacy", "AboutHome1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaEditorPublishing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Publishing";
                tvFaEditorPublishing.setTextColor(Color.parseColor("#0076a3"));
                privacy_file = new File(froot.getAbsolutePath(), "publishingproductionstaff.html");
                privacy_path = privacy_file.getAbsolutePath();
                commonLoad(privacy_path, getString(R.string.editor_publishing));
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaTermsofuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                nextFragment = "Terms";
                tvFaTermsofuse.setTextColor(Color.parseColor("#0076a3"));
                addFragment(new TermsFragment(), "Terms", "AboutHome1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        tvFaContributors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the key is stored before the colours are reset, which gives the same result
                // because nothing below reads it.
                nextFragment = "Contributors";
                tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                tvFaReport.setTextColor(Color.parseColor("#727577"));
                tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#727577"));
                tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                tvFaContributors.setTextColor(Color.parseColor("#0076a3"));
                // These locals shadow the fields of the same name, so the fields keep whatever the
                // last commonLoad caller stored.
                File privacy_file = new File(froot.getAbsolutePath(), "contributors.html");
                String privacy_path = privacy_file.getAbsolutePath();
                // Builds the same "commonUrl" and "parent" bundle that commonLoad builds. The
                // fragment goes through addFragment with a null name instead of a direct
                // transaction, and any failure is only printed.
                Bundle bundle = new Bundle();
                bundle.putString("commonUrl", privacy_path);
                Fragment fragment = new ContributorsWebView();
                bundle.putString("parent", getString(R.string.contributors));
                fragment.setArguments(bundle);
                try {
                    addFragment(fragment, null, "AboutHome1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty key does nothing, which also keeps the switch below from
                // receiving null. A key matching no case still greys every entry but opens
                // nothing.
                if (nextFragment != null
                        && !nextFragment.equals("")) {
                    tvFaContinueRead.setTextColor(Color.parseColor("#727577"));
                    tvFaDisclaimer.setTextColor(Color.parseColor("#727577"));
                    tvFaReport.setTextColor(Color.parseColor("#727577"));
                    tvFaFAQ.setTextColor(Color.parseColor("#727577"));
                    tvFaEditorialBoard.setTextColor(Color.parseColor("#727577"));
                    tvFaTermsofuse.setTextColor(Color.parseColor("#727577"));
                    tvFaContributors.setTextColor(Color.parseColor("#727577"));
                    tvFaEditorPublishing.setTextColor(Color.parseColor("#727577"));
                    tvFaPrivacyPolicy.setTextColor(Color.parseColor("#727577"));
                    // Each case repeats the matching entry's click action. For example, after the
                    // FAQ entry was tapped, nextFragment is "FAQ" and each arrow tap adds another
                    // FAQFragment on top.
                    switch (nextFragment) {
                        case "Report":
                            tvFaReport.setTextColor(Color.parseColor("#0076a3"));
                            addFragment(new ReportProblemFragment(), "Report", "AboutHome1");
                            break;
                        case "FAQ":
                            tvFaFAQ.setTextColor(Color.parseColor("#0076a3"));
                            addFragment(new FAQFragment(), "FAQ", "AboutHome1");
                            break;
                        case "Editorial":
                            tvFaEditorialBoard.setTextColor(Color.parseColor("#0076a3"));
                            privacy_file = new File(froot.getAbsolutePath(), "editorialboard.html");
                            privacy_path = privacy_file.getAbsolutePath();
                            commonLoad(privacy_path, getString(R.string.editorial_board));
                            break;
                        case "Terms":
                            tvFaTermsofuse.setTextColor(Color.parseColor("#0076a3"));
                            addFragment(new TermsFragment(), "Terms", "AboutHome1");
                            break;
                        case "Privacy":
                            tvFaPrivacyPolicy.setTextColor(Color.parseColor("#0076a3"));
                            addFragment(new PrivacyFragment(), "Privacy", "AboutHome1");
                            break;
                        case "Disclaimer":
                            tvFaDisclaimer.setTextColor(Color.parseColor("#0076a3"));
                            privacy_file = new File(froot.getAbsolutePath(), "disclaimer.html");
                            privacy_path = privacy_file.getAbsolutePath();
                            commonLoad(privacy_path, getString(R.string.disclaimer));
                            break;
                        // Braces give this case its own scope, so its local file, path, bundle and
                        // fragment do not clash with the fields used by the other cases.
                        case "Contributors": {
                            tvFaContributors.setTextColor(Color.parseColor("#0076a3"));
                            File privacy_file = new File(froot.getAbsolutePath(), "contributors.html");
                            String privacy_path = privacy_file.getAbsolutePath();
                            Bundle bundle = new Bundle();
                            bundle.putString("commonUrl", privacy_path);
                            Fragment fragment = new ContributorsWebView();
                            bundle.putString("parent", getString(R.string.contributors));
                            fragment.setArguments(bundle);
                            try {
                                addFragment(fragment, null, "AboutHome1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case "Publishing":
                            tvFaEditorPublishing.setTextColor(Color.parseColor("#0076a3"));
                            privacy_file = new File(froot.getAbsolutePath(), "publishingproductionstaff.html");
                            privacy_path = privacy_file.getAbsolutePath();
                            commonLoad(privacy_path, getString(R.string.editor_publishing));
                            ivBmNext.setVisibility(View.VISIBLE);
                            break;
                        case "AboutDetail":
                            tvFaContinueRead.setTextColor(Color.parseColor("#0076a3"));
                            privacy_file = new File(froot.getAbsolutePath(), "about.html");
                            privacy_path = privacy_file.getAbsolutePath();
                            commonLoad(privacy_path, getString(R.string.about_the_merck_manuals));
                            break;
                    }
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the activity only while the fragment back stack has
                // entries. With an empty stack the arrow does nothing, so it cannot close the
                // activity.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Looks at the name of the top back-stack entry, or "" when the stack is empty. Only the name
     * "VideoPlayAbout" triggers work. In that case two entries are popped and a fresh
     * VideoPlayFragment is added. That fragment is built from this fragment's "videoResponse"
     * argument and is flagged with "TopicVideo".
     */
    public void internalBackpress() {
        try {
            int totalStackCount = getFragmentManager().getBackStackEntryCount();
            String currentFragment = totalStackCount >= 1 ? getFragmentManager().getBackStackEntryAt(totalStackCount - 1).getName() : "";
            if ("VideoPlayAbout".equals(currentFragment)) {
                Fragment fragment = new VideoPlayFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TopicVideo", "TopicVideo");
                bundle.putSerializable("videoResponse", getArguments().getSerializable("videoResponse"));
                fragment.setArguments(bundle);
                // popBackStack is asynchronous, so both pops are queued and run before or with the
                // transaction started by addFragment below.
                getFragmentManager().popBackStack();
                getFragmentManager().popBackStack();
                addFragment(fragment, null, "videoResponse");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the toolbar text before this fragment overwrites it in onResume, so onDetach can
     * restore it. The title is made non-clickable while the About screen is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            aboutTextView = getActivity().findViewById(R.id.toolbartext);
            aboutParentTitle = aboutTextView.getText().toString();
            aboutTextView.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the toolbar title to show after leaving. A known "Home" key from StorageUtil maps to
     * its screen title; for example, "News" restores the news title in either branch. The two
     * branches differ only in the fallback for an unknown key. The first uses the saved title when
     * it was non-empty and was not already the About title, and the second uses the About title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (!aboutParentTitle.equalsIgnoreCase("")
                    && !aboutParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else
                    setAppBarText(aboutParentTitle);
            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                    setAppBarText(R.string.sync_now);
                else
                    setAppBarText(getString(R.string.about_the_merck_manuals));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This check sits outside the try, so the flag is set whenever more than two back-stack
        // entries exist, even if restoring the title failed.
        if (getFragmentManager().getBackStackEntryCount() > 2) {
            HomeActivity.about_stop = true;
        }
    }

    /**
     * Wraps a local file path and a title in the "commonUrl" and "parent" keys that
     * ContributorsWebView receives. The transaction uses add, not replace, so this fragment and
     * its view stay underneath. Because it is put on the "AboutHome1" back stack, back returns
     * here. A failed commit, such as one after the activity saved its state, is only printed.
     */
    private void commonLoad(String privacy_path, String parent) {
        Bundle bundle = new Bundle();
        bundle.putString("commonUrl", privacy_path);
        Fragment fragment = new ContributorsWebView();
        bundle.putString("parent", parent);
        fragment.setArguments(bundle);
        try {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack("AboutHome1")
                    .add(R.id.container_fragment, fragment)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs each time the fragment becomes visible again, including after popping back from a
     * detail screen, so the toolbar shows the About title again.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            aboutTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.about_the_merck_manuals);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The WebView stays invisible until shortly after the page finishes, so a half-rendered page
     * is never shown. An initial scale of 1 combined with overview mode and a wide viewport lets
     * the page open zoomed out to fit the screen width.
     */
    private void setWebView() {
        setVisibilityForWebView(false);
        webAboutContent.setInitialScale(1);

        // Dark rendering follows the system night flag only where the WebView supports it. An
        // undefined night mode matches neither case and leaves the WebView's default.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {

            switch (getResources().getConfiguration().uiMode &
                    android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
                case android.content.res.Configuration.UI_MODE_NIGHT_NO:
                    WebSettingsCompat.setForceDark(webAboutContent.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                    break;
                case android.content.res.Configuration.UI_MODE_NIGHT_YES:
                    //Night mode
                    WebSettingsCompat.setForceDark(webAboutContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    break;
            }
        }
        webAboutContent.getSettings().setJavaScriptEnabled(true);
        webAboutContent.getSettings().setAllowFileAccess(true);
        webAboutContent.getSettings().setAllowContentAccess(true);
        webAboutContent.getSettings().setDomStorageEnabled(true);
        webAboutContent.getSettings().setLoadsImagesAutomatically(true);
        webAboutContent.getSettings().setBuiltInZoomControls(true);
        webAboutContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webAboutContent.getSettings().setDisplayZoomControls(false);
        webAboutContent.getSettings().setSupportZoom(true);
        webAboutContent.setWebChromeClient(new WebChromeClient());
        if (!webAboutContent.getSettings().getLoadWithOverviewMode()) {
            webAboutContent.getSettings().setLoadWithOverviewMode(true);
        }
        if (!webAboutContent.getSettings().getUseWideViewPort()) {
            webAboutContent.getSettings().setUseWideViewPort(true);
        }
        webAboutContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Builds the same about.html path that the first entry uses, so the inline view and the
        // About entry show the same page.
        final File dir1 = new File(ProfessionalApplication.filesDirectory,
                Configuration.VERSION2);
        String about_path = new File(dir1.getAbsolutePath(),
                "about.html").getAbsolutePath();
        try {
            File aboutFile = null;
            String path = null;
            if (about_path != null) {
                aboutFile = new File(about_path);
            }
            if (aboutFile != null) {
                path = aboutFile.getAbsolutePath();
            }
            webAboutContent.loadUrl("file://" + path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webAboutContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Web links are ignored; local topic pages open in TopicsFragment
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link on its own. Any
                // URL containing "http" is swallowed without action. URLs containing
                // "Contributors" load inside this same view, and other local .html links open a
                // topic.
                if (url.contains("https") || url.contains("http")) {

                } else if (url.contains("Contributors")) {
                    webAboutContent.loadUrl(url);
                } else if (url.contains("html")) {
                    // Topic id extraction, for example: ".../professional_folder2/abc123.html"
                    // splits into two parts, the second is "abc123.html", and dropping the last
                    // five characters (".html") gives "abc123". Without the folder marker, the id
                    // stays "" and a TopicsFragment is still opened.
                    String[] parts = null;
                    String subString = "";
                    parts = url.split("professional_folder2/");
                    if (parts != null && parts.length > 1) {
                        subString = parts[1];
                        subString = subString.substring(0, subString.length() - 5);
                    }
                    try {
                        Fragment fragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        // TopicsFragment reads the id from StorageUtil, as the other callers store it.
                        mStore.setString("topicId", subString);
                        bundle.putString("topicId", subString);
                        fragment.setArguments(bundle);
                        // The topic is added over this screen with the tag "TopicFragment" and the
                        // back-stack name "chapterFragment", so back returns to the About page.
                        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "TopicFragment").addToBackStack("chapterFragment").commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The Handler binds to the looper of the thread that calls onPageFinished, the UI
                // thread, so the runnable may touch views. The 200 ms delay gives the page time to
                // render before it becomes visible. This runs after every finished load, including
                // pages opened inside the view.
                final Handler handler = new Handler();
                // Create the Runnable object
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        setVisibilityForWebView(true);
                    }
                };
                handler.postDelayed(runnable, 200);
            }
        });
    }

    /**
     * INVISIBLE, unlike GONE, keeps the view's place in the layout, so the screen does not shift
     * when the page appears. The null check covers calls made before the view is found.
     */
    private void setVisibilityForWebView(boolean visible) {
        if (webAboutContent != null) {
            webAboutContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateTextSize() {
        // A new handler is made on each call and walks the current root view, so it sizes every
        // text view present at that moment.
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);

    }
    /**
     * Tries a fixed list of browser packages in order and sends the intent explicitly to the first
     * one the package manager can resolve. If none resolves, the package is cleared so the system
     * picks a handler.
     */
    private void launchWebUrl(String url) {
        try {
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            String[] browsers = {"com.android.chrome", "com.sec.android.app.sbrowser", "com.opera.browser", "com.microsoft.emmx", "com.tencent.mm", "com.UCMobile", "com.baidu.browser.apps", "com.mi.globalbrowser", "com.qihoo.browser"  };
            // If no listed package resolves, the link is opened by the default handler. The toast
            // shows only when startActivity throws ActivityNotFoundException.
            for (int i=0; i < browsers.length; i++) {
                launchBrowser.setPackage(browsers[i]);
                if (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(launchBrowser);
                    return;
                }
            }
            // Clearing the package turns the explicit intent back into an implicit one that any
            // app registered for ACTION_VIEW on this address can handle.
            launchBrowser.setPackage(null);
            startActivity(launchBrowser);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application available to open this link.", Toast.LENGTH_SHORT).show();
        }
    }
}
