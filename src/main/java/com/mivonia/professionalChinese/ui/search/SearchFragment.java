/*
 * Runs a search screen. Each text change in a SearchView starts a database lookup on a background
 * task. The task then fills a RecyclerView and sets a count line, or shows the initial or
 * not-found panels. A popup of filter rows reruns the same lookup limited to one section, and
 * exactly one row carries a tick that marks the active filter. StorageUtil keeps the last query,
 * the last tapped result row and whether any row was tapped, so the query box and scroll position
 * come back when the fragment is rebuilt. An overlay lists deduplicated recent topics in reversed
 * stored order that open HomeActivity when tapped, and two FAQ text views hold a tappable link
 * that does the same.
 */
package com.mivonia.professionalChinese.ui.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.RecentTopic;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.adapter.RecentTopicAdapter;
import com.mivonia.professionalChinese.utils.RecyclerTouchListener;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Views are bound in onCreateView and onViewCreated, and the filter rows in setPopUp. Everything
 * runs on the main thread except FilterAsyncTask.doInBackground. Three StorageUtil keys tie the
 * pieces together: queryText holds the last lowercased query, searchPos holds the last tapped
 * result row, and searchPosStr is set once any row has been tapped.
 */
public class SearchFragment extends Fragment implements androidx.appcompat.widget.SearchView.OnQueryTextListener {
    private RecyclerView mRecyclerView;
    private TextView mTvNoofResults;
    private LinearLayout mLLFilter;
    private TextView mTvReturnToTop;

    private LinearLayout mLLResultNotFound;
    private LinearLayout mLLInitial;

    private RelativeLayout mLLResults;
    private RelativeLayout mLLFullScreen;
    private TextView mTvFaqLink;

    private StorageUtil mStore;

    /**
     * Name of the active filter. Every value assigned in setPopUp must equal a case label in
     * FilterAsyncTask.onPostExecute exactly, for example the singular Clinical Calculator, or the
     * count line keeps its old text.
     */
    private String filterStr ="";
    private TextView tvAll, tvMedical,tvCalculators,tvTables,tvVideos,tvImages,tvFigures,tv3dmodel;

    private SearchAdapter mAdapter;
    /**
     * Backing list handed to every SearchAdapter created here; the shown code assigns it only
     * once, in onCreateView, and new results reach the adapter through animateTo.
     */
    private List<DbData> searchedList;
    private DbHelper dbhelper;
    /**
     * Built once in setPopUp and reused for every showing; each filter row dismisses it after
     * starting its search.
     */
    private PopupWindow popWindow;
    private TextView mTvFaqLink1;
    private RelativeLayout overlayLayout;
    private RecyclerView recyclerViewRecentTopics;
    private TextView overlayCloseText;
    /**
     * Rebuilt from the database in onCreateView and in onResume, after duplicates are dropped and
     * the order reversed.
     */
    private List<RecentTopic> recentTopics;
    RecentTopicAdapter recentTopicAdapter;
    /**
     * Found in the activity's layout in onViewCreated. The SearchView built in onCreateOptionsMenu
     * is a separate local, so the clearFocus calls made through this field act only on the
     * activity's view.
     */
    SearchView searchView;
    /**
     * Set by onQueryTextChange when the first character of the trimmed text is listed, then
     * cleared in the same call once the search starts, so it only lets a single listed character
     * through the length check.
     */
    boolean isValidSingleChar = false;
    /**
     * Kept as a field so onDestroyView removes the same instance that onCreateView registered.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener;

    /**
     * Runs one lookup for a query and a filter name. doInBackground queries DbHelper on a worker
     * thread and onPostExecute updates the views on the main thread. Both values come from the
     * constructor and the varargs given to execute are ignored. An AsyncTask instance runs only
     * once, so every search and every filter tap creates a new one.
     */
    public class FilterAsyncTask extends AsyncTask<String, Void, List<DbData>> {
        String query, type;

        FilterAsyncTask(String text, String type) {
            query = text;
            this.type = type;
        }

