/*
 * Shows one news item in a WebView inside a fragment that shares the host activity's toolbar
 * title. The item is chosen by the "mediaResponse" argument: either a NewsMediaResponse whose item
 * id builds a content URL, or a ready URL string with its title in "mediaName". Taps on links are
 * intercepted, so bundled calculator pages load from app assets and other web links open in a
 * browser only after the user confirms. A favorite button toggles the item in three parallel lists
 * kept in StorageUtil, and it also clears matching Favorite1/Favorite2 entries and shortcut
 * entries. onAttach records the toolbar title and onDetach restores a title from stored navigation
 * keys before destroying the WebView.
 */
package com.mivonia.professionalChinese.ui.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetail extends BaseFragment implements TextSizeChange {
	private TextView newsDetailTextView;
	/**
	 * Toolbar text captured in onAttach, before this fragment replaces it with the item title, so
	 * onDetach can put it back.
	 */
	private String newsDetailParentTitle = "";
	private ImageView ivBmNext;
	private RelativeLayout rBarLayout;
	private LinearLayout mErrorPage;
	private TextView errtextview2;
	private WebView webView;
	private View mRootView;
	private String mloadUrl = "";
	private StorageUtil mStore;
	private ProfessionalApplication application;

	/**
	 * Parallel lists read from storage: entry i of each list describes the same shortcut, so
	 * removals must use one index on all four.
	 */
	private List<String> shortcut_TopicList;
	private List<String> shortcut_UrlList;
	private List<String> shortcut_SectionList;
	private List<String> shortcut_ChapterList;

	/**
	 * Parallel favorite lists (category, title, URL) sharing one index. In memory they always hold
	 * the current item, but storage holds it only while it is a favorite.
	 */
	private List<String> favNews_CategoryList;
	private List<String> favNews_TopicList;
	private List<String> favNews_UrlList;
	private String name = "";
	private ImageView mIvBmbFavorite, ivBmShare;
	/**
	 * True while the current item sits in the in-memory favorite lists without having been saved
	 * yet, so the next favorite tap only needs to persist the lists.
	 */
	private boolean added = false;

	/**
	 * Empty until the About icon is tapped. After that the Next button reopens the About screen.
	 */
	private String nextFragment = "";
	private Favorite1Items favorite1 = null;
	private Favorite1Items favorite2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRootView must be inflated before updateTextSize, which walks this view tree.
		mRootView = inflater.inflate(R.layout.fragment_common_webview, container, false);
		webView = mRootView.findViewById(R.id.wvFcwWebVw);
		// If these lookups fail, the error is only printed, and mStore or application stay null
		// for the code that follows.
		try {
			newsDetailTextView = getActivity().findViewById(R.id.toolbartext);
			application = (ProfessionalApplication) getActivity().getApplication();
			mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateTextSize();
		//Error page for No Network present

		mErrorPage = mRootView.findViewById(R.id.mErrorPage);
		Button errButton = mRootView.findViewById(R.id.button1);
		Button tryAgainButton = mRootView.findViewById(R.id.button2);
		errtextview2 = mRootView.findViewById(R.id.errtextview2);


		ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
		ImageView back = mRootView.findViewById(R.id.mIvBmbPrevious);
		mIvBmbFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
		ivBmShare = mRootView.findViewById(R.id.mIvBmbShare);

		rBarLayout = mRootView.findViewById(R.id.pBarLayout);

		// The WebView is kept invisible until a page has finished loading, so the user does not
		// see a partly drawn page.
		setVisibilityForWebView(false);

		// If neither night flag is set, the WebView's default dark setting is left unchanged.
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
				case android.content.res.Configuration.UI_MODE_NIGHT_NO:
					//Light mode is active
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
					break;

				case android.content.res.Configuration.UI_MODE_NIGHT_YES:
					//Dark mode is active
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
					break;
			}
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);

		// Overview mode and wide viewport are switched on together, so pages are zoomed out to fit
		// the screen width.
		if (!webView.getSettings().getLoadWithOverviewMode()) {
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		if (!webView.getSettings().getUseWideViewPort()) {
			webView.getSettings().setUseWideViewPort(true);
		}

		webView.setWebChromeClient(new WebChromeClient());
		Map<String, String> headerMap;
		headerMap = new HashMap<>();
		headerMap.put("X-Merck-APIKey", "YOUR_API_KEY");
		ivBmShare.setVisibility(View.GONE);
		errButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfessionalApplication.openWifiSettings();

			}
		});

		// Leaves this screen by popping the back stack when there is an entry, and hides the error
		// page.
		tryAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				}
				mErrorPage.setVisibility(View.GONE);
			}
		});


		favNews_CategoryList = mStore.getListString("newsCategoryName_fav");
		favNews_TopicList = mStore.getListString("newsTopicName_fav");
		favNews_UrlList = mStore.getListString("newsTopicUrl_fav");

		// getArguments() must not be null here. Any argument type other than the two handled below
		// leaves mloadUrl and name empty and loads nothing.
		Serializable mediaContext = getArguments().getSerializable("mediaResponse");
		if (mediaContext instanceof NewsMediaResponse) {
			NewsMediaResponse mediaResponse = (NewsMediaResponse) mediaContext;
			// With a null item id nothing is loaded and the title stays empty.
			if (mediaResponse.getItemId() != null) {
				String itemId = mediaResponse.getItemId();
				name = mediaResponse.getTitle();
				setAppBarText(name);
				// The item is requested by id with itemtype=news, and the configured version and
				// locale are passed as query parameters.
				mloadUrl = Configuration.NEWS_DETAILS + "api/content/pagecontent?version=" + Configuration.VERSION + "&language=" + Configuration.LOCALE
						+ "&itemid=" + itemId + "&itemtype=news";
				if (application.isNetworkAvailable()) {
					webView.loadUrl(mloadUrl, headerMap);
				} else {
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(R.string.not_connected);
				}
			}
		} else if (mediaContext instanceof String) {
			mloadUrl = (String) mediaContext;
			name = getArguments().getString("mediaName");
			setAppBarText(name);
			if (application.isNetworkAvailable()) {
				webView.loadUrl(mloadUrl, headerMap);
			} else {
				mErrorPage.setVisibility(View.VISIBLE);
				errtextview2.setText(R.string.not_connected);
			}
		}
		// The title is the key for favorites. A new item is appended to the in-memory lists as
		// pending (added = true) but is not saved until the favorite button is tapped.
		if (!favNews_TopicList.contains(name)) {
			added = true;
			favNews_CategoryList.add(getString(R.string.news_commentary));
			favNews_TopicList.add(name);
			favNews_UrlList.add(mloadUrl);
		} else {
			mIvBmbFavorite.setImageResource(R.drawable.favoriteactive);
		}



		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				rBarLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(WebView view, String url) {
				// Hides the progress overlay, then shows the WebView after 200 ms so that the
				// finished page can draw first.
				if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
					rBarLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(this);
						setVisibilityForWebView(true);
					}
				}, 200);

			}

			// Always returns true, so the WebView never follows a link itself; each URL is either
			// loaded here, handed to a browser, or ignored. URLs that contain neither "http" nor
			// "calculators" are dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("http") || url.contains("calculators")) {
					if (url.contains("calculators")) {
						String t_ar[] = url.split("calculators/");
						// Asset paths containing a ".." segment are refused, so the load cannot
						// leave the assets folder.
						if (t_ar.length > 1 && isAssetPath(t_ar[1])) {
							view.loadUrl("file:///android_asset/" + t_ar[1]);
						}
					} else {
						if (application.isNetworkAvailable()) {
							new AlertDialog.Builder(getActivity())
									.setCancelable(false)
									.setMessage(R.string.proceed_outside_app)
									.setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									})
									.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											startActivity(browserIntent);
											dialog.dismiss();
										}
									})
									.show();


						} else {
							// bringToFront keeps the error page above the WebView that is already
							// showing.
							mErrorPage.setVisibility(View.VISIBLE);
							mErrorPage.bringToFront();
							errtextview2.setText(R.string.not_connected);
						}
					}
				}
				return true;
			}

		});


		ImageView ivAbout = mRootView.findViewById(R.id.mIvLcAbout);
		ivAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Bundle gets the value nextFragment had before this tap: "" on the first tap,
				// "AboutHomeFragment" on later ones.
				Bundle mArgument = new Bundle();
				mArgument.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
				mAboutHomeFragment.setArguments(mArgument);
				addFragment(mAboutHomeFragment, "AboutHomeFragment", "homeFragment1");
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only calls back when this fragment has a back stack entry to return to, and any
				// failure in the activity is printed rather than thrown.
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
				if (nextFragment.equals("AboutHomeFragment")) {
					Bundle mArgument = new Bundle();
					mArgument.putString("nextFragment", nextFragment);
					AboutHomeFragment mAboutHomeFragment = new AboutHomeFragment();
					mAboutHomeFragment.setArguments(mArgument);
					addFragment(mAboutHomeFragment, "AboutHomeFragment", "topicFragment");
				}
			}
		});

		shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
		shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
		shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
		shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");

		// Every tap first saves the current in-memory lists. If the item was pending (added), that
		// save is what makes it a favorite. Otherwise the item is removed and saved, and then
		// appended again as pending, so the next tap adds it back.
		mIvBmbFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Either object may be null, in which case the getName calls below throw and
					// the catch ends the tap early.
					favorite1 = (Favorite1Items) mStore.getObject("Favorite1", Favorite1Items.class);
					favorite2 = (Favorite1Items) mStore.getObject("Favorite2", Favorite1Items.class);
					mStore.putListString("newsCategoryName_fav", favNews_CategoryList);
					mStore.putListString("newsTopicName_fav", favNews_TopicList);
					mStore.putListString("newsTopicUrl_fav", favNews_UrlList);

					if (added) {
						mIvBmbFavorite.setImageResource(R.drawable.favoriteactive);
						added = false;
					} else {
						if (favNews_TopicList.contains(name)) {
							int index1 = favNews_TopicList.indexOf(name);
							if (index1 != -1) {
								// A favorite slot that points at this title is cleared so that it
								// does not keep a removed favorite.
								if (favorite1.getName() != null && favorite1.getName().equals(favNews_TopicList.get(index1))) {
									mStore.putObject("Favorite1", null);
								}
								if (favorite2.getName() != null && favorite2.getName().equals(favNews_TopicList.get(index1))) {
									mStore.putObject("Favorite2", null);
								}
								favNews_CategoryList.remove(index1);
								favNews_TopicList.remove(index1);
								favNews_UrlList.remove(index1);
								mStore.putListString("newsCategoryName_fav", favNews_CategoryList);
								mStore.putListString("newsTopicName_fav", favNews_TopicList);
								mStore.putListString("newsTopicUrl_fav", favNews_UrlList);
								if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
									int index = shortcut_TopicList.indexOf(name);
									if (index != -1) {
										int pinnedCount = mStore.getInt("pinnedCount");
										// Shortcuts before pinnedCount are pinned. Removing one of
										// them shrinks that block, e.g. pinnedCount 3 and index 1
										// gives 2, while index 3 or later leaves it at 3.
										if (index < pinnedCount) {
											mStore.setInt("pinnedCount", (pinnedCount - 1));
										}
										shortcut_TopicList.remove(index);
										shortcut_UrlList.remove(index);
										shortcut_SectionList.remove(index);
										shortcut_ChapterList.remove(index);
										mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
										mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
										mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
										mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
									}
								}
							}

							// After the removal has been saved, the item is put back in memory
							// only, so the lists stay aligned with the current page for the next
							// tap.
							mIvBmbFavorite.setImageResource(R.drawable.bm_favorite_inactive);
							added = true;
							favNews_CategoryList.add(getString(R.string.news_commentary));
							favNews_TopicList.add(name);
							favNews_UrlList.add(mloadUrl);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Records the toolbar title before onResume replaces it with this item's name.
		if (activity != null) {
			try {
				newsDetailTextView = activity.findViewById(R.id.toolbartext);
				newsDetailParentTitle = newsDetailTextView.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Returning from the About screen sets the title back to this item's name, or to the
			// recorded title when name is null.
			if (mStore.getBoolean("AboutClicked")) {
				mStore.setBoolean("AboutClicked", false);
				if (name != null) {
					setAppBarText(name);
				} else {
					setAppBarText(newsDetailParentTitle);
				}
			} else if (!newsDetailParentTitle.equalsIgnoreCase("") && !newsDetailParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
				if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
					setAppBarText(R.string.videos);
				} else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
					setAppBarText(R.string.resources);
				} else if (mStore.getString("Home").equalsIgnoreCase("News")) {
					setAppBarText(R.string.news);
				} else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
					setAppBarText(R.string.settings);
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
					setAppBarText(newsDetailParentTitle);
				}
			} else {
				// When the recorded title is empty or the About title, the "HomeFav" and
				// "HomeRecycleFav" keys are also checked, and "News commentary" is the final
				// fallback.
				if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
					setAppBarText(R.string.videos);
				} else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
					setAppBarText(R.string.resources);
				} else if (mStore.getString("Home").equalsIgnoreCase("News")) {
					setAppBarText(R.string.news);
				} else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
					setAppBarText(R.string.settings);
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
				} else if (mStore.getString("HomeFav").equalsIgnoreCase("NewsFavorite")) {
					setAppBarText(R.string.newsfavorites);
				} else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
					setAppBarText(R.string.favourites);
				} else {
					setAppBarText(getString(R.string.news_commentary));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the title logic, even when that logic threw, and releases the WebView.
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		ivBmShare.setVisibility(View.GONE);
		try {
			// The toolbar is looked up again because the activity's view may have changed while
			// this fragment was paused.
			newsDetailTextView = getActivity().findViewById(R.id.toolbartext);
			setAppBarText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the query and fragment first, then percent-decodes and maps backslashes to slashes
	 * before checking segments. For example "..%2Fx.html?a=1" becomes "../x.html" and is rejected,
	 * while "bmi/index.html#top" becomes "bmi/index.html" and is accepted.
	 */
	private static boolean isAssetPath(String path) {
		String pathOnly = path;
		int end = pathOnly.indexOf('?');
		if (end != -1) {
			pathOnly = pathOnly.substring(0, end);
		}
		end = pathOnly.indexOf('#');
		if (end != -1) {
			pathOnly = pathOnly.substring(0, end);
		}
		String decoded = Uri.decode(pathOnly).replace('\\', '/');
		for (String segment : decoded.split("/")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	private void setVisibilityForWebView(boolean isVisible) {
		if (webView != null) {
			// INVISIBLE rather than GONE keeps the WebView's layout size while it is hidden.
			webView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Applies the text size setting to the text views under mRootView. It is called from
	 * onCreateView once the layout has been inflated.
	 */
	public void updateTextSize() {
		TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
		textViewUiHandler.updateTextViewSizes(mRootView);
	}
}
