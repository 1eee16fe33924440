/*
 * Shows a paged, filterable news list, opens a detail screen for a tapped item, and reports
 * network or server errors in place of the list. Each reload path (spinner type, popup date
 * filter, scrolling to the bottom, resume with nothing loaded) first sets the shared page, type
 * and filter fields, then calls callNewsApi. callNewsApi appends each page's results to one list
 * that the adapter, the item click handler and the paging check all read. A request counter lets
 * only the newest request's callback change the screen. The toolbar title is saved on attach,
 * replaced while this screen is shown, and put back on detach.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.adapter.NewsAdapter;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.model.NewsResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsFragment extends Fragment{
	
	private TextView errtextview2 , textView;
	private Button button1;
	private ListView mListView;
	private NewsAdapter listAdapter;
	private ProfessionalApplication application;
	private LinearLayout mErrorPage;
	private RelativeLayout rBarLayout;
	private ImageView ivBmNext, ivFilter;
	/**
	 * Toolbar title saved in onAttach and restored in onDetach, so the host screen gets its own
	 * title back.
	 */
	private String parentTitle = "";
	private List<String> spinnerValue = new ArrayList<>();
	/**
	 * After the first successful load mediaTempList is set to the same list object as mediaList,
	 * so clearing either one clears both and item positions match the adapter's data.
	 */
	private List<NewsMediaResponse> mediaTempList, mediaList;
	private View popupView = null;
	private NewsMediaResponse mResp = null;
	private Tracker mTracker;
	/**
	 * Decides what the next arrow opens: "newsDetail" reopens the last tapped item,
	 * "AboutHomeFragment" reopens the about screen, and the empty string makes it do nothing.
	 */
	private String nextFragment = "";
	/**
	 * Static, so the last tapped item's arguments are shared by every instance of this class and
	 * outlive this view.
	 */
	private static Bundle bundle;
	private TextView tvLatest, tvPastDay, tvPastWeek, tvPastMonth;
	private PopupWindow popWindow;
	/**
	 * Total item count reported by the server; it stays 0 until a page loads, and the scroll
	 * handler fetches more only while it is greater than 0.
	 */
	private int mTotalNewsCount;
	/**
	 * Incremented on every fetch attempt; a callback compares its own captured value with this
	 * field and drops the result if a newer attempt has started.
	 */
	private int mRequestId;
	/**
	 * Current query state sent with every request; paging changes only mPageNo, and changing the
	 * type or filter resets it to "1".
	 */
	private String mPageNo = "1", mType = "All", mFilterBy = "Latest";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.news_list, container, false);

		application = (ProfessionalApplication)getActivity().getApplication();
		mListView = (ListView)view.findViewById(R.id.mNlListView);
		mErrorPage = (LinearLayout)view.findViewById(R.id.mErrorPage);
		button1 =(Button)view.findViewById(R.id.button1);
		Button button2 = (Button)view.findViewById(R.id.button2);
		ivBmNext = (ImageView)view.findViewById(R.id.mIvBmbNext);
		ImageView ivBmPrevious = (ImageView)view.findViewById(R.id.mIvBmbPrevious);
		ivFilter = (ImageView)view.findViewById(R.id.ivNlFilter);
		ImageView ivLcAbout = (ImageView)view.findViewById(R.id.mIvLcAbout);
		rBarLayout = (RelativeLayout)view.findViewById(R.id.pBarLayout);
		Spinner spinner =  (Spinner)view.findViewById(R.id.tvTitle);
		errtextview2 =  (TextView)view.findViewById(R.id.errtextview2);
		mTracker = application.getDefaultTracker();
		sendScreenImageName();

		// The toolbar text view belongs to the host activity's layout, not to this fragment's
		// view.
		try {
			textView = (TextView)getActivity().findViewById(R.id.toolbartext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mediaList = new ArrayList<>();
		mediaTempList = new ArrayList<>();
		textView.setText(R.string.news_commentary);
		spinnerValue.add(getString(R.string.all));
    spinnerValue.add(getString(R.string.news));
		spinnerValue.add(getString(R.string.commentry));
		createSpinner(spinner , spinnerValue);

		ivLcAbout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The bundle receives the old nextFragment value before the field is set to the
				// about screen, so the about screen gets the previous target.
				Bundle bundle  = new Bundle();
				bundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				AboutHomeFragment fragment = new AboutHomeFragment();
				fragment.setArguments(bundle);
				getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});

		ivBmPrevious.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Goes back only when there is a back-stack entry, so the first screen stays on
                // the root.
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    try{
                        getActivity().onBackPressed();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });

		ivBmNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
        if (nextFragment.equals("newsDetail")) {
					// The bundle stays null until an item has been tapped at least once, so the
					// arrow does nothing before then.
					if(bundle != null){
            NewsDetail fragment = new NewsDetail();
            fragment.setArguments(bundle);
            try{
                getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).addToBackStack("newsFragment").commit();
            }catch (Exception e){
                e.printStackTrace();
            }
          }
				} else if(nextFragment.equals("AboutHomeFragment")){
					Bundle bundle  = new Bundle();
					bundle.putString("nextFragment", nextFragment);
					AboutHomeFragment fragment = new AboutHomeFragment();
					fragment.setArguments(bundle);
					getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
					ivBmNext.setVisibility(View.VISIBLE);
				}
			}
		});
		
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ProfessionalApplication.openWifiSettings();
			}
		});
		
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pops this screen from the back stack when there is one; otherwise the button
				// does nothing.
				if(getFragmentManager().getBackStackEntryCount() > 0){
					getFragmentManager().popBackStack();
				}
			}
		});

    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
          // Loads the next page only when scrolling stops with the last row visible and fewer rows
          // are loaded than the server total. Page size is taken as 10: with 20 rows loaded, last
          // visible index 19 and a total of 35, page (20 / 10) + 1 = 3 is requested.
          final int lastItem = mListView.getCount();
          if (scrollState == SCROLL_STATE_IDLE) {
            if(mListView.getLastVisiblePosition() == lastItem-1) {
              if(lastItem!=mTotalNewsCount){
                if(mTotalNewsCount > 0) {
                  mPageNo = String.valueOf((lastItem / 10) + 1);
                  callNewsApi();
                }
              }
            }
          }
				} catch (Exception e){
          e.printStackTrace();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


      }
    });

    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				try {
          // Positions index into the shared list that backs the adapter, so the tapped row and the
          // passed item match.
          mResp = mediaTempList.get(position);
          NewsDetail fragment = new NewsDetail();
          if (mediaList != null && mediaList.size() != 0) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("mediaResponse", mResp);
            // Kept in the static field so the next arrow can reopen this item after the detail
            // screen is closed.
            NewsFragment.bundle = bundle;
            fragment.setArguments(bundle);
            nextFragment = "newsDetail";
            getActivity().getFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).addToBackStack("newsFragment").commit();
          }
          // The next arrow is shown even if the list was empty and no detail screen opened.
          ivBmNext.setVisibility(View.VISIBLE);
				} catch (Exception e) {
						e.printStackTrace();
        	}
			}
		});

		setPopUp();

    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			AdapterView<?> p;
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					p = parent;
					// A type change starts over: the page is reset to 1 and the loaded items are
					// dropped before the new fetch, so the first page builds a fresh adapter.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(mediaList != null && mediaTempList != null){
								if (p.getSelectedItem().toString().equals(getString(R.string.all))){
									mType = "All";
								}
                else if (p.getSelectedItem().toString().equals(getString(R.string.news))){
                  mType = "News";
								}
                else if(p.getSelectedItem().toString().equals(getString(R.string.commentry))){
									mType = "Commentary";

                }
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

		ivFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popWindow.showAsDropDown(ivFilter);
			}
		});

		return view;
	}
	
	/**
	 * Shows the progress bar and then sends the request with the current page, type and filter, or
	 * shows the offline error page right away when no network is available.
	 */
	private void callNewsApi(){
		rBarLayout.setVisibility(View.VISIBLE);
		// The counter is raised even when offline, which also cancels the effect of any request
		// still in flight.
		final int requestId = ++mRequestId;
		if ( application.isNetworkAvailable()) {
			// Retrofit runs the callback after the request ends; the path and the fixed string
			// arguments are passed through as they stand.
			new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL).getNewsResponse("merck-manuals/v1/news" , Configuration.VERSION, Configuration.LOCALE, Configuration.COUNTRY, "18000101T000000", mPageNo, mType, mFilterBy, new Callback<NewsResponse>() {
				@Override
				public void success(NewsResponse newsResponse, Response response) {
					// A stale response, such as page 2 arriving after the user switched type, must
					// not append to the newly cleared list.
					if (requestId != mRequestId) {
						return;
					}
					mErrorPage.setVisibility(View.GONE);
					if(rBarLayout != null) {
						if (rBarLayout.getVisibility() == View.VISIBLE) {
							rBarLayout.setVisibility(View.GONE);
						}
					}

					List<NewsMediaResponse> mResponse  = newsResponse.getNews();
					// Pages are appended, so the list grows by one server page per scroll fetch
					// until it reaches mTotalNewsCount.
					mediaList.addAll(mResponse);
					mTotalNewsCount = newsResponse.getTotalCount();
					mediaTempList = mediaList;

					try{
                        // Page 1 gets a new adapter because the list was just cleared or this is
                        // the first load; later pages only tell the existing adapter to redraw.
                        if(mPageNo.equals("1")){
                            listAdapter = new NewsAdapter(getActivity(), mediaTempList);
                            mListView.setAdapter(listAdapter);
                        }
						else {
                            listAdapter.notifyDataSetChanged();
                        }
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// Stale failures are dropped too, so an old error cannot cover a newer,
					// successful result.
					if (requestId != mRequestId) {
						return;
					}
					if(rBarLayout != null) {
						if (rBarLayout.getVisibility() == View.VISIBLE) {
							rBarLayout.setVisibility(View.GONE);
						}
					}
					// A server error hides the Wi-Fi settings button because connectivity is not
					// the cause.
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(R.string.weCantProcessRequest);
					button1.setVisibility(View.GONE);
				}
			});
		} else {
			if(rBarLayout != null) {
				if (rBarLayout.getVisibility() == View.VISIBLE) {
					rBarLayout.setVisibility(View.GONE);
				}
			}

			// The offline case shows the Wi-Fi settings button, whose click opens the system
			// settings.
			mErrorPage.setVisibility(View.VISIBLE);
			errtextview2.setText(R.string.not_connected);
			button1.setVisibility(View.VISIBLE);
		}
	}

	/** Common Method for Setting a PopUp */
	@SuppressWarnings("deprecation")
	private void setPopUp() {

		try {
			// Builds the date-filter popup that the filter icon shows as a drop-down; if building
			// it throws, popupView stays null and the lookups below fail.
			popupView = (( LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.news_sort_row, null,false);
			popWindow = new PopupWindow(popupView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
			popWindow.setOutsideTouchable(true);
			popWindow.setFocusable(true);
			// The empty background drawable goes with setOutsideTouchable so a touch outside the
			// popup closes it.
			popWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (Exception e) {
			e.printStackTrace();
		}

		tvLatest = (TextView)popupView.findViewById(R.id.tvNsrLatest);
		tvPastDay = (TextView)popupView.findViewById(R.id.tvNsrPastDay);
		tvPastWeek = (TextView)popupView.findViewById(R.id.tvNsrPastWeek);
		tvPastMonth = (TextView)popupView.findViewById(R.id.tvNsrPastMonth);

    // Latest is ticked at start to match the default mFilterBy value.
    tvLatest.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.tick, 0);
    tvLatest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvLatest.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.tick, 0);
				tvPastDay.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastWeek.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastMonth.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				popWindow.dismiss();
				// Each of the four options ticks only itself, clears the other three ticks, closes
				// the popup, and then reloads from page 1 with its filter string.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFilterBy = "Latest";
						mPageNo = "1";
						mediaList.clear();
						mediaTempList.clear();
						callNewsApi();
					}
				});
			}
		});

		tvPastDay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvPastDay.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.tick, 0);
				tvLatest.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastWeek.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastMonth.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				popWindow.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFilterBy = "Past Day";
						mPageNo = "1";
						mediaList.clear();
						mediaTempList.clear();
						callNewsApi();
					}
				});
			}
		});

		tvPastWeek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvPastWeek.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.tick, 0);
				tvPastDay.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvLatest.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastMonth.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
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

		tvPastMonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				tvPastMonth.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.tick, 0);
				tvPastDay.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvPastWeek.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				tvLatest.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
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

	private void createSpinner(Spinner spinner , List<String> str){
		try {
			// Uses the platform's stock spinner layouts; the item order (all, news, commentary) is
			// what onItemSelected matches by text to choose mType.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item , str);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a screen view named "News" to the analytics tracker taken from the application.
	 */
	private void sendScreenImageName() {
		mTracker.setScreenName("News");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Reads the host toolbar's current text before onCreateView replaces it with this
			// screen's title.
			textView = (TextView)activity.findViewById(R.id.toolbartext);
			parentTitle = textView.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Restores the title saved in onAttach when this screen leaves its activity.
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Fetches on resume only when nothing is loaded, using the current page, type and filter.
			textView.setText(R.string.news_commentary);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mediaList.isEmpty()) {
						callNewsApi();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
