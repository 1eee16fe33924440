/*
 * Shows a list of lab-value topics read from a JSON file in the app's content folder, and opens a
 * detail fragment for the tapped topic. onCreateView parses the file with Gson into
 * chapterTopicsList, which the item click handler reads. Each click saves its argument bundle in
 * nextFragmentBundle, so the next button can reopen the same detail later. The about icon clears
 * that bundle and sets nextFragment, so the next button then opens the about screen instead.
 * onAttach records the toolbar title, onResume sets it to the lab values string, and onDetach
 * writes the recorded title back.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.LabValuesAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.io.File;
import java.util.List;

public class LabValuesFragment extends Fragment {

	private TextView textView;
	private ImageView ivBmNext;
	/**
	 * Toolbar title captured in onAttach before this fragment changes it, and written back in
	 * onDetach.
	 */
	private String parentTitle = "";
	/**
	 * Parsed topics; stays null if reading or parsing throws, since that exception is caught and
	 * only printed.
	 */
	private List<ChapterTopics> chapterTopicsList;
	/**
	 * Becomes "AboutHomeFragment" once the about icon is tapped; the next button checks it only
	 * when nextFragmentBundle is null.
	 */
	private String nextFragment = "";
	/**
	 * Arguments of the last opened detail screen; while non-null the next button reopens that
	 * detail, taking priority over nextFragment.
	 */
	private Bundle nextFragmentBundle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lab_values, container,
				false);

		ListView listView = (ListView) view.findViewById(R.id.mInvlListView);
		ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
		ImageView mIvBmbPrevious = (ImageView) view
				.findViewById(R.id.mIvBmbPrevious);
		ImageView mIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);

		/* Parent Title Displaying */
		textView = (TextView) getActivity().findViewById(R.id.toolbartext);
		textView.setText(R.string.labvalues);

		try {
			// The file read below is filesDirectory/VERSION2/Json/labvalues.json.
			File appDirectory = new File(
					ProfessionalApplication.filesDirectory, Configuration.VERSION2);
			if (!appDirectory.exists())
				getFragmentManager().popBackStack();
			File jsonDir = new File(appDirectory.getAbsolutePath(), "Json");

			File jsonFile1 = new File(jsonDir.getAbsolutePath(),
					"labvalues.json");		
			
			String json = HomeActivity.readFile(jsonFile1.getAbsolutePath());

			// The anonymous TypeToken subclass keeps the full List<ChapterTopics> type, so Gson
			// builds ChapterTopics elements rather than generic maps.
			chapterTopicsList = new Gson().fromJson(json,
					new TypeToken<List<ChapterTopics>>() {
					}.getType());
			listView.setAdapter(new LabValuesAdapter(getActivity(),
					chapterTopicsList));

		} catch (Exception e) {
			e.printStackTrace();

		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				ChapterTopics chapterTopic = chapterTopicsList.get(position);
				LabValuesDetailFragment lvsFragment = new LabValuesDetailFragment();
				if (chapterTopicsList != null && chapterTopicsList.size() != 0) {
					Bundle assMediaBundle = new Bundle();
					assMediaBundle.putSerializable("labValuesResponse",
							chapterTopic);

					lvsFragment.setArguments(assMediaBundle);
					// Kept so the next button can reopen this same topic after the user has gone
					// back to the list.
					nextFragmentBundle = assMediaBundle;

					try {
						// add keeps this list underneath the detail, and the back stack entry lets
						// back remove only the detail.
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.add(R.id.container_fragment, lvsFragment)
								.addToBackStack("labValuesFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Once any detail has been opened, the next button becomes visible.
				ivBmNext.setVisibility(view.VISIBLE);
			}
		});

		/* Click on about image icon */
		mIvLcAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the detail bundle makes the next button fall through to its about
				// branch.
				nextFragmentBundle = null;
				Bundle chapBundle = new Bundle();
				// The bundle gets the value nextFragment had before this tap: the first tap sends
				// "" and then sets "AboutHomeFragment", while a later tap sends
				// "AboutHomeFragment".
				chapBundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				android.app.Fragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(chapBundle);
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, aboutFragment,
								"AboutHomeFragment").addToBackStack("homeFragment1")
						.commit();
				// 0 is View.VISIBLE.
				ivBmNext.setVisibility(0);
			}
		});

		/* Next Button Visibility */
		if (nextFragmentBundle != null)
			ivBmNext.setVisibility(0);

		// Reopens the last detail from its saved bundle if there is one, otherwise the about
		// screen if that was the last destination; with neither set, a tap does nothing.
		ivBmNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Occure click event on Lab Values Detail */
				if(nextFragmentBundle != null){
				LabValuesDetailFragment lvsDetailFragment = new LabValuesDetailFragment();
				lvsDetailFragment.setArguments(nextFragmentBundle);
				try {
					getActivity().getFragmentManager().beginTransaction()
							.add(R.id.container_fragment, lvsDetailFragment)
							.addToBackStack("labValuesFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				/* Occure click event on About Fragment */
				else if (nextFragment.equals("AboutHomeFragment")) {
					Bundle aboutBundle = new Bundle();
					aboutBundle.putString("nextFragment", nextFragment);
					AboutHomeFragment aboutFragment = new AboutHomeFragment();
					aboutFragment.setArguments(aboutBundle);

					getFragmentManager()
							.beginTransaction()
							.add(R.id.container_fragment, aboutFragment,
									"AboutHomeFragment")
							.addToBackStack("resourceImageDetail").commit();
				}
			}
		});

		mIvBmbPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back is delegated to the activity, which pops the top back stack entry, such as
				// a detail or about screen added here.
				getActivity().onBackPressed();
			}
		});

		// This is the same about icon as above; setting this listener replaces the earlier one, so
		// this handler is the one that runs on a tap.
		ImageView aboutImageView = (ImageView) view
				.findViewById(R.id.mIvLcAbout);
		aboutImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextFragmentBundle = null;
				Bundle aboutBundle = new Bundle();
				aboutBundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				AboutHomeFragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(aboutBundle);

				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, aboutFragment,
								"AboutHomeFragment").addToBackStack("homeFragment1")
						.commit();
				ivBmNext.setVisibility(view.VISIBLE);
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		/* Parent Title Display */
		try {
			// onAttach runs before onCreateView, so the title captured here is still the parent
			// screen's.
			textView = (TextView) activity.findViewById(R.id.toolbartext);
			parentTitle = textView.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Set again on every resume because a fragment shown above may have changed the shared
			// toolbar text.
			textView.setText(R.string.labvalues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
