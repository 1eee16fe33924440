/*
 * Shows the tables records from tables.json as an expandable list. The records are grouped either
 * by their whole section string or by each "|"-separated section in it, depending on the spinner
 * choice. onCreateView wires the views, fills the spinner, parses the JSON into mediaList and
 * calls setListView. setListView rebuilds mChildList so that key i holds the records under the
 * i-th sorted group name. Group and child clicks look records up there and push a
 * ResourceTableDetail, keeping its arguments so the next button can reopen it. The toolbar title
 * is saved on attach, replaced on resume and restored on detach.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.ResourceImageAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ResourceTablesFragment extends Fragment {

	private ExpandableListView mListView;
	private List<MediaResponse> mediaList;
	/**
	 * Rebuilt on every setListView call; keys are group positions from 0, so click handlers can
	 * index it directly with the positions the list reports.
	 */
	private HashMap<Integer, List<MediaResponse>> mChildList;
	private Spinner mTopSpinner;
	private TextView textView;
	private ImageView ivBmNext;
	private List<String> spinnerValue = new ArrayList<String>();
	/**
	 * Toolbar text read in onAttach and written back in onDetach.
	 */
	private String parentTitle = "";
	/**
	 * Set to "AboutHomeFragment" once the about icon is tapped; the next button consults it only
	 * when nextFragmentBundle is null.
	 */
	private String nextFragment = "";
	/**
	 * Arguments of the last detail opened; while non-null the next button reopens that detail
	 * instead of the about screen.
	 */
	private Bundle nextFragmentBundle = null;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.resource_table_list, container,
				false);
		mListView = (ExpandableListView) v.findViewById(R.id.ElRtlTables);
		ivBmNext = (ImageView) v.findViewById(R.id.mIvBmbNext);
		ImageView ivBmPrevious = (ImageView) v.findViewById(R.id.mIvBmbPrevious);
		ImageView ivLcAbout = (ImageView) v.findViewById(R.id.mIvLcAbout);
		ivLcAbout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the remembered detail makes a later next-button tap take the about
				// branch.
				nextFragmentBundle = null;
				Bundle b = new Bundle();
				// Stored before the field is overwritten below, so the about screen receives the
				// previous target, not "AboutHomeFragment".
				b.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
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
				// By section is added first, so it is position 0 and the spinner's initial
				// selection when setListView first runs.
				spinnerValue.add(getString(R.string.by_section));
				spinnerValue.add(getString(R.string.by_name));
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Find Spinner
		mTopSpinner = (Spinner) v.findViewById(R.id.tvTitle);
		textView.setText(R.string.tables);
		// Create Spinner
		createSpinner(mTopSpinner, spinnerValue);

		// Read Data from Json
		try {
			// Resolves filesDirectory/VERSION2/Json/tables.json.
			File xx = new File(ProfessionalApplication.filesDirectory,
					Configuration.VERSION2);
			if (!xx.exists()) {
				getFragmentManager().popBackStack();
			}
			File xy = new File(xx.getAbsolutePath(), "Json");
			File t = new File(xy.getAbsolutePath(), "tables.json");
			String  resultval = HomeActivity.readFile(t.getAbsolutePath());
			// A TypeToken is needed because a generic List type is erased at runtime and Gson
			// could not otherwise build MediaResponse elements.
			mediaList = new Gson().fromJson(resultval,
					new TypeToken<List<MediaResponse>>() {
					}.getType());
			setListView();

		} catch (Exception e) {
			e.printStackTrace();
		}

		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Group taps open a detail only in by-name mode, using the group's first record;
				// in by-section mode a group tap only expands or collapses.
				if (mTopSpinner.getSelectedItem().toString()
						.equals(getString(R.string.by_name))) {
					MediaResponse response = mChildList.get(groupPosition).get(0);
					ResourceTableDetail tIvc = new ResourceTableDetail();
					if (mediaList != null && mediaList.size() != 0) {
						Bundle b = new Bundle();
						b.putSerializable("mediaResponse", response);
						tIvc.setArguments(b);
						nextFragmentBundle = b;
						try {
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.add(R.id.container_fragment, tIvc)
									.addToBackStack("tableResFragment").commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ivBmNext.setVisibility(View.VISIBLE);
				}
				// Returning false leaves the list's own expand and collapse handling in place.
				return false;
			}
		});
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent,
					View view, int groupPosition, int childPosition, long id) {
				// groupPosition and childPosition map straight onto mChildList, because
				// setListView keyed groups in the same sorted order the adapter was given.
				MediaResponse response = mChildList.get(groupPosition).get(
						childPosition);
				ResourceTableDetail tIvc = new ResourceTableDetail();
				if (mediaList != null && mediaList.size() != 0) {
					Bundle b = new Bundle();
					b.putSerializable("mediaResponse", response);
					tIvc.setArguments(b);
					nextFragmentBundle = b;
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.add(R.id.container_fragment, tIvc)
								.addToBackStack("tableResFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ivBmNext.setVisibility(View.VISIBLE);
				return false;
			}
		});

		mTopSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v,
							int position, long id) {
						setListView();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Fields outlive the view, so if this same fragment instance builds its view again, a
		// remembered detail keeps the next button visible.
		if (nextFragmentBundle != null) {
			ivBmNext.setVisibility(View.VISIBLE);
		}

		ivBmNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A remembered detail takes priority over the about target.
				if (nextFragmentBundle != null) {
					ResourceTableDetail tIvc = new ResourceTableDetail();
					tIvc.setArguments(nextFragmentBundle);
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.add(R.id.container_fragment, tIvc)
								.addToBackStack("tableResFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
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
							.addToBackStack("resourceImageDetail").commit();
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

		return v;
	}

	@SuppressLint("UseSparseArrays")
	private void setListView() {
		// Read before the null check; setListView only runs after the spinner adapter is set, so
		// an item is selected.
		String spinnerSelected = mTopSpinner.getSelectedItem().toString();
		if (mediaList == null)
			return;
		// By name: each distinct whole section string is one group, so a record with "Heat|Flow"
		// forms its own "Heat|Flow" group. Records with a null section appear in no group.
		if (spinnerSelected.equals(getString(R.string.by_name))) {
			List<String> imagePathNames = new ArrayList<String>();
			mChildList = new HashMap<Integer, List<MediaResponse>>();
			for (MediaResponse response : mediaList) {
				String pathName = response.getSectionName();
				if (pathName != null && !imagePathNames.contains(pathName))
					imagePathNames.add(pathName);
			}
			if (imagePathNames.size() != 0) {
				// Group indices are assigned only after sorting, so key i matches the i-th name
				// the adapter shows.
				Collections.sort(imagePathNames,
						String.CASE_INSENSITIVE_ORDER);
				int i = 0;
				for(String s : imagePathNames) {
					List<MediaResponse> li = new ArrayList<MediaResponse>();
					for (MediaResponse response : mediaList) {
						if (s.equals(response.getSectionName())) {
							li.add(response);
						}
					}
					mChildList.put(i, li);
					i++;
				}
			}
			ResourceImageAdapter mAdapter = new ResourceImageAdapter(
					getActivity(), imagePathNames, mChildList, false);
			mListView.setAdapter(mAdapter);
		} else if (spinnerSelected.equals(getString(R.string.by_section))) {
			List<String> sectionNames = new ArrayList<String>();
			mChildList = new HashMap<Integer, List<MediaResponse>>();
			if(mediaList != null) {
				// A section name may hold several sections separated by "|"
				for(MediaResponse response : mediaList) {
					if (response.getSectionName() != null
							&& !response.getSectionName().isEmpty()) {
						if(response.getSectionName().contains("|")) {
							Iterable<String> secName = Splitter.on("|")
									.split(response.getSectionName());
							List<String> secN = Lists.newArrayList(secName);
							for(String sectionName : secN) {
								if(!sectionNames.contains(sectionName))
									sectionNames.add(sectionName);
							}
						} else {
							if(!sectionNames.contains(response.getSectionName()))
								sectionNames.add(response.getSectionName());
						}
					}
				}
			
				if (sectionNames.size() != 0) {
					Collections.sort(sectionNames,
							String.CASE_INSENSITIVE_ORDER);
					int i = 0;
					for(String s : sectionNames) {
						List<MediaResponse> li = new ArrayList<MediaResponse>();
						for (MediaResponse response : mediaList) {
							String name = response.getSectionName();
							// Matching re-splits each record's string and compares whole pieces,
							// so "Flow" does not match a record whose section is "Overflow".
							if (name != null && Lists.newArrayList(
									Splitter.on("|").split(name)).contains(s)) {
								li.add(response);
							}
						}
						mChildList.put(i, li);
						i++;
					}
				}
				ResourceImageAdapter mAdapter = new ResourceImageAdapter(
						getActivity(), sectionNames, mChildList, true);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	// Create spinner ..
	private void createSpinner(Spinner spinner, List<String> spinnerValue) {
		try {
			// Uses the platform's simple spinner layouts over the spinnerValue list filled in
			// onCreateView.
			ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					spinnerValue);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(dataAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			 
				// onAttach runs before onCreateView, so the title captured here is the one shown
				// before this fragment changed it.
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
			// Puts back the title that was showing when this fragment attached.
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			 
				// Resets the shared toolbar text each time this fragment resumes, since fragments
				// shown above it may have changed it.
				textView.setText(R.string.tables);
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
