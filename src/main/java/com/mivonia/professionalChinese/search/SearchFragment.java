/*
 * Runs a text search over the local database and shows the matches in a list, with a popup that
 * narrows results to one category. Each keystroke in the action-bar SearchView reaches
 * onQueryTextChange, which stores the lowercased query under "queryText" in StorageUtil and starts
 * FilterAsyncTask with the current filterStr; the popup rows start the same task with the stored
 * query. The task queries DbHelper off the main thread, and onPostExecute updates the count label,
 * the panels and the adapter, then restores the scroll position that item taps saved under
 * "searchPos". onCreateView must run before onViewCreated, because onViewCreated uses
 * mRecyclerView and searchedList set there. onDestroyView removes the back-stack listener that
 * onCreateView adds.
 */
package com.mivonia.professionalChinese.search;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.utils.RecyclerTouchListener;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {

    /**
     * Shared key-value store: "queryText" holds the last query, "searchPos" the last tapped row,
     * and "searchPosStr" marks that a tap has been recorded; onCreateOptionsMenu and onPostExecute
     * read these back.
     */
    private StorageUtil mStore;
    private DbHelper dbhelper;
    private SearchAdapter mAdapter;
    /**
     * Starts empty and is handed to every new SearchAdapter; this class never adds to it, and
     * results reach the adapter through animateTo.
     */
    private List<DbData> searchedList;
    private PopupWindow popWindow;
    /**
     * Category sent to FilterAsyncTask: "All" searches every type, and any other value is passed
     * to getSearchedDataWithFilter and picks the count label in onPostExecute.
     */
    private String filterStr = "";
    private TextView tvAll, tvMedical, tvCalculators, tvTables, tvVideos, tvImages, tvFigures;
    private RelativeLayout mLLFullScreen,mLLResults;
    private RecyclerView mRecyclerView;
    private LinearLayout mLLFilter, mLLInitial, mLLResultNotFound;
    private TextView mTvNoofResults, mTvReturnToTop;
    /**
     * Kept in a field so onDestroyView can remove the same instance that onCreateView registered.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackListener;


    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // If either constructor throws, the exception is only printed and the field stays null.
        try {
            dbhelper = new DbHelper(getActivity().getApplicationContext());
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each new view starts unfiltered, which matches the tick that setPopUp places on the
        // "All" row.
        filterStr = "All";

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mLLFullScreen = view.findViewById(R.id.mLLFullScreen);
        mTvNoofResults = view.findViewById(R.id.mTvNoofResults);
        mLLFilter = view.findViewById(R.id.mLLFilter);
        mTvReturnToTop = view.findViewById(R.id.mTvReturnToTop);
        mLLInitial = view.findViewById(R.id.mLLInitial);
        mLLResultNotFound = view.findViewById(R.id.mLLResultNotFound);
        mLLResults = view.findViewById(R.id.mllResults);
        searchedList = new ArrayList<>();
        // The popup must exist before the filter bar's click listener below can show it.
        setPopUp();

        mTvReturnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mLLFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the soft keyboard first, then anchors the popup just below the filter
                // bar.
                ProfessionalApplication.hideInputWindow(mLLFilter.getWindowToken());
                popWindow.showAsDropDown(mLLFilter);
            }
        });

        // Rebuilds the options menu, so onCreateOptionsMenu runs again and restores the stored
        // query, when the top back-stack entry is named "SearchFragment" or the stack is empty.
        // Example: stack [X, "SearchFragment"] invalidates; [] invalidates; ["SearchFragment", Y]
        // does nothing. An unnamed top entry makes getName() return null, and the resulting
        // exception is caught and printed.
        mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                try {
                    if (getFragmentManager() != null) {
                        if (getFragmentManager().getBackStackEntryCount() > 0) {
                            if (getFragmentManager()
                                    .getBackStackEntryAt(getFragmentManager()
                                    .getBackStackEntryCount() - 1)
                                    .getName()
                                    .equals("SearchFragment")) {
                                getActivity().invalidateOptionsMenu();

                            }
                        } else {
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // Registered on the activity's fragment manager; onDestroyView removes it there.
        getActivity().getFragmentManager().addOnBackStackChangedListener(mBackStackListener);

        mRecyclerView.addOnItemTouchListener(
                new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // "searchPosStr" is only checked for non-null in onPostExecute, so writing
                        // it marks that a position is now saved.
                        mStore.setString("searchPosStr", "searchPosStr");
                        mStore.setInt("searchPos", position);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        return view;
    }

    /**
     * Builds the category popup once per view. Each of its seven rows sets filterStr, reruns the
     * search with the stored query, moves the tick onto itself, clears the others and dismisses
     * the popup.
     */
    @SuppressLint("InflateParams")
    private void setPopUp() {
        try{
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = null;
        if (layoutInflater != null) {
            customView = layoutInflater.inflate(R.layout.search_filter_row, null, false);
        }

        // The final true makes the popup focusable, so it takes touches while open.
        popWindow = new PopupWindow(
                customView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        // A background drawable is set so that PopupWindow can dismiss itself on touches outside
        // it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        if (customView != null) {
            tvAll = (TextView) customView.findViewById(R.id.tvSfrAll);
            tvMedical = (TextView) customView.findViewById(R.id.tvSfrMedicalTopics);
            tvCalculators = (TextView) customView.findViewById(R.id.tvSfrCalculators);
            tvTables = (TextView) customView.findViewById(R.id.tvSfrTables);
            tvVideos = (TextView) customView.findViewById(R.id.tvSfrVideos);
            tvImages = (TextView) customView.findViewById(R.id.tvImages);
            tvFigures = customView.findViewById(R.id.tvFigures);
        }
        // The initial tick on "All" matches filterStr, which onCreateView sets before calling this
        // method.
        tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "All";
                // Reads the query from the store rather than the SearchView, so it uses the
                // lowercased text that onQueryTextChange last saved.
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                popWindow.dismiss();
            }
        });

        tvMedical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This label must match a case in onPostExecute; otherwise the count label stays
                // visible with its previous text.
                filterStr = "Medical Topics";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
            }
        });

        tvCalculators.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "Clinical Calculator";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
            }
        });

        tvTables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "Tables";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
            }
        });

        tvVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "Videos";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();


            }
        });

        tvImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "Images";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();


            }
        });

        tvFigures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterStr = "Figures";
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(mStore.getString("queryText"), filterStr);
                filterAsyncTask.execute();
                tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

                popWindow.dismiss();
            }
        });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is checked for null because the fragment can already be detached here.
     */
    @Override
    public void onDestroyView() {
        if (getActivity() != null && mBackStackListener != null) {
            getActivity().getFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Without this call the framework never calls onCreateOptionsMenu, and the SearchView
            // that drives the search would not appear.
            setHasOptionsMenu(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The cast requires the host to be a SearchActivity; otherwise the exception is
            // printed and the list has no adapter.
            mAdapter = new SearchAdapter(getActivity(), searchedList, (SearchActivity) getActivity());

            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Shows the return-to-top label only when the list has more than 10 items,
                    // more than 4 rows are attached and the first visible row is past 0. Example:
                    // 25 items, first visible 3, 6 rows gives VISIBLE; scrolling back to 0 gives
                    // GONE. With 10 or fewer items the label keeps whatever visibility it last
                    // had.
                    int visibleItemCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (totalItemCount > 10) {
                        if ((visibleItemCount > 4) && (pastVisiblesItems > 0)) {
                            mTvReturnToTop.setVisibility(View.VISIBLE);
                        } else {
                            mTvReturnToTop.setVisibility(View.GONE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so SearchView handles submit its own way; results already update on every
     * keystroke in onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Both checks test for a non-empty string; a null newText throws, and the catch below
            // prints it.
            if ((!newText.equals("")) && (newText.length() > 0)) {

                // Lowercased with the default locale, the same way doInBackground lowercases, so
                // the stored text and the task query agree.
                String searchQuery = newText.toLowerCase(Locale.getDefault());
                // A new query resets the saved row to 0 so results start at the top. Setting the
                // same text again, as setQuery in onCreateOptionsMenu does, keeps the saved row.
                if (!searchQuery.equals(mStore.getString("queryText"))) {
                    mStore.setInt("searchPos", 0);
                }
                mStore.setString("queryText", searchQuery);
                mLLResults.setVisibility(View.VISIBLE);
                // A fresh adapter over searchedList replaces the old one on each keystroke before
                // the task delivers new rows.
                mAdapter = new SearchAdapter(getActivity(), searchedList, (SearchActivity) getActivity());
                mRecyclerView.setAdapter(mAdapter);
                FilterAsyncTask filterAsyncTask = new FilterAsyncTask(searchQuery, filterStr);
                filterAsyncTask.execute();
            } else {
                // Cleared text hides the count and results and shows the initial panel instead of
                // the not-found panel.
                mTvNoofResults.setVisibility(View.GONE);
                mLLFullScreen.setVisibility(View.VISIBLE);
                mLLInitial.setVisibility(View.VISIBLE);
                mLLResultNotFound.setVisibility(View.GONE);
                mLLResults.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true to report that the change was handled here.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = null;
        SearchView searchView;
        inflater.inflate(R.menu.menu_search1, menu);

        searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Integer.MAX_VALUE lets the SearchView use the toolbar's full width, and
        // onActionViewExpanded opens it without a tap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getString(R.string.search));

        // The false flag puts the stored query back into the field without submitting it; the text
        // change still reaches onQueryTextChange.
        searchView.setQuery(mStore.getString("queryText"), false);
    }

    @SuppressLint("StaticFieldLeak")
    public class FilterAsyncTask extends AsyncTask<String, Void, List<DbData>> {
        String query, type;

        FilterAsyncTask(String query, String type) {
            this.query = query;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<DbData> doInBackground(String... params) {

            // The list starts empty, so an empty query or empty type returns an empty list rather
            // than null. Example: type "Videos" with query "" returns [], and onPostExecute shows
            // the not-found panel.
            List<DbData> list = null;
            Locale locale = new Locale("zh", "ZH");
            query = query.toLowerCase(Locale.getDefault());
            list = new ArrayList<>();
            // "All" calls the unfiltered database search; any other type goes to the filtered one.
            if (type.equals("All")) {
                if (!query.equals("")) {
                    list = dbhelper.getSearchedData(query);
                }
            } else {
                if (!query.equals("") && !type.equals(""))
                    list = dbhelper.getSearchedDataWithFilter(query, type);
            }
            return list;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(List<DbData> dbDataList) {
            try {
                // A null or empty result takes the not-found branch at the end.
                if ((dbDataList != null) && (!dbDataList.isEmpty())) {
                    mTvNoofResults.setVisibility(View.VISIBLE);
                    mLLResultNotFound.setVisibility(View.GONE);
                    if (type.equals("All")) {
                        // The count is concatenated in front of the label: 12 rows give "12"
                        // followed by the results_all_section string.
                        mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all_section));
                    } else {
                        // A type with no matching case leaves the label text unchanged.
                        switch (type) {
                            case "Medical Topics":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.medical_topics));
                                break;
                            case "Clinical Calculator":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.clinical_calculators));
                                break;

                            case "Tables":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.tables));
                                break;
                            case "Videos":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.videos));
                                break;
                            case "Images":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.images));
                                break;
                            case "Figures":
                                mTvNoofResults.setText(dbDataList.size() + getString(R.string.results_all) + getString(R.string.figures));
                                break;
                        }
                    }
                    mLLFullScreen.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    // The adapter is notified first and then given the new rows through animateTo.
                    mAdapter.animateTo(dbDataList);
                    // If a tap was ever recorded, the list jumps to the saved row unless it is 0.
                    // Example: row 7 tapped, then the same query is restored, so it scrolls to 7;
                    // a new query reset the row to 0, so there is no scroll. If no tap was ever
                    // recorded, the list goes to the top.
                    if (mStore.getString("searchPosStr") != null) {
                        if (mStore.getInt("searchPos") != 0) {
                            mRecyclerView.scrollToPosition(mStore.getInt("searchPos"));
                        }
                    } else {
                        mRecyclerView.scrollToPosition(0);
                    }

                } else {
                    // No results: the count is hidden, and the full-screen panel shows the
                    // not-found view instead of the initial one.
                    mTvNoofResults.setVisibility(View.GONE);
                    mLLFullScreen.setVisibility(View.VISIBLE);
                    mLLInitial.setVisibility(View.GONE);
                    mLLResultNotFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.w("Exception", e.getMessage());
            }
        }
    }
}
