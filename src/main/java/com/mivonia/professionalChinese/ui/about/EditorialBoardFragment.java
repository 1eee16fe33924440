/*
 * Builds a screen of header and content rows from two string arrays, and manages the shared
 * toolbar title around that screen. onCreateView inflates the layout, appends one row per header
 * to the main container, and wires the back arrow. The arrow only goes back when the fragment back
 * stack has an entry. onAttach records the toolbar's current title and makes it unclickable.
 * onResume sets the editorial board title, and onDetach restores a title chosen from the "Home"
 * value in StorageUtil.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

@SuppressWarnings({"deprecation", "ResultOfMethodCallIgnored"})
public class EditorialBoardFragment extends BaseFragment {
    private View mRootView;
    // Read only in onDetach, but assigned only in onCreateView; if the view was never created, the
    // resulting exception is caught there and the title is left unchanged.
    private StorageUtil mStore;
    private TextView editBoardTextView;
    private ImageView ivBmPrevious;
    private LinearLayout llMain;
    // Toolbar title seen at attach time; it stays empty if that lookup throws, which sends
    // onDetach into its fallback branch.
    private String editBoardParentTitle = "";

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        mRootView = paramLayoutInflater.inflate(R.layout.fragment_abt_editorial, paramViewGroup, false);
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        llMain = mRootView.findViewById(R.id.llFaeMain);

        // The toolbar belongs to the activity, not to this fragment's layout, so it is looked up
        // on getActivity().
        editBoardTextView = getActivity().findViewById(R.id.toolbartext);

        this.initViews();
        this.initListeners();

        return mRootView;
    }

    // Pairs the two arrays by index: row i shows editorial_header[i] and editorial_content[i].
    // With 3 headers and 3 contents, three rows are appended in array order. A content array
    // shorter than the header array throws ArrayIndexOutOfBoundsException.
    private void initViews() {
        Resources res = getResources();

        String[] editorial_header = res.getStringArray(R.array.editorial_header);
        String[] editorial_content = res.getStringArray(R.array.editorial_content);
        for (int i = 0; i < editorial_header.length; i++) {
            // The inflater is fetched for each row; if it is null or the lookup throws, that row
            // is skipped and the list comes out shorter.
            LayoutInflater inflater = null;
            try {
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (inflater != null) {
                // Inflating with a null parent drops the row root's XML layout params, so addView
                // gives it the LinearLayout defaults.
                View vi = inflater.inflate(R.layout.editorial_row_about, null);

                TextView tvHeader = vi.findViewById(R.id.mTvEraHeader);
                TextView tvContent = vi.findViewById(R.id.mTvEraContent);

                tvHeader.setText(editorial_header[i]);
                tvContent.setText(editorial_content[i]);

                llMain.addView(vi);
            }
        }
        // Must be found before initListeners runs, which attaches the click handler to this view.
        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
    }

    private void initListeners() {
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty back stack the click does nothing.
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


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            editBoardTextView = (TextView) activity
                    .findViewById(R.id.toolbartext);
            // Saved before onResume overwrites the title, so that onDetach can put it back.
            editBoardParentTitle = editBoardTextView.getText().toString();
            editBoardTextView.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Both branches map the same "Home" keys to the same titles and differ only in the
            // final else. A remembered title that is non-empty and not the about title is restored
            // for an unknown key; otherwise the about title is used. For example, "News" always
            // gives the news title, while an unlisted key with a remembered "Drugs" gives "Drugs".
            if ((!editBoardParentTitle.equalsIgnoreCase("")) && (!editBoardParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
                // getString("Home") is called again for every comparison; if it ever returns null,
                // the NullPointerException is caught below and no title is set.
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
                }
                else {
                    setAppBarText(editBoardParentTitle);
                }
            } else {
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
                        .equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
                } else if (mStore.getString("Home")
                        .equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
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
            editBoardTextView = getActivity().findViewById(R.id.toolbartext);
            // Runs on every resume, so the title returns to the editorial board title after any
            // screen placed on top changes it.
            setAppBarText(R.string.editorial_board);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
