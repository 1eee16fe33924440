/*
 * Loads the calculator list from calculators.json in the versioned files folder and shows it in an
 * expandable list grouped by tag, with a two-entry spinner switching between two groupings.
 * onCreateView runs initialization, then getCalculatorList, then setOnClickListener; setListView
 * reads the spinner's selection, so the spinner must be filled first. setListView rebuilds
 * calChildList, whose group indexes the child click handler relies on to open a
 * CalculatorWebViewFragment. The toolbar title is switched to the calculators title on attach and
 * resume and restored on detach, and Next reopens the last calculator or the About screen.
 */
package com.mivonia.professionalChinese.ui.calculator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.ui.calculator.adapter.CalculatorsAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.CalculatorsModel;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CalculatorsFragment extends BaseFragment implements View.OnClickListener {

	ExpandableListView mCalculatoListView;
	View mRootView;
	private ImageView ivBmNext, ivBmPrevious;
	private String parentTitle = "";
	private TextView textView;
	private List<CalculatorsModel> calculatorsList;
	/**
	 * Group index to calculators in that group, rebuilt by setListView on every grouping change.
	 */
	private HashMap<Integer, List<CalculatorsModel>> calChildList;
	/**
	 * Holds "AboutHomeFragment" once About has been opened; Next falls back to it when no
	 * calculator bundle is kept.
	 */
	private String nextFragment = "";
	/**
	 * Arguments of the last calculator opened; set to null when About is opened.
	 */
	private Bundle nextFragmentBundle = null;
	private Spinner calTopSpinner;
	private List<String> calSpinnerValue = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_calculators, container,
				false);
		// Order matters: getCalculatorList calls setListView, which needs the spinner filled here.
		initialization();
		getCalculatorList();
		setOnClickListener();
		return mRootView;
	}

	private void initialization() {
		mCalculatoListView = (ExpandableListView) mRootView
				.findViewById(R.id.calculators_list);
		ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
		ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
		ImageView aboutClick = (ImageView) mRootView
				.findViewById(R.id.mIvLcAbout);
		calTopSpinner = mRootView.findViewById(R.id.tvTitle);
		aboutClick.setOnClickListener(this);
		ivBmPrevious.setOnClickListener(this);
		ivBmNext.setOnClickListener(this);

		// by_section is added first, so with the spinner at position 0 the first list shown is
		// grouped by section.
		calSpinnerValue.add(getString(R.string.by_section));
		calSpinnerValue.add(getString(R.string.by_name));
		createSpinner(calTopSpinner, calSpinnerValue);
	}

	private void getCalculatorList() {
		String jsonResponse;
		try {
			calculatorsList = new ArrayList<>();
			File filePath = new File(
					ProfessionalApplication.getFilesDirectory(),
					Configuration.VERSION2);
			// The back-stack pop is only requested; the method carries on, and any failure below
			// is caught by the outer catch.
			if (!filePath.exists()) {
				getFragmentManager().popBackStack();
			}
			File file = new File(filePath.getAbsolutePath(), "Json");
			File calJson = new File(file.getAbsolutePath(), "calculators.json");
			String filePath1 = calJson.getAbsolutePath();
			try {
				jsonResponse = HomeActivity.readFile(filePath1);
			} catch (IOException e) {
				Log.w("EXCEPTION",  e);
				jsonResponse = "";
			}
			Gson gson = new Gson();
			// A TypeToken is needed because a Class object cannot carry the List<CalculatorsModel>
			// element type.
			Type listType = new TypeToken<List<CalculatorsModel>>() {}.getType();
			// Empty input makes Gson return null, which setListView skips, leaving the list
			// without an adapter.
			calculatorsList = gson.fromJson(jsonResponse, listType);
			setListView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setOnClickListener() {
		mCalculatoListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View clickView, int groupPosition,
							int childPosition, long id) {
						// Looks up the calculator by the same group index that setListView used
						// when filling calChildList.
						CalculatorsModel calData = calChildList.get(
								groupPosition).get(childPosition);
						ResourceImageDetail resourceImage = new ResourceImageDetail();
						if (calculatorsList != null
								&& calculatorsList.size() != 0) {
							Bundle imgBundle = new Bundle();
							imgBundle.putSerializable("mediaResponse", calData);
							// The calculator's file name becomes the "calculatorUrl" argument of
							// the web view screen.
							imgBundle.putString("calculatorUrl",
									calData.getFileName());
							imgBundle.putString("TopicName", calData.getTitle());
							// Kept so the Next button can reopen this calculator later.
							nextFragmentBundle = imgBundle;
							resourceImage.setArguments(imgBundle);
							CalculatorWebViewFragment calFragment = new CalculatorWebViewFragment();
							Bundle newBundle = nextFragmentBundle;
							calFragment.setArguments(newBundle);
							try {
								getActivity()
										.getSupportFragmentManager()
										.beginTransaction()
										.add(R.id.container_fragment,
												calFragment,
												"CalculatorWebViewFragment")
										.addToBackStack("calculator").commit();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Next becomes visible once a calculator has been opened.
							ivBmNext.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

		// Each spinner selection, including the one reported when the spinner is first laid out,
		// rebuilds the grouping and adapter.
		calTopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				setListView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void createSpinner(Spinner spinner, List<String> spinnerData) {
		ArrayAdapter<String> spinnerArrayAdapter;
		try {
			spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_spinner_item, spinnerData);
			spinnerArrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * calChildList is a HashMap with Integer keys, which the suppressed lint check would flag.
	 */
	@SuppressLint("UseSparseArrays")
	private void setListView() {
		// Requires the spinner to have a selected item.
		String spinItem = calTopSpinner.getSelectedItem().toString();
		if (calculatorsList != null) {
			// Grouping by the whole tag string: tags "B", "a", "B" give groups [a, B] after
			// case-insensitive sorting, with group 0 holding the second calculator and group 1 the
			// first and third. A tag with "|" stays one literal group, and null tags are left out.
			if (spinItem.equals(getString(R.string.by_name))) {
				List<String> tagValues = new ArrayList<>();
					calChildList = new HashMap<>();
					for (CalculatorsModel calVal : calculatorsList) {
						String value = calVal.getTags();
						if (value != null && !tagValues.contains(value)) {
							tagValues.add(value);
						}
					}
					int count = 0;
					if (tagValues.size() != 0) {
						Collections.sort(tagValues, String.CASE_INSENSITIVE_ORDER);
						for (String sourceList : tagValues) {
							List<CalculatorsModel> mChapterList = new ArrayList<>();
							for (CalculatorsModel chapList : calculatorsList) {
								String listName = chapList.getTags();
								if (sourceList.equals(listName)) {
									mChapterList.add(chapList);
								}
							}

							calChildList.put(count, mChapterList);
							count++;
						}
					}
					CalculatorsAdapter adapter = new CalculatorsAdapter(getActivity(), tagValues, calChildList, false);
					mCalculatoListView.setAdapter(adapter);
			} else if (spinItem.equals(getString(R.string.by_section))) {
				List<String> tagValues = new ArrayList<>();
				calChildList = new HashMap<>();
				if (calculatorsList != null) {
					for (CalculatorsModel calVal : calculatorsList) {
						if (calVal.getTags() != null
								&& !calVal.getTags().isEmpty()) {
							if (calVal.getTags().contains("|")) {
								List<String> values = Lists.newArrayList(Splitter
										.on("|").split(calVal.getTags()));
								for (String val : values) {
									if (!tagValues.contains(val)) {
										tagValues.add(val);
									}
								}
							} else {
								if (!tagValues.contains(calVal.getTags())) {
									tagValues.add(calVal.getTags());
								}
							}
						}
					}

					int count = 0;
					if (tagValues.size() != 0) {
						// Case-insensitive sort keeps equal-ignoring-case names in insertion
						// order: inserted [Renal, Cardio, cardio] becomes [Cardio, cardio, Renal].
						Collections.sort(tagValues, String.CASE_INSENSITIVE_ORDER);
						for (String sourceList : tagValues) {
							List<CalculatorsModel> mChapterList = new ArrayList<>();
							for (CalculatorsModel chapList : calculatorsList) {
								String listName = chapList.getTags();
								// a calculator tagged with several sections belongs to each of them
								if (listName != null && Lists.newArrayList(Splitter
										.on("|").split(listName)).contains(sourceList)) {
									mChapterList.add(chapList);
								}
							}

							calChildList.put(count, mChapterList);
							count++;
						}

					}
					CalculatorsAdapter adapter = new CalculatorsAdapter(getActivity(), tagValues, calChildList, true);
					mCalculatoListView.setAdapter(adapter);
				}

			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Saves the current toolbar title for onDetach before showing the calculators title.
		if (activity != null) {
			try {
				textView = activity.findViewById(R.id.toolbartext);
				parentTitle = textView.getText().toString();
				textView.setText(R.string.clinical_calculators);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
			// Set again on resume because screens added on top share this toolbar text.
			textView.setText(R.string.clinical_calculators);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mIvLcAbout) {
			Bundle bundle = new Bundle();
			// The bundle gets the value nextFragment had before this click, since it is
			// overwritten on the next line.
			bundle.putString("nextFragment", nextFragment);
			nextFragment = "AboutHomeFragment";
			// Dropping the calculator bundle makes Next go to About rather than the last
			// calculator.
			nextFragmentBundle = null;
			AboutHomeFragment aboutFragment = new AboutHomeFragment();
			aboutFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.add(R.id.container_fragment, aboutFragment, "AboutHomeFragment")
					.addToBackStack("calculator").commit();

			ivBmNext.setVisibility(View.VISIBLE);
		} else if (id == R.id.mIvBmbPrevious) {
			// Hides the soft keyboard before going back.
			ProfessionalApplication.hideInputWindow(ivBmPrevious
					.getWindowToken());
			// Back runs only when there is a back-stack entry to return to.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getActivity().onBackPressed();
			}
		} else if (id == R.id.mIvBmbNext) {
			// A kept calculator bundle takes priority over About when Next is pressed.
			if (nextFragmentBundle != null) {
				CalculatorWebViewFragment calFragment = new CalculatorWebViewFragment();
				Bundle newBundle = nextFragmentBundle;
				calFragment.setArguments(newBundle);
				try {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.container_fragment, calFragment,
									"CalculatorWebViewFragment")
							.addToBackStack("calculator").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nextFragment.equals("AboutHomeFragment")) {
				Bundle bundle = new Bundle();
				bundle.putString("nextFragment", nextFragment);
				AboutHomeFragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(bundle);
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, aboutFragment,
								"AboutHomeFragment").addToBackStack("calculator")
						.commit();
			}
		}
	}

}
