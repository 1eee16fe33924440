/*
 * Shows a static about page and swaps the hosting activity's toolbar title while the fragment is
 * attached. onAttach saves the toolbar's current text and then sets the about title. onDetach
 * writes the saved text back, and onResume sets the about title again whenever the fragment
 * returns to the foreground. The back image defers to the activity's own back handling, and text
 * sizes are scaled once the layout is inflated.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

public class AboutDetailFragment extends BaseFragment implements TextSizeChange {
	private View mRootView;
	private ImageView ivBmPrevious;
	private TextView textView;
	/**
	 * Toolbar text saved in onAttach for onDetach to restore; it stays empty if that lookup
	 * throws.
	 */
	private String parentTitle = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_about_detail, container,
				false);
		ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
		textView = getActivity().findViewById(R.id.toolbartext);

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
				// With an empty back stack the tap does nothing, so this image cannot close the
				// activity itself.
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
	public void onAttach(Activity activity){
		super.onAttach(activity);
		try{
			textView = activity.findViewById(R.id.toolbartext);
			// This read must come before the setAppBarText call below, or the saved title would
			// already be the about title.
			parentTitle = textView.getText().toString();
			textView.setClickable(false);
			setAppBarText( R.string.about_the_merck_manuals);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
		try{
			setAppBarText(parentTitle);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try {
			textView = getActivity().findViewById(R.id.toolbartext);
			setAppBarText( R.string.about_the_merck_manuals);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateTextSize() {
		// Also called from onCreateView, so it needs mRootView to be inflated first.
		new TextViewUiHandler().updateTextViewSizes(mRootView);
	}
}
