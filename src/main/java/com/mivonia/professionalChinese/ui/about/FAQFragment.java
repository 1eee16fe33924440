/*
 * Shows a help screen with two expandable question-and-answer lists, a link to the app tour and an
 * offline error overlay, and manages the shared toolbar title while it is on screen. onAttach
 * saves the current toolbar title, onResume replaces it with the FAQ title, and onDetach chooses a
 * title to restore from the stored "Home" value. onCreateView inflates the layout, builds each
 * list's headers and answers, and hands them to FaqExpandableListAdapter together with this
 * fragment. It then sizes each list to its content, and later group clicks resize a list to the
 * state it is about to take. callAlertDialog checks the network, then asks for confirmation before
 * an email intent leaves the app.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.ui.about.adapter.FaqExpandableListAdapter;
import com.mivonia.professionalChinese.ui.helpGuide.FeatureGuideActivity;
import com.mivonia.professionalChinese.utils.MyTagHandler;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TextSizeChange so its text sizes can be refreshed through updateTextSize, which
 * onCreateView also runs once after inflating the layout.
 */
public class FAQFragment extends BaseFragment implements TextSizeChange {

    /**
     * Toolbar title captured in onAttach before this fragment replaces it. The empty default tells
     * onDetach that no title was saved, so it falls back to the About title string instead of
     * restoring an empty title.
     */
    private String faqParentTitle = "";
    /**
     * Belongs to the host activity's toolbar, not to this fragment's layout, so it is looked up
     * through getActivity() in onAttach, onCreateView and onResume.
     */
    private TextView faqTextView;
    private View mRootView;
    private ImageView ivBmPrevious;
    /**
     * Overlay shown when there is no network; it is brought to the front so it covers the lists
     * until the close button hides it again.
     */
    private LinearLayout mErrorPage;
    private ProfessionalApplication application;
    private StorageUtil mStore;
    private TextView errtextview2;

