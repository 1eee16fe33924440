/*
 * Shows a paged list of news items with a type spinner and a date-filter popup, and opens a detail
 * or About screen from it. Every list load goes through callNewsApi, which reads the shared fields
 * mPageNo, mType and mFilterBy and fills mediaList from the response. Changing the type or filter
 * resets to page one before calling. Scrolling to the bottom asks for the next page. A request
 * counter makes sure only the newest response touches the list. The toolbar title is set on resume
 * and restored on detach from the value captured at attach and a stored "Home" key.
 */
package com.mivonia.professionalChinese.ui.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.model.NewsResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.news.adapter.NewsAdapter;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A fragment that owns all of the list's query state, so every handler that changes type, filter
 * or page must set the fields first and then call callNewsApi.
 */
public class NewsFragment extends BaseFragment {
    private ListView mListView;
    /**
     * After the first response, mediaTempList is set to point at mediaList, so both names refer to
     * one list and clearing either clears the adapter's data too.
     */
    private List<NewsMediaResponse> mediaList, mediaTempList;
    private ImageView ivBmNext, ivFilter;
    /**
     * Static, so it keeps the arguments of the last opened item across instances of this fragment;
     * the forward button reuses it.
     */
    private static Bundle bundle = null;
    private TextView newsTextView = null;
    /**
     * Holds the toolbar text as it was when this fragment attached; onDetach uses it to decide
     * which title to put back.
     */
    private String newsParentTitle = "";
    private PopupWindow popWindow;
    private List<String> spinnerValue = new ArrayList<String>();
    private View popupView = null;
    private NewsMediaResponse mResp = null;
    /**
     * Either "newsDetail" or "AboutHomeFragment" once the user has navigated; the forward button
     * replays whichever was set last, and an empty value makes it do nothing.
     */
    private String nextFragment = "";
    /**
     * Query values sent with every request; the page is kept as a string because it is passed to
     * the API as is, and the defaults match the first spinner entry and the initially ticked
     * filter.
     */
    private String mPageNo = "1", mType = "All", mFilterBy = "Latest";
    private NewsAdapter listAdapter;
    private StorageUtil mStore;
    private ProfessionalApplication application;
    private LinearLayout mErrorPage;
    private TextView tvLatest, tvPastDay, tvPastWeek, tvPastMonth, errtextview2;
    private RelativeLayout rBarLayout;
    /**
     * Total items the server reports for the current query; it stays 0 until the first response,
     * which blocks scroll paging until then.
     */
    private int mTotalNewsCount;
    private Button button1;
    /**
     * Incremented on each call to callNewsApi; a callback whose captured id no longer matches is
     * ignored.
     */
    private int mRequestId;

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.news_list, container, false);
        application = (ProfessionalApplication) getActivity().getApplication();
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
        mListView = mView.findViewById(R.id.mNlListView);
        mErrorPage = mView.findViewById(R.id.mErrorPage);
        button1 = mView.findViewById(R.id.button1);
        Button button2 = mView.findViewById(R.id.button2);
        ivBmNext = mView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mView.findViewById(R.id.mIvBmbPrevious);
        ivFilter = mView.findViewById(R.id.ivNlFilter);
        ImageView ivLcAbout = mView.findViewById(R.id.mIvLcAbout);
        rBarLayout = mView.findViewById(R.id.pBarLayout);
        Spinner spinner = mView.findViewById(R.id.tvTitle);
        errtextview2 = mView.findViewById(R.id.errtextview2);

        // The toolbar text view lives in the activity's layout, so the lookup goes through
        // getActivity() and any failure is only logged.
        try {
            newsTextView = getActivity().findViewById(R.id.toolbartext);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaList = new ArrayList<>();
        mediaTempList = new ArrayList<>();

        setAppBarText(R.string.news_commentary);

        // The order here must match the string checks in onItemSelected, which map the selected
        // label back to the API type value.
        spinnerValue.add(getString(R.string.all));
        spinnerValue.add(getString(R.string.news));
        spinnerValue.add(getString(R.string.commentry));

        createSpinner(spinner, spinnerValue);

        // The previous nextFragment is put into the arguments before it is overwritten. For
        // example, after opening an item the About screen receives "newsDetail", and the forward
        // button will then reopen About.
        ivLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle abBundle = new Bundle();
                abBundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutFragment = new AboutHomeFragment();
                aboutFragment.setArguments(abBundle);
                addFragment(aboutFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }

        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is only attempted when there is something on the back stack, so the
                // first screen is not closed by this button.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    try {
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The forward button reopens the last destination the user left: the last news
                // item, using the static bundle, or the About screen.
                if (nextFragment.equals("newsDetail")) {
                    if (bundle != null) {
                        NewsDetail itemDetail = new NewsDetail();
                        itemDetail.setArguments(bundle);
                        try {
                            addFragment(itemDetail, null, "newsFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle abBundle = new Bundle();
                    abBundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutFragment = new AboutHomeFragment();
                    aboutFragment.setArguments(abBundle);
                    addFragment(aboutFragment, "AboutHomeFragment", "homeFragment1");
                    ivBmNext.setVisibility(View.VISIBLE);
                }
            }

        });

        // Shown only on the offline error page, where it sends the user to the device's Wi-Fi
        // settings.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfessionalApplication.openWifiSettings();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one entry only when the back stack is non-empty.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                try {
                    int count = mListView.getCount();
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Load the next page of 10 items once the last row is visible
                        if (mListView.getLastVisiblePosition() == count - 1 && count != mTotalNewsCount && mTotalNewsCount > 0
                                && rBarLayout.getVisibility() != View.VISIBLE) {
                            // Pages are assumed to hold 10 items, so the next page is count/10 +
                            // 1. For example, with 20 rows loaded, 20/10 + 1 asks for page 3.
                            mPageNo = String.valueOf((count / 10) + 1);
                            callNewsApi();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,
                                    long id) {
                try {
                    // The position indexes mediaTempList, which is the same list object the
                    // adapter displays, so the row and the item match.
                    mResp = mediaTempList.get(position);
                    NewsDetail newsDetail = new NewsDetail();
                    if (mediaList != null && mediaList.size() != 0) {
                        Bundle nbundle = new Bundle();
                        // Stores "HomePage" under "Home"; that value matches none of the names
                        // onDetach checks, so its title logic falls through to the default branch.
                        mStore.setString("HomeFav", "HomeFav");
                        mStore.setString("Home", "HomePage");
                        // The item is passed as a Serializable and also kept in the static bundle
                        // so the forward button can reopen it later.
                        nbundle.putSerializable("mediaResponse", mResp);
                        bundle = nbundle;
                        newsDetail.setArguments(nbundle);
                        nextFragment = "newsDetail";
                        addFragment(newsDetail, null, "newsFragment");
                    }
                    ivBmNext.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Must run before the filter icon can be tapped, because the click handler below
        // dereferences popWindow.
        setPopUp();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, View view,
                                       int position, long id) {
                try {
                    // Listeners already run on the main thread, where runOnUiThread runs the
                    // action right away, so the reset and request happen synchronously.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaList != null && mediaTempList != null) {
                                // The selected label is compared with the same localized strings
                                // that filled the spinner; a label that matches none leaves mType
                                // unchanged but still reloads page one.
                                if (parent.getSelectedItem().toString().equals(getString(R.string.all))) {
                                    mType = "All";
                                } else if (parent.getSelectedItem().toString().equals(getString(R.string.news))) {
                                    mType = "News";
                                } else if (parent.getSelectedItem().toString().equals(getString(R.string.commentry))) {
                                    mType = "Commentary";
                                }
                                // Any type change starts from page one with an empty list, so rows
                                // from the previous type are not mixed in.
                                mPageNo = "1";
                                mediaList.clear();
                                mediaTempList.clear();
                                callNewsApi();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.showAsDropDown(ivFilter);
            }
        });

        return mView;
    }

    /**
     * Sends one page request for the current page, type and filter. On success it replaces or
     * appends the list; on failure or when offline it shows the error page.
     */
    private void callNewsApi() {
        // Shown before the request and hidden in every callback path; the scroll listener reads
        // this visibility to avoid overlapping page loads.
        rBarLayout.setVisibility(View.VISIBLE);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
        // Captured per call. For example, if a filter change starts request 3 while request 2 for
        // page 2 is still pending, request 2's callback sees 2 != 3 and returns without touching
        // the list.
        final int requestId = ++mRequestId;
        // The counter is bumped even when offline, so any request still in flight is discarded
        // once the offline page is shown.
        if (application.isNetworkAvailable()) {

            // The first four query values are fixed for every request, and the last three carry
            // the current page, type and filter.
            Call<NewsResponse> call = new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL).getNewsResponse("merck-manuals/v1/news", Configuration.VERSION, Configuration.LOCALE, Configuration.COUNTRY, "18000101T000000", mPageNo, mType, mFilterBy);

            call.enqueue(new Callback<NewsResponse>() {
                @Override
                public void onResponse(Call<NewsResponse> call, Response<NewsResponse> response) {
                    if (requestId != mRequestId)
                        return;
                    NewsResponse newsResponse = response.body();
                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE)
                        rBarLayout.setVisibility(View.GONE);
                    // Retrofit gives a null body for a non-success status, and that case is routed
                    // to the failure handler; that handler never reads the throwable, so passing
                    // null is harmless there.
                    if (newsResponse == null) {
                        onFailure(call, null);
                        return;
                    }
                    mErrorPage.setVisibility(View.GONE);
                    List<NewsMediaResponse> mNewsResponseList = newsResponse.getNews();
                    // A first page replaces the list; later pages are appended.
                    if (mPageNo.equals("1"))
                        mediaList.clear();
                    mediaList.addAll(mNewsResponseList);
                    mTotalNewsCount = newsResponse.getTotalCount();
                    // From here on, both list fields refer to the same object.
                    mediaTempList = mediaList;
                    try {
                        // Page one gets a fresh adapter bound to the list; later pages only notify
                        // the existing adapter, which already holds the same list.
                        if (mPageNo.equals("1")) {
                            listAdapter = new NewsAdapter(getActivity(), mediaTempList);
                            mListView.setAdapter(listAdapter);
                        } else {
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<NewsResponse> call, Throwable t) {
                    if (requestId != mRequestId)
                        return;

                    if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE)
                        rBarLayout.setVisibility(View.GONE);
                    // The network was reachable here, so the Wi-Fi button is hidden and only the
                    // generic error text is shown.
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.weCantProcessRequest);
                    button1.setVisibility(View.GONE);
                }
            });
        } else {
            if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE)
                rBarLayout.setVisibility(View.GONE);
            // When offline, the Wi-Fi settings button is shown so the user can turn on a
            // connection. bringToFront keeps the error page above the list.
            button1.setVisibility(View.VISIBLE);
            // The offline error page is brought to the front so it is drawn above the list, which
            // stays visible underneath.
            mErrorPage.setVisibility(View.VISIBLE);
            mErrorPage.bringToFront();
            errtextview2.setText(R.string.not_connected);
        }
    }

    /**
     * Builds the filter popup with four options, each of which ticks itself, clears the other
     * ticks, closes the popup and reloads page one with its filter value.
     */
    private void setPopUp() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                popupView = inflater.inflate(R.layout.news_sort_row, null,
                        false);
            }

            // The popup is focusable and touchable outside, with a background drawable set, so a
            // tap outside it or the back key closes it.
            popWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            popWindow.setOutsideTouchable(true);
            popWindow.setFocusable(true);
            popWindow.setBackgroundDrawable(new BitmapDrawable());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // These lookups sit outside the try and need popupView to have been inflated above.
        tvLatest = popupView.findViewById(R.id.tvNsrLatest);
        tvPastDay = popupView.findViewById(R.id.tvNsrPastDay);
        tvPastWeek = popupView.findViewById(R.id.tvNsrPastWeek);
        tvPastMonth = popupView.findViewById(R.id.tvNsrPastMonth);
        // Latest starts ticked to match the default mFilterBy value of "Latest".
        tvLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
        tvLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvPastDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastWeek.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastMonth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each option clears both lists and resets the page so the new filter's
                        // results are not appended to the old ones.
                        mFilterBy = "Latest";
                        mPageNo = "1";
                        mediaList.clear();
                        mediaTempList.clear();
                        callNewsApi();
                    }
                });
            }
        });

        tvPastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPastDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastWeek.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastMonth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The filter strings sent to the API contain spaces and must match what
                        // the server accepts.
                        mFilterBy = "Past Day";
                        mPageNo = "1";
                        mediaList.clear();
                        mediaTempList.clear();
                        callNewsApi();
                    }
                });
            }
        });

        tvPastWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPastWeek.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvPastDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastMonth.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilterBy = "Past Week";
                        mPageNo = "1";
                        mediaList.clear();
                        mediaTempList.clear();
                        callNewsApi();
                    }
                });
            }
        });

        tvPastMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPastMonth.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tick, 0);
                tvPastDay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvPastWeek.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvLatest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                popWindow.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFilterBy = "Past Month";
                        mPageNo = "1";
                        mediaList.clear();
                        mediaTempList.clear();
                        callNewsApi();
                    }
                });
            }
        });
    }

    /**
     * Fills the spinner with plain platform row layouts; the list order sets the item positions.
     */
    private void createSpinner(Spinner spinner, List<String> list) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, list);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onAttach runs before onCreateView sets this fragment's title, so the text read here is the
     * title of the screen that was showing before.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            newsTextView = activity.findViewById(R.id.toolbartext);
            newsParentTitle = newsTextView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the toolbar title when leaving, chosen from the stored "Home" key. If no key
     * matches, it falls back to the captured parent title or, when that title was empty or the
     * About title, to this screen's own title.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The parent-title fallback is used only when a real title was captured and it is not
            // the About title. Otherwise the final default is this screen's own title.
            if (!newsParentTitle.equalsIgnoreCase("") && !newsParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("News")) {
                    setAppBarText(R.string.news);
                } else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
                    setAppBarText(R.string.favourites);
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
                    setAppBarText(newsParentTitle);
                }
            } else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
                setAppBarText(getString(R.string.news_commentary));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every resume, including a return from a detail screen, reloads page one with the current
     * type and filter and resets the toolbar title.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The toolbar view is looked up again because the activity may have replaced its
            // layout while this fragment was paused.
            newsTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.news_commentary);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The reload starts again from page one with the current type and filter.
                    mPageNo = "1";
                    callNewsApi();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
