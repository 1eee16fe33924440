/*
 * Renders the disclaimer resource as HTML-styled text and shows the disclaimer title while the
 * fragment is resumed. onAttach only saves the toolbar's current text and makes it non-clickable,
 * and onResume sets the disclaimer title. onDetach reads the "Home" key from StorageUtil and maps
 * each known section name to that section's title string. If no section matches, it uses the saved
 * title instead, or the about title when the saved one was empty or was itself the about title.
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
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

public class DisclaimerFragment extends BaseFragment implements TextSizeChange {
	private View mRootView;
	private StorageUtil mStore;
	private ImageView ivBmPrevious;
	private TextView disclaimerTextView;
	/**
	 * Empty until onAttach reads the toolbar. onDetach uses it both to choose a branch and as the
	 * fallback title.
	 */
	private String disclaimerParentTitle = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_abt_disclaimer,
				container, false);
		// This is the only place mStore is set, and onDetach reads the stored "Home" value through
		// it.
		mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
		ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
		TextView tvFaDisclaimerContent = (TextView) mRootView
				.findViewById(R.id.tvFaAboutContent);
		disclaimerTextView = getActivity().findViewById(
				R.id.toolbartext);

		// Html.fromHtml parses the resource's markup into styled text, so tags show as formatting
		// rather than as literal characters.
		tvFaDisclaimerContent.setText(Html
				.fromHtml(getString(R.string.about_disclaimer)));

		initListeners();
		updateTextSize();

		return mRootView;
	}

	/***
	 * Initialises the listeners
	 */
	private void initListeners() {
		ivBmPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only pops when the back stack has an entry; otherwise the tap is ignored.
				if(getFragmentManager().getBackStackEntryCount()>0)
				{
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
			disclaimerTextView = (TextView) activity
					.findViewById(R.id.toolbartext);
			// Saved before onResume sets the disclaimer title, so it holds whatever the previous
			// screen showed.
			disclaimerParentTitle = disclaimerTextView.getText().toString();
			disclaimerTextView.setClickable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Both branches map the same section names to the same titles and differ only in their
			// last else. For example, with Home set to an unknown value, an empty saved title
			// gives the about title, while a saved title of "Index" restores "Index". The matches
			// ignore case, so "news" also selects the news title.
			if (disclaimerParentTitle.equalsIgnoreCase("")
					|| disclaimerParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {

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
				} else if (mStore.getString("Home").equalsIgnoreCase(
						"MedicalTopics")) {
					setAppBarText(R.string.medical_topics);
				} else if (mStore.getString("Home").equalsIgnoreCase("About")) {
					setAppBarText(R.string.about_the_merck_manuals);
				} else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
					setAppBarText(R.string.faq);
				} else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					setAppBarText(R.string.sync_now);
				} else {
					// This fallback passes the resolved String rather than the resource id.
					setAppBarText(getString(R.string.about_the_merck_manuals));
				}
			} else {

				if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
					setAppBarText(R.string.videos);
				} else if (mStore.getString("Home").equalsIgnoreCase(
						"Resources")) {
					setAppBarText(R.string.resources);
				} else if (mStore.getString("Home").equalsIgnoreCase("News")) {
					setAppBarText(R.string.news);
				} else if (mStore.getString("Home")
						.equalsIgnoreCase("Favorites")) {
					setAppBarText(R.string.favourites);
				} else if (mStore.getString("Home")
						.equalsIgnoreCase("Settings")) {
					setAppBarText(R.string.settings);
				} else if (mStore.getString("Home").equalsIgnoreCase(
						"Calculator")) {
					setAppBarText(R.string.clinical_calculators);
				} else if (mStore.getString("Home").equalsIgnoreCase(
						"MedicalTopics")) {
					setAppBarText(R.string.medical_topics);
				} else if (mStore.getString("Home").equalsIgnoreCase("About")) {
					setAppBarText(R.string.about_the_merck_manuals);
				} else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
					setAppBarText(R.string.faq);
				} else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					setAppBarText(R.string.sync_now);
				} else {
					// Reached only when the saved title was non-empty, was not the about title,
					// and Home matched no section.
					setAppBarText(disclaimerParentTitle);
				}

			}
		} catch (Exception e) {
			// If the lookup throws, the toolbar keeps the disclaimer title set in onResume.
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try {
			disclaimerTextView = getActivity().findViewById(
					R.id.toolbartext);
			// Setting the title here, rather than in onAttach, shows it again when a later screen
			// is popped back to this one.
			setAppBarText( R.string.disclaimer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateTextSize() {
		new TextViewUiHandler().updateTextViewSizes(mRootView);
	}
}
