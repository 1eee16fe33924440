/*
 * Lists the sections parsed from the sections JSON file and opens a ChaptersFragment for the
 * tapped one. onCreateView sets the shared toolbar title, reads
 * filesDirectory/VERSION2/Json/<SECTION>s.json and parses it into a SectionResponse. Its section
 * list is handed to a SectionsAdapter. Tapping an item stores the section id and title as
 * arguments, and sets nextFragment to "Section" so the next button can reopen the same chapters
 * screen. Tapping the about icon switches that target to the about screen.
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
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.SectionsAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.SectionResponse;
import com.mivonia.professionalChinese.model.Sections;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.io.File;
import java.util.List;

public class SectionFragment extends Fragment {

	private String parentTitle = "";
	private TextView textView;
	private Bundle nextFragmentBundle = null;
	public static Bundle nextTopicBundle;
	/**
	 * Holds "", "Section" or "AboutHomeFragment" and selects what the next button opens.
	 */
	private String nextFragment = "";
	private ImageView ivBmNext;
	private SectionsAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_medical_topics,
				container, false);
		final ImageView ivLcAbout = (ImageView) rootView
				.findViewById(R.id.mIvLcAbout);
		final ListView medicalList = (ListView) rootView
				.findViewById(R.id.medical_list);
		ivBmNext = (ImageView) rootView.findViewById(R.id.mIvBmbNext);
		ImageView ivBmPrevious = (ImageView) rootView.findViewById(R.id.mIvBmbPrevious);
		ivLcAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Captured before the field is overwritten below, so the about screen receives the
				// earlier target.
				b.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				// Dropping the chapters arguments keeps the next button from reopening the last
				// section.
				nextFragmentBundle = null;
				Fragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(b);
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, aboutFragment,
								"AboutHomeFragment")
						.addToBackStack("homeFragment1").commit();
				ivBmNext.setVisibility(View.VISIBLE);
			}

		});

		try {
			 
				textView = (TextView) getActivity().findViewById(
						R.id.toolbartext);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		textView.setText(R.string.medical_topics);

		try {
			String sectionResponse = "";
			File xx = new File(ProfessionalApplication.filesDirectory,
					Configuration.VERSION2);
			if (!xx.exists()) {
				getFragmentManager().popBackStack();
			}
			File xy = new File(xx.getAbsolutePath(), "Json");
			// The file name is Configuration.SECTION followed by "s.json".
			File t = new File(xy.getAbsolutePath(), Configuration.SECTION
					+ "s.json");
			sectionResponse = HomeActivity.readFile(t.getAbsolutePath());
			Gson gson = new Gson();
			// Empty file contents skip parsing and leave the list without an adapter, so it shows
			// no items to tap.
			if (!sectionResponse.equals("")) {
				SectionResponse dbResponse = gson.fromJson(sectionResponse,
						SectionResponse.class);
				List<Sections> datalist = dbResponse.getSections();
				try {
					mAdapter = new SectionsAdapter(getActivity(), datalist);
					medicalList.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		medicalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				try {
					// The "chapterListResponse" key carries the section id string, not a response
					// object.
					String letter = ((Sections) mAdapter.getItem(position)).getSectionId();
					Bundle b = new Bundle();
					b.putString("chapterListResponse", letter);
					b.putString("sectionName",
							((Sections) mAdapter.getItem(position)).getTitle());
					nextFragment = "Section";
					nextFragmentBundle = b;
					Fragment chapterListFragment = new ChaptersFragment();
					chapterListFragment.setArguments(b);
					getActivity().getFragmentManager().beginTransaction()
							.add(R.id.container_fragment, chapterListFragment, "ChapterFragment")
							.addToBackStack("sectionFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});
		medicalList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		ivBmNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chapters are reopened only when a section was tapped after the last about tap;
				// "AboutHomeFragment" opens the about screen again.
				if (nextFragment.equals("Section")) {
					if (nextFragmentBundle != null) {
						Fragment chapterListFragment = new ChaptersFragment();
						chapterListFragment.setArguments(nextFragmentBundle);
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.add(R.id.container_fragment,
										chapterListFragment, "ChapterFragment")
								.addToBackStack("sectionFragment").commit();
					}
				} else if (nextFragment.equals("AboutHomeFragment")) {
					Bundle b = new Bundle();
					b.putString("nextFragment", nextFragment);
					Fragment aboutFragment = new AboutHomeFragment();
					aboutFragment.setArguments(b);
					getFragmentManager()
							.beginTransaction()
							.add(R.id.container_fragment, aboutFragment,
									"AboutHomeFragment")
							.addToBackStack("homeFragment1").commit();
					ivBmNext.setVisibility(View.VISIBLE);
				}
			}
		});

		ivBmPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delegates to the activity's back handling, which pops the top back-stack entry.
				getActivity().onBackPressed();
			}
		});
		return rootView;
	}
	
	@Override
    public void onResume() {
	  super.onResume();
	  try {
		 
				// Restores the topics title whenever this fragment resumes, since screens stacked
				// above it may have changed the toolbar.
				textView.setText(R.string.medical_topics);
			 
	} catch (Exception e) {
		e.printStackTrace();
	}
	  }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			 
				textView = (TextView) activity.findViewById(R.id.toolbartext);
				// Taken before the title is replaced, so onDetach can restore it.
				parentTitle = textView.getText().toString();
				textView.setText(R.string.medical_topics);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Puts back the title that was showing when this fragment attached.
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
