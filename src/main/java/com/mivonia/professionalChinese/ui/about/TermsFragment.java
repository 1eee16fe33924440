/*
 * Shows terms-of-use text as four HTML-formatted TextViews taken from string resources. In two of
 * them, tapping an http link opens a confirmation prompt and then the clicked address in an
 * outside app. When offline, those links raise an in-layout error panel instead; its buttons open
 * Wi-Fi settings or hide it. As on the report screen, onAttach saves the toolbar title, onResume
 * sets a fixed terms title, and onDetach restores a title chosen from the stored "Home" key.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.AlertDialog;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

/**
 * Implements TextSizeChange so its view tree can be re-sized on request through updateTextSize.
 */
public class TermsFragment extends BaseFragment implements TextSizeChange {

	private ImageView ivBmPrevious;
	private TextView termsTextView;
	/**
	 * Toolbar text saved in onAttach. An empty value makes onDetach use the about title as its
	 * fallback.
	 */
	private String termsParentTitle = "";
	private ProfessionalApplication application;
	private LinearLayout mErrorPage;
	private TextView errtextview2;
	private View mRootView;
	/**
	 * Assigned in onCreateView and read only in onDetach, where an unset store throws and the
	 * exception is caught.
	 */
	private StorageUtil mStore;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_abt_terms, container, false);
		mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

		// The toolbar title belongs to the activity layout, so it is looked up through
		// getActivity().
		termsTextView = getActivity().findViewById(R.id.toolbartext);

		application = (ProfessionalApplication) getActivity().getApplication();

		TextView aboutContent1 = mRootView.findViewById(R.id.tvFaAboutContent);
		TextView aboutContent2 = mRootView.findViewById(R.id.tvFaAboutContent2);
		TextView aboutContent3 = mRootView.findViewById(R.id.tvFaAboutContent3);
		TextView aboutContent5 = mRootView.findViewById(R.id.tvFaAboutHeader);

		// Each block is rendered from an HTML string resource, so links and bold text come from
		// the resource markup.
		aboutContent5.setText(Html.fromHtml(getString(R.string.about_terms)));
		aboutContent1.setText(Html.fromHtml(getString(R.string.about_terms_of_use)));
		aboutContent2.setText(Html.fromHtml(getString(R.string.about_terms_of_use2)));
		aboutContent3.setText(Html.fromHtml(getString(R.string.about_terms_of_use3)));

		ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
		mErrorPage = mRootView.findViewById(R.id.mErrorPage);

		// The error-panel buttons are kept as locals because only their listeners, set just below,
		// need them.
		Button button = mRootView.findViewById(R.id.button1);
		Button button2 = mRootView.findViewById(R.id.button2);
		errtextview2 = mRootView.findViewById(R.id.errtextview2);
		// Runs after inflation, since it walks mRootView.
		updateTextSize();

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

		aboutContent1.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(final String newURL) {
			}

		});

		aboutContent2.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(final String newURL) {
				// Only targets containing "http" react; any other link type in this block is
				// ignored.
				if (newURL.contains("http")) {
					// When online, the user must confirm before leaving the app. Otherwise the
					// shared error panel appears with the not-connected message.
					if (application.isNetworkAvailable()) {
						createAlertDialog(newURL);
					} else {
						mErrorPage.bringToFront();
						mErrorPage.setVisibility(View.VISIBLE);
						errtextview2.setText(R.string.not_connected);
					}
				}
			}

		});

		aboutContent3.setMovementMethod(new TextViewLinkHandler() {
			@Override
			public void onLinkClick(final String newURL) {
				if (newURL.contains("http")) {
					if (application.isNetworkAvailable()) {
						createAlertDialog(newURL);
					} else {
						mErrorPage.bringToFront();
						mErrorPage.setVisibility(View.VISIBLE);
						errtextview2.setText(R.string.not_connected);
					}
				}
			}

		});

		// Attaches the back-icon listener; it relies on ivBmPrevious having been found above.
		initListeners();

		return mRootView;
	}

	private void initListeners() {
		ivBmPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Goes back only when the back stack has entries; with an empty stack the tap does
				// nothing.
				if (getFragmentManager().getBackStackEntryCount() > 0)
					try {
						getActivity().onBackPressed();

					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	/**
	 * Confirmation prompt for leaving the app. It cannot be cancelled by back or an outside tap,
	 * so one of its two buttons must be chosen.
	 */
	private void createAlertDialog(final String newUrl) {

		new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the report screen, this opens the clicked URL itself through ACTION_VIEW.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
				startActivity(myIntent);
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before this screen changes the title, so the previous screen's title is saved and
		// title clicks are disabled.
		super.onAttach(activity);
		try {
			termsTextView = activity.findViewById(R.id.toolbartext);
			termsParentTitle = termsTextView.getText().toString();
			termsTextView.setClickable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The "Home" mapping matches the report screen's, ignoring case. For an unknown "Home"
			// value, this branch restores the saved title.
			if (!termsParentTitle.equalsIgnoreCase("") && !termsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
				if (mStore.getString("Home").equalsIgnoreCase("Videos"))
					setAppBarText(R.string.videos);
				else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
					setAppBarText(R.string.resources);
				else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
					setAppBarText(R.string.settings);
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
					setAppBarText(termsParentTitle);
			} else {
				// Used when the saved title is empty or is the about title; an unknown "Home"
				// value here yields the about title.
				if (mStore.getString("Home").equalsIgnoreCase("Videos"))
					setAppBarText(R.string.videos);
				else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
					setAppBarText(R.string.resources);
				else if (mStore.getString("Home").equalsIgnoreCase("News"))
					setAppBarText(R.string.news);
				else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
					setAppBarText(R.string.settings);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			termsTextView = getActivity().findViewById(R.id.toolbartext);
			// Sets a literal title string rather than a string resource.
			setAppBarText("MedGuide 用户协议");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateTextSize() {
		// A new handler is created on each call and applied to the whole root view.
		TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
		textViewUiHandler.updateTextViewSizes(mRootView);
	}
}