    /**
     * Each of these paired fields has one member for the "how to use" list and one for the "about
     * the manual" list; the header list and child map of a pair are rebuilt together by the
     * matching prepare method.
     */
    ExpandableListAdapter ELAdapterHowToUse, ELAdapterAboutTheManual;
    HashMap<String, List<String>> listDataChildHowToUse, listDataChildAboutTheManual;
    List<String> listDataHeaderHowToUse, listDataHeaderAboutTheManual;
    ExpandableListView ELVHowToUse, ELVAboutTheManual;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_abt_faq, container, false);
        // mStore is first set here, so onDetach can only read the stored "Home" value once a view
        // has been created; before that its lookups throw and are caught there.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        application = (ProfessionalApplication) getActivity().getApplication();
        TextView tvAppTour = mRootView.findViewById(R.id.mTvAppTour);

        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        Button buttonRetry = mRootView.findViewById(R.id.button1);
        Button buttonClose = mRootView.findViewById(R.id.button2);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);

        ELVHowToUse = mRootView.findViewById(R.id.ELVHowToUse);
        ELVAboutTheManual = mRootView.findViewById(R.id.ELVAboutTheManual);


        // Fetched from the activity because the toolbar text lives outside mRootView.
        faqTextView = getActivity().findViewById(R.id.toolbartext);

        // Must run after mRootView is inflated, because updateTextSize walks mRootView to resize
        // its text views.
        updateTextSize();

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button does not retry anything here; it only opens the device's Wi-Fi
                // settings and leaves the error page visible.
                ProfessionalApplication.openWifiSettings();
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorPage.setVisibility(View.GONE);
            }
        });


        // The string resource holds HTML markup; MyTagHandler is passed to handle tags that
        // Html.fromHtml does not support itself.
        tvAppTour.setText(Html.fromHtml(getString(R.string.SeeAlsoAppTour), null, new MyTagHandler()));


        createExpandableHowToUse();
        createExpandableAboutTheManual();
        // Link clicks in the app tour text go through this handler rather than the default link
        // opener.
        tvAppTour.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(String url) {
                // Only a URL containing "App_Tour" does anything; any other link in this text is
                // ignored.
                if (url.contains("App_Tour")) {
                    try {
                        Intent appTur = new Intent(getActivity().getBaseContext(), FeatureGuideActivity.class);
                        // The "FromPage" extra tells FeatureGuideActivity that it was opened from
                        // the FAQ screen.
                        appTur.putExtra("FromPage", "FAQ");
                        startActivity(appTur);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initListeners();
        return mRootView;
    }

    /**
     * Checks connectivity before showing the confirmation dialog; when offline, it shows the error
     * overlay with the not-connected message instead of a dialog.
     */
    public void callAlertDialog(String url) {

        if (application.isNetworkAvailable()) {
            createAlertDialog(url);
        } else {
            mErrorPage.bringToFront();
            mErrorPage.setVisibility(View.VISIBLE);
            errtextview2.setText(R.string.not_connected);
        }
    }

    /**
     * Both lists are set up the same way: prepare the data, attach an adapter that also receives
     * this fragment and the activity's fragment manager, size the list to its content, then add
     * listeners.
     */
    private void createExpandableHowToUse() {
        prepareListDataHowToUse();
        ELAdapterHowToUse = new FaqExpandableListAdapter(getActivity(), this, listDataHeaderHowToUse, listDataChildHowToUse, getActivity().getSupportFragmentManager());
        // setting list adapter
        ELVHowToUse.setAdapter(ELAdapterHowToUse);
        // Sizes the list once at creation. Passing false selects the smaller fixed padding in
        // setListViewHeight.
        setListViewHeight(ELVHowToUse, false);
        // Listview Group click listener
        ELVHowToUse.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Runs before the list toggles the clicked group, so the height is computed for
                // the group's state after the click. Returning false lets ExpandableListView then
                // do its normal expand or collapse.
                setListViewHeight(parent, groupPosition);
                return false;
            }
        });
        // Listview Group expanded listener
        ELVHowToUse.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // Listview Group collapsed listener
        ELVHowToUse.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        ELVHowToUse.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });
    }

    private void createExpandableAboutTheManual() {
        prepareListDataAboutTheManual();
        ELAdapterAboutTheManual = new FaqExpandableListAdapter(getActivity(), this, listDataHeaderAboutTheManual, listDataChildAboutTheManual, getActivity().getSupportFragmentManager());
        // setting list adapter
        ELVAboutTheManual.setAdapter(ELAdapterAboutTheManual);
        // Passing true selects the larger fixed padding for this list, 190 px instead of the 50 px
        // used for the other list.
        setListViewHeight(ELVAboutTheManual, true);
        // Listview Group click listener
        ELVAboutTheManual.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {

                // Resizes for the post-click state before the default toggle runs, just as the
                // other list does.
                setListViewHeight(parent, groupPosition);

                return false;
            }
        });
        // Listview Group expanded listener
        ELVAboutTheManual.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        // Listview Group collapsed listener
        ELVAboutTheManual.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

        // Listview on child click listener
        ELVAboutTheManual.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                return false;
            }
        });
    }

    private void initListeners() {

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches call onBackPressed; only the branch taken when the fragment back
                // stack has entries catches and prints an exception.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    /**
     * The dialog is not cancelable, so it closes only through one of its buttons. The positive
     * button acts only when the URL contains the permissions mailing address; for any other URL it
     * does nothing.
     */
    private void createAlertDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false)
                .setMessage(R.string.proceed_outside_app)
                .setNegativeButton(getString(R.string.noThanks), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.proceed), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = null;

                        if (url.contains("permissions@publisher.example")) {

                            // Connectivity is checked again here because it may have changed while
                            // the dialog was open.
                            if (application.isNetworkAvailable()) {
                                intent = new Intent(Intent.ACTION_SEND);
                      /* Fill it with Data */
                                intent.setType("text/plain");
                                // EXTRA_EMAIL expects an array of recipient addresses, so the
                                // single URL is wrapped in a one-element array.
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{url});
                                intent.putExtra(Intent.EXTRA_SUBJECT, "来自示例诊疗手册应用程序");
                                intent.putExtra(Intent.EXTRA_TEXT, "请在此处输入您的电子邮件文本。" +
                                        "\n\n" + "注释：如要报告使用药物产生的不良反应，请不要在此处发送电子邮件，而是按照前面页面上的说明。");

                                intent.setType("text/plain");

                                // Prefer a Gmail activity if one can handle the intent
                                List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                                ResolveInfo info = null;
                                // Keeps the last resolved activity whose package name ends in
                                // ".gm" or whose class name contains "gmail". If none match, info
                                // stays null and the intent remains implicit, so the system picks
                                // the handler.
                                for (ResolveInfo resolveInfo : resInfo) {
                                    if (resolveInfo.activityInfo.packageName.endsWith(".gm") ||
                                            resolveInfo.activityInfo.name.toLowerCase().contains("gmail")) {
                                        info = resolveInfo;
                                    }
                                }

                                // Setting the class name makes the intent explicit and sends it
                                // straight to the matched activity.
                                if (info != null) intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                                startActivity(intent);
                            } else {
                                mErrorPage.bringToFront();
                                mErrorPage.setVisibility(View.VISIBLE);
                                errtextview2.setText(R.string.not_connected);
                            }
                            // Dismissed in both the online and offline cases, so an offline user
                            // is left with the error overlay and no dialog.
                            dialogInterface.dismiss();
                        }
                    }
                }).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            faqTextView = getActivity().findViewById(R.id.toolbartext);
            faqParentTitle = faqTextView.getText().toString();
            faqTextView.setClickable(false);
        } catch (Exception e) {
            // If the toolbar view is missing, faqParentTitle stays empty and onDetach takes its
            // fallback branch.
            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // This branch is taken when a title other than About was saved, so for an unknown
            // "Home" value that saved title is restored.
            if (!faqParentTitle.equalsIgnoreCase("")
                    && !faqParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    // Example: "Home" holds an unlisted value and the saved title was a topic
                    // name, so that topic name goes back into the toolbar.
                    setAppBarText(faqParentTitle);
                }

            } else {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Calculator")) {
                    setAppBarText(R.string.clinical_calculators);
                } else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
                    setAppBarText(R.string.medical_topics);
                } else if (mStore.getString("Home").equalsIgnoreCase("About")) {
                    setAppBarText(R.string.about_the_merck_manuals);
                } else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
                    setAppBarText(R.string.faq);
                } else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
                    setAppBarText(R.string.sync_now);
                } else {
                    // Here the saved title was empty or the About title, so the About title is
                    // used as the fallback.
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
            // Looked up again on every resume so the FAQ title is restored after a screen opened
            // from here, such as the app tour, returns.
            faqTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.faq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Preparing the list data
     */
    private void prepareListDataHowToUse() {
        listDataHeaderHowToUse = new ArrayList<String>();
        listDataChildHowToUse = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeaderHowToUse.add(getString(R.string.hTitle1));
        listDataHeaderHowToUse.add(getString(R.string.hTitle2));
        listDataHeaderHowToUse.add(getString(R.string.hTitle3));
        listDataHeaderHowToUse.add(getString(R.string.hTitle4));
        listDataHeaderHowToUse.add(getString(R.string.hTitle5));
        listDataHeaderHowToUse.add(getString(R.string.hTitle6));
        listDataHeaderHowToUse.add(getString(R.string.hTitle7));

        // Adding child data
        List<String> content1 = new ArrayList<String>();
        content1.add(getString(R.string.hContent1));

        List<String> content2 = new ArrayList<String>();
        content2.add(getString(R.string.hContent2));

        List<String> content3 = new ArrayList<String>();
        content3.add(getString(R.string.hContent3));

        List<String> content4 = new ArrayList<String>();
        content4.add(getString(R.string.hContent4));

        List<String> content5 = new ArrayList<String>();
        content5.add(getString(R.string.hContent5));

        List<String> content6 = new ArrayList<String>();
        content6.add(getString(R.string.hContent6));

        List<String> content7 = new ArrayList<String>();
        content7.add(getString(R.string.hContent7));

        listDataChildHowToUse.put(listDataHeaderHowToUse.get(0), content1); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(1), content2); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(2), content3); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(3), content4); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(4), content5); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(5), content6); // Header, Child data
        listDataChildHowToUse.put(listDataHeaderHowToUse.get(6), content7); // Header, Child data

    }

    /*
     * Preparing the list data
     */
    private void prepareListDataAboutTheManual() {
        listDataHeaderAboutTheManual = new ArrayList<String>();
        listDataChildAboutTheManual = new HashMap<String, List<String>>();

        // Adding header data
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle1));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle2));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle3));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle4));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle5));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle6));
        listDataHeaderAboutTheManual.add(getString(R.string.aTitle7));

        // Adding child data
        List<String> content1 = new ArrayList<String>();
        content1.add(getString(R.string.aContent1));


        List<String> content2 = new ArrayList<String>();
        content2.add(getString(R.string.aContent2));

        List<String> content3 = new ArrayList<String>();
        content3.add(getString(R.string.aContent3));

        List<String> content4 = new ArrayList<String>();
        content4.add(getString(R.string.aContent4));


        List<String> content5 = new ArrayList<String>();
        content5.add(getString(R.string.aContent5));

        List<String> content6 = new ArrayList<String>();
        content6.add(getString(R.string.aContent6));

        List<String> content7 = new ArrayList<String>();
        content7.add(getString(R.string.aContent7));

        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(0), content1); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(1), content2); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(2), content3); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(3), content4); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(4), content5); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(5), content6); // Header, Child data
        listDataChildAboutTheManual.put(listDataHeaderAboutTheManual.get(6), content7); // Header, Child data

    }

    /**
     * Fixes the list's height to the height of its full content, so every group and every child of
     * an expanded group fit without the list scrolling on its own. Rows are measured with a zero
     * spec, which is UNSPECIFIED for both width and height.
     */
    private void setListViewHeight(ExpandableListView listView, boolean manual) {
        try {
            ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, true, null, listView);
                groupItem.measure(0, 0);

                totalHeight += groupItem.getMeasuredHeight();

                // Children are counted only for groups that are already expanded. At creation this
                // normally adds nothing, since groups start collapsed.
                if (listView.isGroupExpanded(i)) {
                    for (int a = 0; a < listAdapter.getChildrenCount(i); a++) {
                        View listItem = listAdapter.getChildView(i, a, false, null, listView);
                        listItem.measure(0, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            if (manual) {
                // Adds one divider between each pair of groups plus a fixed padding in pixels.
                // Example: 7 groups of 100 px with a 2 px divider and none expanded give 700 + 12
                // + 190 = 892 px here, or 700 + 12 + 50 = 762 px in the other branch.
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1)) + 70 + 120;
            } else {
                params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1)) + 40 + 10;
            }
            listView.setLayoutParams(params);

            listView.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recomputes the height for a click on the given group. Rows are measured at the list's
     * current exact width so that wrapped text gets its true height, and no extra padding is
     * added, unlike the creation-time version.
     */
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        try {
            ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
            int totalHeight = 0;
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.EXACTLY);
            for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                View groupItem = listAdapter.getGroupView(i, false, null, listView);
                groupItem.measure(desiredWidth, 0);

                totalHeight += groupItem.getMeasuredHeight();

                // The clicked group is about to toggle, so count it in its future state
                if (((listView.isGroupExpanded(i)) && (i != group))
                        || ((!listView.isGroupExpanded(i)) && (i == group))) {
                    for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                        View listItem = listAdapter.getChildView(i, j, false, null,
                                listView);
                        listItem.measure(desiredWidth, 0);
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
            // Guards against a near-zero or negative result, for example with no groups, where the
            // divider term becomes negative; such a list gets 200 px.
            if (height < 10) {
                height = 200;
            }
            params.height = height;
            // The new height applies at the next layout pass, which requestLayout schedules.
            listView.setLayoutParams(params);
            listView.requestLayout();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void updateTextSize() {
        // Creates a fresh handler on each call and applies the current text size setting to the
        // text views under mRootView.
        TextViewUiHandler TextViewUiHandler = new TextViewUiHandler();
        TextViewUiHandler.updateTextViewSizes(mRootView);
    }
}
