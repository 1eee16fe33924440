/*
 * Shows the favorites hub: five category rows, each with a count of saved items read from
 * StorageUtil lists, a reorderable list of visited shortcuts, and previous and next arrows. The
 * static fields nextFragment, nextFragment1 and nextBundle are shared by every instance and decide
 * where the next arrow leads. Category clicks record nextFragment1 and clear nextBundle, while the
 * previous arrow clears nextBundle and nextFragment and pops the back stack. onAttach captures the
 * current toolbar title, onResume replaces it with the favorites title, and onDetach restores a
 * title chosen from the stored "Home" value.
 */
package com.mivonia.professionalChinese.ui.favorites;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.calculator.CalculatorWebViewFragment;
import com.mivonia.professionalChinese.ui.favorites.adapter.CommonWebView;
import com.mivonia.professionalChinese.ui.favorites.adapter.RecyclerListAdapter;
import com.mivonia.professionalChinese.ui.helper.OnStartDragListener;
import com.mivonia.professionalChinese.ui.helper.SimpleItemTouchHelperCallback;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.news.NewsDetail;
import com.mivonia.professionalChinese.ui.resources.LabValuesDetailFragment;
import com.mivonia.professionalChinese.ui.resources.QuizzesQuestionFragment;
import com.mivonia.professionalChinese.ui.resources.ResourceImageDetail;
import com.mivonia.professionalChinese.ui.resources.ResourceTableDetail;
import com.mivonia.professionalChinese.ui.video.VideoPlayFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.List;

/**
 * This class will have the Categories for favorites 
 *         
 */

public class FavoritesFragment extends BaseFragment  implements OnStartDragListener,TextSizeChange{

	/**
	 * Backs the shortcut list; created in onCreateView and refreshed in onResume and after the
	 * medical topics row is opened.
	 */
	private RecyclerListAdapter adapter;
	// nextfragment declare for Back button
	public static String nextFragment = "";
	/**
	 * Name of the last category row opened from this screen; the next arrow reopens it when
	 * nextBundle is null, and the previous arrow leaves it untouched.
	 */
	public static String nextFragment1 = "";
	/**
	 * Toolbar text captured in onAttach; onDetach puts it back when the stored "Home" value
	 * matches none of its known names.
	 */
	public static String favoritesParentTitle = "";

	private TextView favoritesTextView;

	private StorageUtil mStore;

	/**
	 * When non-null, the next arrow opens a detail screen built from this bundle, picked by its
	 * "fragmentName" entry; every category click and the previous arrow reset it to null.
	 */
	public static Bundle nextBundle = null;

