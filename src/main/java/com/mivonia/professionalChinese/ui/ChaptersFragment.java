/*
 * Shows the chapters of one section as an expandable list, read from a JSON file named by the
 * "chapterListResponse" argument, and opens a TopicsFragment when a childless chapter or a topic
 * is tapped. onAttach captures the activity's toolbar TextView before onCreateView writes the
 * section name into it, and onDetach puts the earlier title back. The chosen chapter list and
 * positions go into TopicsFragment's static fields, and the last opened bundle goes to
 * SectionFragment.nextTopicBundle on back, so neighbouring screens share navigation state. The
 * Next button replays the last About or topic screen opened from here, with SectionFragment's
 * bundle as a fallback.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.ExpandableChapterListAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.ChapterResponse;
import com.mivonia.professionalChinese.model.ChapterTopics;
import com.mivonia.professionalChinese.model.Chapters;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ChaptersFragment extends Fragment {

	private ExpandableListAdapter listAdapter;
	private ExpandableListView expListView;
	private ImageView ivBmNext;
	private List<Chapters> listDataHeader;
	/**
	 * Toolbar title found at attach time, restored in onDetach.
	 */
	private String parentTitle = "";
	private TextView textView;
	private String chapterName = null;
	/**
	 * Index of the one expanded group, or -1 when none has been expanded yet.
	 */
	private int lastExpandedPosition = -1;
	/**
	 * Set to "AboutHomeFragment" by the About button and cleared by a topic click; the Next button
	 * checks it first.
	 */
	private String nextFragment = "";
	/**
	 * Arguments of the last TopicsFragment opened here; kept on the instance, so it is still set
	 * when the view is rebuilt after returning from the back stack.
	 */
	private Bundle nextFragmentBundle = null;
	Bundle saveInstance = null;
	private StorageUtil mStore;
	private String section;
	private String sectionName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.expandable_listview, container, false);
		saveInstance = savedInstanceState;
		try {
			mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		expListView = (ExpandableListView) rootView.findViewById(R.id.expand_list);
		ivBmNext = (ImageView) rootView.findViewById(R.id.mIvBmbNext);
		ImageView backClick = (ImageView) rootView.findViewById(R.id.mIvBmbPrevious);
		ImageView aboutClick = (ImageView) rootView.findViewById(R.id.mIvLcAbout);

		try{
			section = getArguments().getString("chapterListResponse");
			sectionName = getArguments().getString("sectionName");
			chapterName = getArguments().getString("chapterName");
			textView.setText(sectionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The share title is the section name plus a fixed suffix; if the arguments were missing,
		// sectionName is null and the text begins with "null".
		mStore.setString("SHARETITLE", sectionName + "- Acme Reference Professional Edition");
		
		String jsonResponse;
		File filePath = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
		// Without the versioned content folder there is nothing to show, so the fragment pops
		// itself and returns the bare layout with no listeners attached.
		if (!filePath.exists()) {
			getFragmentManager().popBackStack();
			return rootView;
		}
		File file = new File(filePath.getAbsolutePath(), "Json");
		// Path is <files>/<VERSION2>/Json/<section>.json, so the section argument is used as a
		// file name.
		File sectionListJson = new File(file.getAbsolutePath(), section + ".json");
		String filePath1 = sectionListJson.getAbsolutePath();
		try {
			jsonResponse = HomeActivity.readFile(filePath1);
		} catch (Exception e) {
			e.printStackTrace();
			jsonResponse = "";
		}
		Gson gson = new Gson();
		// Gson returns null for empty input, so a failed read leaves the list without an adapter
		// instead of throwing.
		ChapterResponse sectionChapterResponse = gson.fromJson(jsonResponse, ChapterResponse.class);


		if (sectionChapterResponse != null) {
			listDataHeader = sectionChapterResponse.getChapters();
			int count = 0;
			// Child lists are keyed by group index in chapter order; a chapter with null topics
			// gets an empty list, which makes it a childless group that the group click handler
			// treats as a direct link.
			HashMap<Integer, List<ChapterTopics>> listDataChild = new HashMap<Integer, List<ChapterTopics>>();
			for (Chapters chap : listDataHeader) {

				List<ChapterTopics> tempChap = chap.getTopics();
				if (tempChap == null) {
					tempChap = new ArrayList<ChapterTopics>();
				}
				listDataChild.put(count++, tempChap);
			}

			if (listDataHeader != null) {
				// Shares this chapter list with TopicsFragment and resets its selection to the
				// first chapter with no topic (-1).
				TopicsFragment.mChapters = listDataHeader;
				TopicsFragment.mChapterParentPosition = 0;
				TopicsFragment.mChapterChildPosition = -1;
			}

			try {
				listAdapter = new ExpandableChapterListAdapter(getActivity(), listDataHeader, listDataChild);
				expListView.setAdapter(listAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		backClick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		// Finds the index of the chapter whose title matches the argument and expands it; e.g.
		// titles [A, B, C] with "B" stop the loop at position 1. Recording it in
		// lastExpandedPosition lets the expand listener collapse it when another group opens.
		if (chapterName != null && listDataHeader != null) {
			int position = 0;
			Iterator<Chapters> itr = listDataHeader.iterator();
			while (itr.hasNext()) {

				if (itr.next().getTitle().equals(chapterName)) {
					break;
				}
				position++;
			}
			lastExpandedPosition = position;
			expListView.expandGroup(lastExpandedPosition);
		}

		expListView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
		// Tapping a group records it as the shared parent position; only when the group has no
		// children does it open a topic screen, using the Chapters object the row view carries as
		// its tag.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				int childrenCount = listAdapter.getChildrenCount(groupPosition);
				TopicsFragment.mChapterParentPosition = groupPosition;
				TopicsFragment.mChapterChildPosition = -1;
				if (childrenCount == 0) {
					Chapters mChapters = null;
					if (v.getTag() != null) {
						mChapters = (Chapters) v.getTag();

					}
					if (mChapters != null) {
						String currentTopicId = mChapters.getChapterId();
						TopicsFragment topicFragment = new TopicsFragment();
						Bundle mTopicBundle = new Bundle();
						mTopicBundle.putSerializable("chapterTopicResponse", mChapters);
						mTopicBundle.putString("sectionId", section);
						mTopicBundle.putString("sectionName", sectionName);
						mTopicBundle.putString("chapterName",
								((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
						mTopicBundle.putString("chapterId",
								((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());
						mTopicBundle.putString("topicName", mChapters.getTitle());
						mTopicBundle.putString("topicId", currentTopicId);
						// Remembered so the Next button can reopen this same topic after the user
						// goes back.
						nextFragmentBundle = mTopicBundle;
						topicFragment.setArguments(mTopicBundle);
						try {
							// add() keeps this fragment under the new one, and the back-stack
							// entry lets back return here.
							getActivity().getFragmentManager().beginTransaction()
									.add(R.id.container_fragment, topicFragment, "ChapterFragment")
									.addToBackStack("chapterFragment").commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

				// Returning false leaves the default expand or collapse behaviour in place.
				return false;
			}
		});

		// Keeps at most one group open: expanding group 4 while group 2 is open collapses 2 and
		// records 4.
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
					expListView.collapseGroup(lastExpandedPosition);

				}
				lastExpandedPosition = groupPosition;
			}
		});
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {

				listAdapter.getChild(groupPosition, childPosition);
				ChapterTopics mChapterTopic = null;
				// The topic comes from the row view's tag; a row without a tag does nothing.
				if (v.getTag() != null) {
					mChapterTopic = (ChapterTopics) v.getTag();
				}
				if (mChapterTopic != null) {
					try {
						String currentTopicId = mChapterTopic.getTopicId();
						// Tells TopicsFragment which topic in the shared chapter list is selected.
						TopicsFragment.mChapterChildPosition = childPosition;
						TopicsFragment topicFragment = new TopicsFragment();
						Bundle mTopicBundle = new Bundle();
						mTopicBundle.putSerializable("chapterTopicResponse", mChapterTopic);
						mTopicBundle.putString("sectionId", section);
						mTopicBundle.putString("sectionName", sectionName);
						mTopicBundle.putString("chapterName",
								((Chapters) listAdapter.getGroup(groupPosition)).getTitle());
						mTopicBundle.putString("chapterId",
								((Chapters) listAdapter.getGroup(groupPosition)).getChapterId());
						mTopicBundle.putString("topicName", mChapterTopic.getTitle());
						mTopicBundle.putString("topicId", currentTopicId);
						nextFragmentBundle = mTopicBundle;
						// Clearing this makes the Next button prefer the topic bundle over the
						// About screen.
						nextFragment = "";
						topicFragment.setArguments(mTopicBundle);
						getActivity().getFragmentManager().beginTransaction()
								.add(R.id.container_fragment, topicFragment, "TopicFragment")
								.addToBackStack("chapterFragment").commit();

					} catch (Exception e) {
						e.printStackTrace();
					}
					ivBmNext.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		// After coming back to this screen with an earlier topic visited, Next is shown again.
		if(nextFragmentBundle != null){
			ivBmNext.setVisibility(View.VISIBLE);
		}
		ivBmNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Order of preference: About if it was the last thing opened, then the last topic
				// from this screen, then the bundle SectionFragment holds.
				if(nextFragment.equals("AboutHomeFragment")){
					Bundle bundle = new Bundle();
					bundle.putString("nextFragment", nextFragment);
					AboutHomeFragment aboutFragment = new AboutHomeFragment();
					aboutFragment.setArguments(bundle);
					getFragmentManager().beginTransaction()
							.add(R.id.container_fragment, aboutFragment, "AboutHomeFragment")
							.addToBackStack("chapterFragment").commit();
				}else if (nextFragmentBundle != null) {
					TopicsFragment topicFragment = new TopicsFragment();
					Bundle mTopicBundle = nextFragmentBundle;
					topicFragment.setArguments(mTopicBundle);
					try {
						getActivity().getFragmentManager().beginTransaction()
								.add(R.id.container_fragment, topicFragment, "TopicFragment")
								.addToBackStack("chapterFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (SectionFragment.nextTopicBundle != null) {
						TopicsFragment topicFragment = new TopicsFragment();
						Bundle mTopicBundle = SectionFragment.nextTopicBundle;
						topicFragment.setArguments(mTopicBundle);
						try {
							getActivity().getFragmentManager().beginTransaction()
									.add(R.id.container_fragment, topicFragment, "TopicFragment")
									.addToBackStack("chapterFragment").commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});


		// Back works only when there is a back-stack entry; it first hands the last topic bundle
		// to SectionFragment so the previous screen can offer Next.
		backClick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					if (nextFragmentBundle != null) {
						SectionFragment.nextTopicBundle = nextFragmentBundle;
					}
					try {
						getActivity().onBackPressed();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		aboutClick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Recording About here makes Next reopen About until a topic click clears it.
				nextFragment = "AboutHomeFragment";
				bundle.putString("nextFragment", nextFragment);
				AboutHomeFragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, aboutFragment, "AboutHomeFragment")
						.addToBackStack("chapterFragment").commit();

				ivBmNext.setVisibility(View.VISIBLE);
			}
		});

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Runs before onCreateView, which is why onCreateView can already set the section name
			// on this view.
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
			// Re-applied on resume because screens opened on top share the same toolbar TextView.
			textView.setText(sectionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