        @Override
        protected List<DbData> doInBackground(String... inputStrings) {
            Locale locale = new Locale("zh", "ZH");
            query = query.toLowerCase(Locale.getDefault());
            // Each single quote is doubled, the way SQL writes a quote inside a string literal;
            // for example it's becomes it''s before it reaches DbHelper.
            if(query.contains("'")) {
                query = query.replace("'","''");
            }
            // Starts empty, so a skipped lookup or a caught SQLiteException hands onPostExecute an
            // empty list rather than null, and the not-found state shows.
            List<DbData> data = new ArrayList<>();
            try {
                // All searches every section through getSearchedData, and any other name goes to
                // getSearchedDataWithFilter. Under All a blank or whitespace-only query is
                // skipped. Under a filter only the exact empty string is skipped, so a query made
                // of spaces still reaches the database.
                if (type.equals("All")) {
                    if (!query.equals("") && !query.trim().isEmpty()) {
                        data = dbhelper.getSearchedData(query);
                    }
                } else {

                    if (!query.equals("") && !type.equals("")) {
                        data = dbhelper.getSearchedDataWithFilter(query, type);
                    }

                }
            } catch (SQLiteException e) {
                // Log the detailed error with a descriptive message
                Log.e("SQLiteException", "Error executing query", e);
            }
            return data;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(List<DbData> searchedData) {
            // Index 0 to 6 for the seven filter names, chosen by the switches below; it only
            // selects which section string follows the count.
            int searchPosition;
            try{
                // There are three outcomes. An empty list under a filter keeps the results panel
                // and a zero count line for that section next to the not-found panel. An empty
                // list under All hides both the count and the results. Any hits show the list.
                if (searchedData == null || searchedData.size() == 0) {
                    if (!type.equals("All") && searchedData.size() == 0) {

                        // Handing the adapter the empty list clears rows left from the previous
                        // query before the not-found panel appears over them.
                        mAdapter.notifyDataSetChanged();
                        mAdapter.animateTo(searchedData);
                        mTvNoofResults.setVisibility(View.VISIBLE);
                        mLLFullScreen.setVisibility(View.VISIBLE);
                        mLLInitial.setVisibility(View.GONE);
                        mLLResults.setVisibility(View.VISIBLE);
                        mLLResultNotFound.setVisibility(View.VISIBLE);


                        // A name not listed maps to -1. No case below matches -1, so
                        // mTvNoofResults keeps whatever text it had before.
                        switch (type) {
                            case "Medical Topics":
                                searchPosition = 0;
                                break;
                            case "Clinical Calculator":
                                searchPosition = 1;
                                break;
                            case "Figures":
                                searchPosition = 2;
                                break;
                            case "Images":
                                searchPosition = 3;
                                break;
                            case "Videos":
                                searchPosition = 4;
                                break;
                            case "Tables":
                                searchPosition = 5;
                                break;
                            case "3D Models":
                                searchPosition = 6;
                                break;
                            default:
                                searchPosition = -1;
                                break;
                        }
                        // The count line is the list size, which is always 0 in this branch,
                        // followed by results_all and the section string; for example Tables gives
                        // position 5 and the text 0 + results_all + tables.
                        switch (searchPosition) {

                            case 0:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.medical_topics));

                                break;

                            case 1:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.clinical_calculators));

                                break;

                            case 2:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.figures));

