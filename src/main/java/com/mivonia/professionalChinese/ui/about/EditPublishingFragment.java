/*
 * Shows a static editing-and-publishing screen built from seven HTML-formatted string resources,
 * each parsed with Html.fromHtml into its own text view. The toolbar title is saved in onAttach,
 * set to the editor-publishing title on every resume, and chosen again in onDetach from the stored
 * "Home" section name, falling back to the saved title or to the about title. The previous button
 * goes back only when the fragment back stack is not empty.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

public class EditPublishingFragment extends BaseFragment {

    private ImageView ivBmPrevious;
    /**
     * Toolbar text at attach time, before onResume replaces it; it stays empty if that capture
     * fails, which sends onDetach to its second branch.
     */
    private String editPublishParentTitle = "";
    private TextView editPublishTextView;
    /**
     * Read only in onDetach; getInstance is called in onCreateView without a try, so a failure
     * there is not caught.
     */
    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {// Defines the xml file for the fragment
        View mAdvancedSettingsView = inflater.inflate(R.layout.fragment_abt_edit_publishing, container, false);

        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        ivBmPrevious = mAdvancedSettingsView.findViewById(R.id.mIvBmbPrevious);
        TextView tvAbtContent1 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent1);
        TextView tvAbtContent2 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent2);
        TextView tvAbtContent3 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent3);
        TextView tvAbtContent4 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent4);
        TextView tvAbtContent5 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent5);
        TextView tvAbtContent6 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent6);
        TextView tvAbtContent7 = mAdvancedSettingsView.findViewById(R.id.tvFaAboutContent7);

        //Initialize the AppBar TextView
        editPublishTextView = getActivity().findViewById(R.id.toolbartext);

        // Each resource holds HTML markup, which fromHtml converts into styled text before it is
        // displayed.
        tvAbtContent1.setText(Html.fromHtml(getString(R.string.about_edit_publishing1)));
        tvAbtContent2.setText(Html.fromHtml(getString(R.string.about_edit_publishing2)));
        tvAbtContent3.setText(Html.fromHtml(getString(R.string.about_edit_publishing3)));
        tvAbtContent4.setText(Html.fromHtml(getString(R.string.about_edit_publishing4)));
        tvAbtContent5.setText(Html.fromHtml(getString(R.string.about_edit_publishing5)));
        tvAbtContent6.setText(Html.fromHtml(getString(R.string.about_edit_publishing6)));
        tvAbtContent7.setText(Html.fromHtml(getString(R.string.about_edit_publishing7)));

        // Must run after ivBmPrevious is found above, otherwise the listener would be set on a
        // null view.
        initListeners();
        return mAdvancedSettingsView;
    }

    private void initListeners() {
        /**
         * This listener is used to close the current fragment on the top of the parent fragment, just like Android back click.
         */
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty back stack the tap does nothing, so this button never hands an
                // empty stack to the activity's back handling.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs before onCreateView; it records the previous screen's toolbar text and makes the title
     * non-clickable while this screen is shown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            //get parent toolbar title
            editPublishTextView = getActivity().findViewById(R.id.toolbartext);
            editPublishParentTitle = editPublishTextView.getText().toString();
            editPublishTextView.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the toolbar title to restore by matching the stored "Home" value case-insensitively.
     * Both branches map the same ten names to the same titles and differ only when none matches:
     * the first restores the saved parent title, the second shows the about title. For example, a
     * saved title "FAQ" with Home "Settings" restores the settings title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (!editPublishParentTitle.equalsIgnoreCase("") && !editPublishParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);

                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);

                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);

                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);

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
                    setAppBarText(editPublishParentTitle);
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
                    setAppBarText(getString(R.string.about_the_merck_manuals));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets this screen's title each time it resumes; the parent title was already captured in
     * onAttach, so onDetach can still restore it.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            editPublishTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.editor_publishing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