	/**
	 * Built in onCreateView around the adapter; onStartDrag depends on it being set first.
	 */
	private ItemTouchHelper mItemTouchHelper;
	public ImageView ivBmNext, ivBmPrevious, mIvLcAbout;
	private View mRootView;

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Starts a manual drag through the helper attached to the shortcut list, so the adapter,
		// which receives this fragment in its constructor, can begin a reorder on demand.
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	                         final ViewGroup container, final Bundle savedInstanceState) {
		// The view is not attached here (false) because the fragment manager adds it to the
		// container itself.
		mRootView = inflater.inflate(R.layout.favorites_fragment, container, false);
		final RecyclerView recyclerView = mRootView.findViewById(R.id.content);
		ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
		ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
		mIvLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
		// Must follow the inflate, since updateTextSize walks mRootView.
		updateTextSize();
		// The toolbar title belongs to the activity layout, so it is looked up there rather than
		// in this fragment's view.
		favoritesTextView = getActivity().findViewById(R.id.toolbartext);

		mIvLcAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoritesFragment.nextBundle = null;
				ivBmNext.setVisibility(View.VISIBLE);
				Bundle bundle = new Bundle();
				// The bundle captures the old nextFragment before the next line overwrites it with
				// "AboutHomeFragment", so the About screen learns where the user came from;
				// swapping these two lines would pass "AboutHomeFragment" instead.
				bundle.putString(	"nextFragment", nextFragment);
				FavoritesFragment.nextFragment = "AboutHomeFragment";
				AboutHomeFragment abouthomefragment=new AboutHomeFragment();
				abouthomefragment.setArguments(bundle);
				// add the fragment to container
				addFragment(abouthomefragment, "AboutHomeFragment", "homeFragment1");
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});
		// Arguments override the shared static value; a bundle without the key yields null, which
		// the visibility check further down treats like an empty name.
		if (getArguments() != null)
			nextFragment = getArguments().getString("nextFragment");
		try {
			// setting the drag and drop layout manager

			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			adapter = new RecyclerListAdapter(getActivity(), this,this,getActivity().getSupportFragmentManager());
			// The callback wraps the adapter so swipe and move gestures on the list reach it; the
			// helper is attached before the adapter is set.
			ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
			mItemTouchHelper = new ItemTouchHelper(callback);
			mItemTouchHelper.attachToRecyclerView(recyclerView);
			recyclerView.setAdapter(adapter);

			// mStore is StorageUtil Object
			mStore = StorageUtil.getInstance(getActivity()
					.getApplicationContext());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// home page counter
		// count stores the number of contents user has visited as a
		// shortcut
		HomeActivity.count = mStore.getListString("medicalTopicName_shortcuts")
				.size();

		// Relative layout for home Fragment.
		RelativeLayout mRlmedicaltopics = (RelativeLayout) mRootView
				.findViewById(R.id.relativelayout1);
		RelativeLayout mRlresources = (RelativeLayout) mRootView
				.findViewById(R.id.mRlresources);
		RelativeLayout mRlCalculators = (RelativeLayout) mRootView
				.findViewById(R.id.mRlCalculators);
		RelativeLayout mRlnews = (RelativeLayout) mRootView
				.findViewById(R.id.mRlnews);
		RelativeLayout mRlVideos = (RelativeLayout) mRootView
				.findViewById(R.id.mRlVideos);

		try {

			mRlmedicaltopics.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each category click stores "HomePage" under "Home"; that value matches none
					// of the names onDetach tests, so leaving this screen then falls back to the
					// captured parent title or the favorites title.
					mStore.setString("Home","HomePage");
					nextFragment1 = "FavMedicalTopicFragment";
					FavoritesFragment.nextBundle = null;
					ivBmNext.setVisibility(View.VISIBLE);
					addFragment(new FavMedicaltopicsFragment(),
							"FavMedicalTopicFragment", "favorites");
					// Refreshes the shortcut list after opening the medical topics category.
					adapter.notifyDataSetChanged();
				}
			});

			mRlresources.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStore.setString("Home","HomePage");
					nextFragment1 = "FavResourcesFragment";
					FavoritesFragment.nextBundle = null;
					ivBmNext.setVisibility(View.VISIBLE);
					addFragment(new FavResourcesFragment(),
							"FavResourcesFragment", "favorites");
				}

			});

			mRlCalculators.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStore.setString("Home","HomePage");
					nextFragment1 = "FavCalculatorsFragment";
					FavoritesFragment.nextBundle = null;
					ivBmNext.setVisibility(View.VISIBLE);
					addFragment(new FavCalculatorsFragment(),
							"FavCalculatorsFragment", "favorites");
				}

			});

			mRlnews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStore.setString("Home","HomePage");
					nextFragment1 = "FavNewsFragment";
					FavoritesFragment.nextBundle = null;
					ivBmNext.setVisibility(View.VISIBLE);

					addFragment(new FavNewsFragment(), "FavNewsFragment",
							"favorites");
				}

			});

			// Unlike the other rows, this one replaces container_fragment directly instead of
			// calling addFragment, but it pushes the same "favorites" back stack name.
			mRlVideos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mStore.setString("Home","HomePage");
					nextFragment1 = "FavVideosFragment";
					ivBmNext.setVisibility(View.VISIBLE);
					FavoritesFragment.nextBundle = null;
					// add the fragment to container
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.container_fragment,
									new FavVideosFragment(), "FavVideosFragment")
							.addToBackStack("favorites").commit();

				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView mMedicaltopicCount = (TextView) mRootView
				.findViewById(R.id.medicaltopic_count);
		TextView mResourceCounter = (TextView) mRootView
				.findViewById(R.id.mResourceCounter);
		TextView mCalculatorscounter = (TextView) mRootView
				.findViewById(R.id.mCalculatorscounter);
		TextView mNewsCounter = (TextView) mRootView
				.findViewById(R.id.mNewsCounter);
		TextView mVideosCounter = (TextView) mRootView
				.findViewById(R.id.mVideosCounter);

		// Each count is just the size of its stored list; for example, three saved news items show
		// "3" on the news row.
		List<String> favmedicalTopic = mStore
				.getListString("medicalTopicName_fav");
		List<String> favResources = mStore
				.getListString("resourceTopicName_fav");
		List<String> favCalculators = mStore
				.getListString("calculatorsTopicName_fav");
		List<String> favNews = mStore.getListString("newsTopicName_fav");
		List<String> favVideos = mStore.getListString("videosTopicName_fav");

		
		
		// Favorites counter

		mMedicaltopicCount.setText(String.valueOf(favmedicalTopic.size()));
		mResourceCounter.setText(String.valueOf(favResources.size()));
		mCalculatorscounter.setText(String.valueOf(favCalculators.size()));
		mNewsCounter.setText(String.valueOf(favNews.size()));
		mVideosCounter.setText(String.valueOf(favVideos.size()));

		// Favorites recycler view count

		List<String> shortcutTopicName = mStore
				.getListString("medicalTopicName_shortcuts");
		
		LinearLayout mllinearLayoutlistHeader = (LinearLayout) mRootView
				.findViewById(R.id.mLShortcutlist);

		// Shows the shortcut list when at least one shortcut exists, otherwise the header shown
		// for an empty list.
		if (shortcutTopicName.size() != 0) {
			recyclerView.setVisibility(View.VISIBLE);
			mllinearLayoutlistHeader.setVisibility(View.GONE);
		} else {
			recyclerView.setVisibility(View.GONE);
			mllinearLayoutlistHeader.setVisibility(View.VISIBLE);
		}

		// The next arrow shows when a detail bundle is pending or nextFragment names one of the
		// listed screens. For example, "FavNewsFragment" shows it, while null, "" or any other
		// name hides it; nextFragment1 is not consulted here.
		if (nextBundle == null) {
			if (nextFragment == null||nextFragment.equals("") || (!nextFragment.equals("HomeFragment")&&
					!nextFragment.equals("FavMedicalTopicFragment") && !nextFragment.equals("FavCalculatorsFragment")
					&& !nextFragment.equals("FavResourcesFragment")&& !nextFragment.equals("FavVideosFragment")
					&& !nextFragment.equals("FavNewsFragment")&&!nextFragment.equals("FavoriteFragment")
					&& !nextFragment.equals("AboutHomeFragment")))
				ivBmNext.setVisibility(View.GONE);
			else
				ivBmNext.setVisibility(View.VISIBLE);
		} else {
			ivBmNext.setVisibility(View.VISIBLE);

		}

		ivBmNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pending detail bundle takes priority over any remembered category name.
				if (nextBundle != null) {
					ivBmNext.setVisibility(View.VISIBLE);
					// get the name of the fragment
					String fragmentName = nextBundle.getString("fragmentName");

					if (fragmentName != null){
						// calling the fragment according to the fragmentname
						// stored

						if (fragmentName.equals(getString(R.string.figures))
								|| fragmentName.equals(getString(R.string.images))) {
							mStore.setString("Home","HomePage");
							ResourceImageDetail fig = new ResourceImageDetail();
							fig.setArguments(nextBundle);
							// A null tag is passed, so this detail screen can be reached only
							// through the back stack name "favorites".
							addFragment(fig, null, "favorites");
						} else if (fragmentName
								.equals(getString(R.string.videos))) {
							mStore.setString("Home","HomePage");
							VideoPlayFragment video = new VideoPlayFragment();
							video.setArguments(nextBundle);
							addFragment(video, null, "favorites");
						} else if (fragmentName
								.equals(getString(R.string.tables))) {
							mStore.setString("Home","HomePage");
							ResourceTableDetail table = new ResourceTableDetail();
							table.setArguments(nextBundle);
							addFragment(table, null, "favorites");
						} else if (fragmentName
								.equals(getString(R.string.clinical_calculators))) {
							mStore.setString("Home","HomePage");
							CalculatorWebViewFragment clinicalCalculators = new CalculatorWebViewFragment();
							clinicalCalculators.setArguments(nextBundle);
							addFragment(clinicalCalculators, null, "favorites");
						} else if (fragmentName
								.equals(getString(R.string.labvalues))) {
							mStore.setString("Home","HomePage");
							LabValuesDetailFragment labValues = new LabValuesDetailFragment();
							labValues.setArguments(nextBundle);
							try {
								addFragment(labValues, null, "favorites");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (fragmentName
								.equals(getString(R.string.quizzes))) {
							mStore.setString("Home","HomePage");
							QuizzesQuestionFragment quizzesQue = new QuizzesQuestionFragment();
							quizzesQue.setArguments(nextBundle);
							addFragment(quizzesQue, "QuizzesQuestionFragment",
									"favorites");
						} else if (fragmentName
								.equals(getString(R.string.news_commentary))) {
							mStore.setString("Home","HomePage");
							NewsDetail newsCommentary = new NewsDetail();
							newsCommentary.setArguments(nextBundle);
							addFragment(newsCommentary, null, "favorites");
						} else if (fragmentName
								.equals(getString(R.string.abbreviations))) {
							mStore.setString("Home","HomePage");
							CommonWebView abbreviations = new CommonWebView();
							abbreviations.setArguments(nextBundle);
							try {
								addFragment(abbreviations, "AbbrevationsFragment",
										"favorites");

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (fragmentName
								.equals(getString(R.string.symptoms))) {
							mStore.setString("Home","HomePage");
							CommonWebView symptoms = new CommonWebView();
							symptoms.setArguments(nextBundle);
							try {
								addFragment(symptoms, "SymptomsFragment",
										"favorites");

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (fragmentName.equals("Conversion Tables")) {
							mStore.setString("Home","HomePage");
							CommonWebView conversion = new CommonWebView();
							conversion.setArguments(nextBundle);
							try {
								addFragment(conversion, null, "favorites");
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							mStore.setString("Home","HomePage");
							TopicsFragment medicaltopic = new TopicsFragment();
							medicaltopic.setArguments(nextBundle);
							try {
								addFragment(medicaltopic, "TopicFragment",
										"favorites");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
				} else if (nextFragment != null && !nextFragment.equals("")
						|| nextFragment1 != null && !nextFragment1.equals("")) {

					// These branches test nextFragment1, the last category opened from this
					// screen, while the guard above accepts either nextFragment or nextFragment1. A category remembered in
					// nextFragment1 therefore takes precedence over AboutHomeFragment, which is
					// only tested last.
					if (nextFragment1.equals("FavMedicalTopicFragment")) {
						mStore.setString("Home", "HomePage");
						addFragment(new FavMedicaltopicsFragment(),
								"FavMedicalTopicFragment", "favorites");
					} else if (nextFragment1.equals("FavResourcesFragment")) {
						mStore.setString("Home", "HomePage");
						addFragment(new FavResourcesFragment(),
								"FavResourcesFragment", "favorites");
					} else if (nextFragment1.equals("FavCalculatorsFragment")) {
						mStore.setString("Home", "HomePage");
						addFragment(new FavCalculatorsFragment(),
								"FavCalculatorsFragment", "favorites");
					} else if (nextFragment1.equals("FavNewsFragment")) {
						mStore.setString("Home", "HomePage");
						addFragment(new FavNewsFragment(), "FavNewsFragment",
								"favorites");
					} else if (nextFragment1.equals("FavVideosFragment")) {
						mStore.setString("Home", "HomePage");
						addFragment(new FavVideosFragment(), "FavVideosFragment",
								"favorites");
					} else if (nextFragment.equals("AboutHomeFragment")){
						mStore.setString("Home","HomePage");
						Bundle bundle = new Bundle();
						bundle.putString("nextFragment", nextFragment);
						AboutHomeFragment abouthomefragment=new AboutHomeFragment();
						abouthomefragment.setArguments(bundle);
						// add the fragment to container
						addFragment(abouthomefragment, "AboutHomeFragment", "homeFragment1");
					}
				}
			}

		});

		// back arrow
		ivBmPrevious.setOnClickListener(new View.OnClickListener() {
			// Only pops when the back stack has an entry; clearing nextBundle and nextFragment
			// first resets the next arrow's detail and About targets, while nextFragment1 keeps
			// the last category.
			@Override
			public void onClick(View v) {
				// checking the backstack here
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					// Navigate back to earlier result
					FavoritesFragment.nextBundle = null;
					FavoritesFragment.nextFragment = "";
					getFragmentManager().popBackStack();
				}
			}
		});

		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		// Runs before onResume changes the toolbar, so the text read here is still the parent
		// screen's title.
		super.onAttach(activity);
		try {
			// remember the toolbar title of the parent screen
			favoritesTextView = activity
					.findViewById(R.id.toolbartext);
			if (favoritesTextView != null) {
				favoritesParentTitle = favoritesTextView
						.getText().toString();
				// Disables taps on the activity toolbar title while this screen is attached.
				favoritesTextView.setClickable(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Both branches map the stored "Home" value to the same titles and differ only in the
			// fallback. For example, "News" restores the news title in either branch, while
			// "HomePage" restores the captured parent title unless it was empty or the About
			// title, in which case the favorites title is used.
			if (!favoritesParentTitle.equalsIgnoreCase("")
					&& !favoritesParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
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

					setAppBarText(favoritesParentTitle);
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
					setAppBarText(getString(R.string.favourites));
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
			// The toolbar view is looked up again because the activity may have changed since
			// onCreateView.
			favoritesTextView = getActivity().findViewById(
					R.id.toolbartext);
			setAppBarText(R.string.favourites);
			// Clears any icons another screen set on the toolbar title.
			favoritesTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try block, so the shortcut list is refreshed even if the toolbar update
		// fails, picking up shortcuts added or reordered while another screen was on top.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void updateTextSize() {
		// Applies the current text size setting to every text view under this fragment's root; it
		// relies on mRootView, so it only has an effect once onCreateView has inflated it.
		new TextViewUiHandler().updateTextViewSizes(mRootView);
	}
}