                                break;
                            case 3:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.images));

                                break;
                            case 4:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.videos));

                                break;
                            case 5:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.tables));

                                break;
                            case 6:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.Res3DModel));
                                break;

                        }


                    } else {

                        // Under All an empty list hides the results panel entirely, leaving only
                        // the not-found panel on the full-screen layer.
                        mTvNoofResults.setVisibility(View.GONE);
                        mLLFullScreen.setVisibility(View.VISIBLE);
                        mLLInitial.setVisibility(View.GONE);
                        mLLResults.setVisibility(View.GONE);
                        mLLResultNotFound.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Hits found: the count line shows and the not-found panel hides, whichever
                    // filter is active.
                    mTvNoofResults.setVisibility(View.VISIBLE);
                    mLLResultNotFound.setVisibility(View.GONE);

                    // Under All the count uses results_all_section alone and the tick is moved
                    // back onto the All row. This also covers searches started by typing, because
                    // onQueryTextChange resets filterStr to All without touching the ticks.
                    if (this.type.equals("All")) {

                        mTvNoofResults.setText(
                                searchedData.size() + getString(R.string.results_all_section));
                        tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                        tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        //when other filter type is selected other then All
                        switch (type) {
                            case "Medical Topics":
                                searchPosition = 0;
                                break;
                            case "Clinical Calculator":
                                searchPosition = 1;
                                break;
                            case "Figures":
                                searchPosition = 2;
                                break;
                            case "Images":
                                searchPosition = 3;
                                break;
                            case "Videos":
                                searchPosition = 4;
                                break;
                            case "Tables":
                                searchPosition = 5;
                                break;
                            case "3D Models":
                                searchPosition = 6;
                                break;
                            default:
                                searchPosition = -1;
                                break;
                        }
                        // Same name-to-position mapping as the empty branch; for example 12 hits
                        // under Videos give position 4 and the text 12 + results_all + videos.
                        switch (searchPosition) {
                            case 0:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.medical_topics));
                                break;
                            case 1:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.clinical_calculators));
                                break;
                            case 2:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.figures));
                                break;
                            case 3:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.images));
                                break;
                            case 4:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.videos));
                                break;
                            case 5:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.tables));
                                break;
                            case 6:
                                mTvNoofResults.setText(
                                        searchedData.size() + getString(R.string.results_all) + getString(R.string.Res3DModel));
                                break;
                        }
                    }

                    // Hiding the full-screen layer uncovers the list, and the adapter then
                    // receives the new hits.
                    mLLFullScreen.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.animateTo(searchedData);

                    // Restores scroll. Once any row has been tapped, searchPosStr is non-null and
                    // the list jumps to the stored row unless that row is 0. Before any tap the
                    // list starts at 0. For example, a tap on row 7 followed by a rerun of the
                    // same query brings the list back to row 7. Typing a different query stores 0,
                    // so no scroll call is made.
                    if (mStore.getString("searchPosStr") != null) {
                        if (mStore.getInt("searchPos") != 0)
                            mRecyclerView.scrollToPosition(mStore.getInt("searchPos"));
                    } else
                        mRecyclerView.scrollToPosition(0);
                }
            } catch(Exception e){
                // A runtime failure while the views are updated, such as getString on a fragment
                // that detached before the task finished, is logged and the remaining updates are
                // skipped.
                Log.w("Exception",e.getMessage());
            }

        }
    }

    /**
     * Factory with no arguments; the fragment reads all of its state from StorageUtil and the
     * database instead of from a Bundle.
     */
    public static SearchFragment newInstance() {

        return new SearchFragment();
    }

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Binds the views, loads the recent-topic overlay, builds the filter popup and the FAQ links,
     * and registers the back-stack and row-touch listeners. The adapter and the SearchView are
     * wired later in onViewCreated, which needs mRecyclerView from here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search,
                container, false);
        try{
            // Both helpers take the application context. A failure is only printed, yet the search
            // task and the stored query both depend on these two fields.
            dbhelper  = new DbHelper(getActivity().getApplicationContext());
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Default filter, matching the tick that setPopUp puts on the All row.
        filterStr = "All";

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mLLFullScreen = view.findViewById(R.id.mLLFullScreen);
        mTvNoofResults = view.findViewById(R.id.mTvNoofResults);
        mLLFilter = view.findViewById(R.id.mLLFilter);
        mTvReturnToTop = view.findViewById(R.id.mTvReturnToTop);
        mLLInitial = view.findViewById(R.id.mLLInitial);

        mLLResultNotFound = view.findViewById(R.id.mLLResultNotFound);
        mLLResults = view.findViewById(R.id.mllResults);

        mTvFaqLink = view.findViewById(R.id.tvfaq);
        mTvFaqLink1 = view.findViewById(R.id.tvfaq1);

        overlayLayout = view.findViewById(R.id.overlayLayout);
        recyclerViewRecentTopics = view.findViewById(R.id.overlayRecyclerView);
        overlayCloseText = view.findViewById(R.id.overlayTextView);
        overlayCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled, so the user must press a button. The clearing
                // action sits on the negative button, which shows the yes label; the positive
                // button shows no and only dismisses.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.clear_recentTopics)
                        .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored recent list and hides the overlay directly;
                                // the list itself is reloaded from the database in onResume.
                                DbHelper dbHelper = new DbHelper(getActivity());
                                dbHelper.deleteRecentLIst();
                                overlayLayout.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
        recentTopics = new ArrayList<>();
        recentTopics = new DbHelper(getActivity()).getRecentTopicData();
        // LinkedHashSet drops entries that are equal under RecentTopic's equals and hashCode and
        // keeps first-seen order, and the reversal flips that order: [A, B, A, C] becomes [A, B,
        // C], then [C, B, A].
        LinkedHashSet<RecentTopic> hashSet = new LinkedHashSet<>(recentTopics);
        recentTopics = new ArrayList<>(hashSet);
        Collections.reverse(recentTopics);

        recyclerViewRecentTopics.setLayoutManager(new LinearLayoutManager(getActivity()));
        recentTopicAdapter = new RecentTopicAdapter(recentTopics);
        // The overlay shows only when at least one recent topic survived deduplication.
        if (recentTopicAdapter.getItemCount() == 0) {
            overlayLayout.setVisibility(View.GONE);
        } else {
            overlayLayout.setVisibility(View.VISIBLE);

        }

        // Opens HomeActivity with SearchActivity set to topics plus the topic's chapter, section,
        // name and id. The same four values and the insie flag are also written to StorageUtil
        // before the activity starts, and the search box loses focus first.
        recentTopicAdapter.setOnItemClickListener(new RecentTopicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecentTopic recentTopic) {
                Intent mIntent = new Intent(getActivity(), HomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("SearchActivity", "topics");
                bundle.putString("chapterName", recentTopic.getChapterName());
                bundle.putString("sectionName",recentTopic.getSectionName());
                bundle.putString("topicName",recentTopic.getTopicName());
                bundle.putString("topicId", recentTopic.getTopicID());
                mIntent.putExtras(bundle);
                searchView.clearFocus();
                StorageUtil.getInstance(getActivity()).setString("topicName",recentTopic.getTopicName());
                StorageUtil.getInstance(getActivity()).setString("sectionName",recentTopic.getSectionName());
                StorageUtil.getInstance(getActivity()).setString("chapterName",recentTopic.getChapterName());
                StorageUtil.getInstance(getActivity()).setString("topicId",recentTopic.getTopicID());
                StorageUtil.getInstance(getActivity()).setBoolean("insie",true);

                startActivity(mIntent);

            }
        });
        recyclerViewRecentTopics.setAdapter(recentTopicAdapter);
        searchedList = new ArrayList<>();
        setPopUp();

        Faqopration();
        Faqopration1();

        // Smooth-scrolls the results back to the first row; the button's visibility is managed by
        // the scroll listener in onViewCreated.
        mTvReturnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);

            }
        });

        mLLFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before the filter popup drops down beneath the filter
                // bar.
                ProfessionalApplication.hideInputWindow(mLLFilter.getWindowToken());
                popWindow.showAsDropDown(mLLFilter);
            }
        });

        // Rebuilds the options menu, and with it the search view in onCreateOptionsMenu, when the
        // back stack empties or its top entry is named SearchFragment. Other top entries leave the
        // menu unchanged.
        backStackListener = new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                try {
                // getFragmentManager returns null once the fragment is detached, so a late
                // callback then does nothing; other failures are printed.
                if (getFragmentManager() != null) {

                    if (getFragmentManager().getBackStackEntryCount() > 0) {
                        String fName = getFragmentManager()
                                .getBackStackEntryAt(
                                        getFragmentManager()
                                                .getBackStackEntryCount() - 1)
                                .getName();
                        if (fName.equals("SearchFragment")) {
                            getActivity().invalidateOptionsMenu();
                        }

                    } else {
                        getActivity().invalidateOptionsMenu();
                    }
                }} catch(Exception e){
                    e.printStackTrace();
                }
            }

        };
        // Registered on the activity's fragment manager, the same one onDestroyView removes it
        // from, so the listener does not outlive this view.
        getActivity().getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // Records the tapped row for the scroll restore in onPostExecute. searchPosStr only has to
        // be non-null; its text is never compared.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

                    mStore.setString("searchPosStr","searchPosStr");
                    mStore.setInt("searchPos",position);


            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return view;
    }

    /**
     * Reloads recent topics each time the screen returns, using the same deduplication and
     * reversal as onCreateView, so topics opened or cleared since then are reflected. The adapter
     * gets the new list through updateData, and the overlay shows only when that list is
     * non-empty.
     */
    @Override
    public void onResume() {
        super.onResume();
        recentTopics = new ArrayList<>();
        recentTopics = new DbHelper(getActivity()).getRecentTopicData();
        LinkedHashSet<RecentTopic> hashSet = new LinkedHashSet<>(recentTopics);
        recentTopics = new ArrayList<>(hashSet);
        Collections.reverse(recentTopics);
        recentTopicAdapter.updateData(recentTopics);
        overlayLayout.setVisibility(recentTopics.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down; without this the listener would keep calling
        // invalidateOptionsMenu on behalf of a fragment that has no views.
        getActivity().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }


    /**
     * Sets mTvFaqLink1 to faq_text followed by faq_link, and only the link part is tappable,
     * underlined and bold. A tap opens HomeActivity with SearchActivity set to faq. Faqopration
     * builds the same text for mTvFaqLink.
     */
    private void Faqopration1() {
        String faqText = getString(R.string.faq_text);
        String faqLink = getString(R.string.faq_link);

        // Create a SpannableString that combines the text
        SpannableString faqSpannable = new SpannableString(faqText + faqLink);

        // Create a ClickableSpan for the clickable link
        ClickableSpan faqClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Create an intent to open the FAQ page
                Intent faqintent = new Intent(getActivity(), HomeActivity.class);
                Bundle myIntent = new Bundle();
                myIntent.putString("SearchActivity", "faq");
                faqintent.putExtras(myIntent);
                getActivity().startActivity(faqintent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the theme's link colour before the underline is switched off.
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Remove the underline
            }
        };

        // Set the ClickableSpan for the faqLink part of the text
        faqSpannable.setSpan(faqClickableSpan, faqText.length(), faqSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Underline and bold the link part
        faqSpannable.setSpan(new UnderlineSpan(), faqText.length(), faqSpannable.length(), 0); // Underline the link
        // All three spans cover faqText.length() up to the end of the text. If faq_text is 20
        // characters and faq_link is 3, the range is 20 to 23, so only the link is styled and
        // reacts to taps.
        faqSpannable.setSpan(new StyleSpan(Typeface.BOLD), faqText.length(), faqSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the link

        // Set the styled text to the TextView
        mTvFaqLink1.setText(faqSpannable);

        // Enable clickable links and remove click effect
        mTvFaqLink1.setMovementMethod(LinkMovementMethod.getInstance());
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        mTvFaqLink1.setHighlightColor(Color.TRANSPARENT); // To remove the click effect
    }
    /**
     * Same text, styling and click target as Faqopration1, applied to mTvFaqLink.
     */
    private void Faqopration() {
        String faqText = getString(R.string.faq_text);
        String faqLink = getString(R.string.faq_link);

        // Create a SpannableString that combines the text
        SpannableString faqSpannable = new SpannableString(faqText + faqLink);

        // Create a ClickableSpan for the clickable link
        ClickableSpan faqClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Create an intent to open the FAQ page
                Intent faqintent = new Intent(getActivity(), HomeActivity.class);
                Bundle myIntent = new Bundle();
                myIntent.putString("SearchActivity", "faq");
                faqintent.putExtras(myIntent);
                getActivity().startActivity(faqintent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // Remove the underline
            }
        };

        // Set the ClickableSpan for the faqLink part of the text
        faqSpannable.setSpan(faqClickableSpan, faqText.length(), faqSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Underline and bold the link part
        faqSpannable.setSpan(new UnderlineSpan(), faqText.length(), faqSpannable.length(), 0); // Underline the link
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span; the text
        // is set once and never edited afterwards.
        faqSpannable.setSpan(new StyleSpan(Typeface.BOLD), faqText.length(), faqSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Bold the link

        // Set the styled text to the TextView
        mTvFaqLink.setText(faqSpannable);

        // Enable clickable links and remove click effect
        mTvFaqLink.setMovementMethod(LinkMovementMethod.getInstance());
        mTvFaqLink.setHighlightColor(Color.TRANSPARENT); // To remove the click effect
    }


    /**
     * Inflates the filter rows into a PopupWindow and wires each row. Every row handler follows
     * the same order: set filterStr, clear search focus, rerun FilterAsyncTask on the stored
     * query, move the tick to the tapped row, then dismiss the popup. An exception is only
     * printed, so a failure partway through leaves the later rows without listeners.
     */
    private void setPopUp()  {
        try {

            View customView = null;
            /*------------main popup window ------------*/


            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no inflater customView stays null, the popup has no content and the row lookups
            // below are skipped.
            if (inflater != null)
                customView = inflater.inflate(R.layout.search_filter_row, null, false);
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            boolean focusable = true; // lets taps outside the popup also dismiss it
            popWindow = new PopupWindow(customView, width, height, focusable);

            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            // A non-null background is what makes outside touches dismiss a PopupWindow on older
            // platform versions.
            popWindow.setBackgroundDrawable(new BitmapDrawable());


            /*------------sub popup View------------*/
            if (customView != null) {
                tvAll = customView.findViewById(R.id.tvSfrAll);

                tvMedical = customView.findViewById(R.id.tvSfrMedicalTopics);
                tvCalculators = customView.findViewById(R.id.tvSfrCalculators);

                tvTables = customView.findViewById(R.id.tvSfrTables);
                tvVideos = customView.findViewById(R.id.tvSfrVideos);
                tvImages = customView.findViewById(R.id.tvImages);
                tvFigures = customView.findViewById(R.id.tvFigures);

                tv3dmodel = customView.findViewById(R.id.tv3dmodel);


            }
            // The initial tick on All matches the filterStr set in onCreateView, and each handler
            // below clears the other seven rows so exactly one row stays ticked.
            tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

            tvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    filterStr = "All";
                    searchView.clearFocus();
                    // Reruns the query stored under queryText by onQueryTextChange rather than
                    // reading the search box, so the filter applies to the last search that
                    // actually started.
                    new FilterAsyncTask(mStore.getString("queryText"),filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();

                }
            });


            tvMedical.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterStr = "Medical Topics";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"),filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();

                }
            });
            tvCalculators.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The singular Clinical Calculator matches the case label in onPostExecute,
                    // which maps it to clinical_calculators in the count line.
                    filterStr ="Clinical Calculator";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"),filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    popWindow.dismiss();
                }
            });

            tvTables.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterStr = "Tables";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"),filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();


                }
            });
            tvVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterStr =  "Videos";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"), filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);

                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();


                }
            });
            tvImages.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterStr =  "Images";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"), filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();


                }
            });
            tvFigures.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filterStr =  "Figures";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"), filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


                    popWindow.dismiss();


                }
            });
            tv3dmodel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 3D Models maps to position 6 in onPostExecute, whose count line ends with
                    // the Res3DModel string.
                    filterStr =  "3D Models";
                    searchView.clearFocus();
                    new FilterAsyncTask(mStore.getString("queryText"), filterStr).execute();
                    tvAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvCalculators.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTables.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvVideos.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    tvMedical.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvImages.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvFigures.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv3dmodel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);


                    popWindow.dismiss();


                }
            });



        }
        catch (Exception e){
            e.printStackTrace();
        }
    }







    /**
     * Attaches the adapter and the scroll listener to the list bound in onCreateView, then
     * connects the activity's SearchView and restores the stored query into it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        try {

            // Without this, onCreateOptionsMenu is not called and the menu SearchView is never
            // built.
            setHasOptionsMenu(true);

            final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

                // The first adapter has no query text; onQueryTextChange replaces it with a new
                // one for every search that starts.
                mAdapter = new SearchAdapter(getActivity(), searchedList,(SearchActivity) getActivity(), null);
                mRecyclerView.setAdapter(mAdapter);


          /*
            for lists of more than 10 items, show return to top once the first item
            has scrolled out of view, otherwise hide it
         */
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int childCount = mRecyclerView.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int visibleItem = mLayoutManager.findFirstVisibleItemPosition();

                    // Only lists of more than 10 items change the button. When more than 4 rows
                    // are laid out, it shows once the first visible position passes 0. For
                    // example, 25 results with 6 rows on screen and first visible 3 show it, and
                    // scrolling back to 0 hides it. With 10 or fewer items the visibility is left
                    // as it was.
                    if (totalItemCount > 10) {
                        if (childCount > 4) {
                            if (visibleItem > 0) {
                                mTvReturnToTop.setVisibility(View.VISIBLE);
                            } else {
                                mTvReturnToTop.setVisibility(View.GONE);
                            }

                        } else {
                            mTvReturnToTop.setVisibility(View.GONE);
                        }
                    }

                }
            });
            // The cast to SearchActivity above and this id lookup both require the host activity
            // to supply them.
            searchView = getActivity().findViewById(R.id.search_view);
            searchView.setOnQueryTextListener(this);
            searchView.onActionViewExpanded();
            // The listener is attached first, so restoring the stored query with setQuery fires
            // onQueryTextChange and reruns the search under the All filter; false keeps it from
            // being submitted.
            searchView.setQuery(mStore.getString("queryText"),false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }




    /**
     * Returning false lets SearchView run its own submit handling; the searching happens on every
     * text change instead.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // Single characters that may be searched on their own
            String[] singleCharValidList = new String[]{"\u9176", "\u80ba", "\u5fc3", "\u8111", "\u9502", "\u80c3", "\u80c3", "\u9499", "\u7852",
                    "\u8336", "\u9aa8", "\u75e3", "\u75e3", "\u94ec", "\u59dc", "\u8033", "\u8033", "\u80c3", "\u75e3",
                    "\u75a3", "\u6c34", "\u75d4", "\u6c28", "\u773c", "\u9f3b", "\u773c", "\u75e3", "\u8671", "\u75f1",
                    "\u75a3", "\u8111", "\u80c3", "\u75e3", "\u75e3", "\u94ec", "\u59dc", "\u8033", "\u80c3", "\u75e3",
                    "\u75a3", "\u75d4", "\u75e3", "\u8671", "\u75f1", "\u75a3"};

            // Blank text keeps its raw form, so two or more spaces pass the length check
            // untrimmed; under All the task then skips the lookup and the not-found panel shows.
            String newTextTrim = newText;

            if(null != newText && !newText.trim().isEmpty()) {
                newTextTrim = newText.trim();
                // Only the first character is compared; for longer text the match has no effect,
                // because the length check already lets it through.
                String modifiedText = newTextTrim.substring(0, 1);
                 for(String term:singleCharValidList) {
                     if(term.equals(modifiedText)){
                         isValidSingleChar = true;
                         break;
                     }
                 }
                
            }
            if (newTextTrim.length() < 2 && !isValidSingleChar) {
                mTvNoofResults.setVisibility(View.GONE);
                mLLFullScreen.setVisibility(View.VISIBLE);
                mLLInitial.setVisibility(View.VISIBLE);
                mLLResultNotFound.setVisibility(View.GONE);
                mLLResults.setVisibility(View.GONE);
            }
            else{
                // Clears the flag set above so the next change is judged fresh, and every typed
                // search starts under the All filter.
                isValidSingleChar=false;
                filterStr = "All";
                String text = newTextTrim.toLowerCase(Locale.getDefault());
                // The lowercased text stored under "queryText" is what the filter taps and the
                // restored SearchView read back. It is written only when a search actually starts.
                // A new query starts at the top rather than at the last tapped row.
                if (!text.equals(mStore.getString("queryText")))
                    mStore.setInt("searchPos", 0);
                mStore.setString("queryText",text);
                mLLResults.setVisibility(View.VISIBLE);
                // A new adapter receives the query text and the shared searchedList and replaces
                // the one from onViewCreated or from the previous change, before the task fills
                // it.
                mAdapter = new SearchAdapter(getActivity(), searchedList, (SearchActivity) getActivity(), text);
                mRecyclerView.setAdapter(mAdapter);
                new FilterAsyncTask(text,filterStr).execute();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // Returning true marks the text change as handled by this listener.
        return true;
    }

    /**
     * Inflates the search menu and sets up its action-view SearchView like the one in
     * onViewCreated: full width, this fragment as listener, expanded, a hint set and the stored
     * query restored. The local variable hides the searchView field, so the field keeps pointing
     * at the activity's view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search1, menu);
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView)
                MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // Integer.MAX_VALUE lifts SearchView's default width limit so the field can span the
        // available toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.onActionViewExpanded();
        searchView.setQueryHint(getString(R.string.search));
        searchView.setQuery(mStore.getString("queryText"),false);

    }

}
