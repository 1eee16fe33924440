/*
 * Shows one news article in a WebView and lets the user toggle it as a favorite kept in
 * StorageUtil string lists. onCreateView builds the load URL either from a NewsMediaResponse item
 * id or from a URL string passed as the "mediaResponse" argument. It loads that URL with an extra
 * header when the network is up, and shows an error page otherwise. Three parallel favorite lists
 * (category, title, URL) are read first; if the title is missing, a pending entry is appended in
 * memory and added is set, so the first favorite tap just saves the lists. Removing a favorite
 * also clears a matching Favorite1/Favorite2 object and shortcut entry, and
 * shouldOverrideUrlLoading filters every link tapped inside the page.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.NewsMediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsDetail extends Fragment {

	private TextView textView;
	private WebView webView;
	private LinearLayout mErrorPage;
	private ProfessionalApplication application;
	private RelativeLayout rBarLayout;
	private String parentTitle = "";
	private TextView errtextview2;
	private ImageView ivBmShare;
	private ImageView ivBmNext;
	private StorageUtil mStore;
	private ImageView mIvBmbFavorite;
	/**
	 * True while an unsaved entry for this article sits at the end of the in-memory favorite
	 * lists; the next favorite tap writes the lists and so turns it into a saved favorite.
	 */
	private boolean added = false;
	/**
	 * Article title; favorites and shortcuts are matched on it, so two articles with the same
	 * title share one entry.
	 */
	private String name = "";
	/**
	 * URL loaded into the WebView, and the URL stored with the favorite.
	 */
	private String mloadUrl = "";

	/**
	 * The four shortcut lists are parallel: one index in each describes one shortcut.
	 */
	private List<String> shortcut_TopicList;
	private List<String> shortcut_UrlList;
	private List<String> shortcut_SectionList;
	private List<String> shortcut_ChapterList;

	/**
	 * The three favorite lists are parallel in the same way, with one index per favorite.
	 */
	private List<String> favNews_TopicList;
	private List<String> favNews_UrlList;
	private List<String> favNews_CategoryList;
	private String nextFragment = "";

	/**
	 * Read from storage on each favorite tap, and cleared there when they hold this article's
	 * title.
	 */
	private Favorite1Items favorite1 = null;
	private Favorite1Items favorite2 = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_webview,
				container, false);

		webView = (WebView) view.findViewById(R.id.wvFcwWebVw);

		try {
			// The toolbar text view belongs to the activity's layout, not to this fragment's view.
			textView = (TextView) getActivity().findViewById(R.id.toolbartext);
			application = (ProfessionalApplication) getActivity()
					.getApplication();
			mStore = StorageUtil.getInstance(getActivity()
					.getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		mErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
		Button b1 = (Button) view.findViewById(R.id.button1);
		Button b2 = (Button) view.findViewById(R.id.button2);
		errtextview2 = (TextView) view.findViewById(R.id.errtextview2);
		ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
		ImageView mIvBmbPrevious = (ImageView) view
				.findViewById(R.id.mIvBmbPrevious);
		mIvBmbFavorite = (ImageView) view.findViewById(R.id.mIvBmbFavorite);
		ivBmShare = (ImageView) view.findViewById(R.id.mIvBmbShare);
		rBarLayout = (RelativeLayout) view.findViewById(R.id.pBarLayout);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);

		// Below API 19, SINGLE_COLUMN reflows the page to the screen width; from 19 on, overview
		// mode plus a wide viewport scale the page to fit instead.
		if (Build.VERSION.SDK_INT < 19) // for below kitkat version
		{
			if (!webView.getSettings().getLayoutAlgorithm()
					.equals(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)) {
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			}
		} else {
			if (!webView.getSettings().getLoadWithOverviewMode()) {
				webView.getSettings().setLoadWithOverviewMode(true);
			}
			if (!webView.getSettings().getUseWideViewPort()) {
				webView.getSettings().setUseWideViewPort(true);
			}
		}
		webView.setWebChromeClient(new WebChromeClient());
		// These headers go only with the two article loads below; the asset loads in
		// shouldOverrideUrlLoading send none.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Merck-APIKey", "YOUR_API_KEY");

		ivBmShare.setVisibility(View.GONE);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first error button opens Wi-Fi settings so the user can reconnect.
				ProfessionalApplication.openWifiSettings();
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second error button leaves this screen when there is a back stack entry to
				// pop, and always hides the error page.
				if (getFragmentManager().getBackStackEntryCount() > 0)
					getFragmentManager().popBackStack();
				mErrorPage.setVisibility(View.GONE);
			}
		});

		// Read before the argument branch so the membership check further down can use them.
		favNews_CategoryList = mStore.getListString("newsCategoryName_fav");
		favNews_TopicList = mStore.getListString("newsTopicName_fav");
		favNews_UrlList = mStore.getListString("newsTopicUrl_fav");

		// The argument takes two forms: a NewsMediaResponse whose item id builds the URL, or a
		// plain URL string with the title under "mediaName". Any other type loads nothing and
		// leaves name and mloadUrl empty.
		Serializable serializable = getArguments().getSerializable(
				"mediaResponse");
		if (serializable instanceof NewsMediaResponse) {
			NewsMediaResponse mediaResponse = (NewsMediaResponse) serializable;
			String contentItemId = mediaResponse.getItemId();
			// With a null item id nothing is loaded and the title is not set.
			if (contentItemId != null) {
				name = mediaResponse.getTitle();
				textView.setText(name);
				// For item id 42 this gives NEWS_DETAILS + "api/content/pagecontent?version=" +
				// VERSION + "&language=" + LOCALE + "&itemid=42&itemtype=news".
				mloadUrl = Configuration.NEWS_DETAILS
						+ "api/content/pagecontent?version=" + Configuration.VERSION + "&language="
						+ Configuration.LOCALE + "&itemid="
						+ contentItemId + "&itemtype=news";
				if (application.isNetworkAvailable())
					webView.loadUrl(mloadUrl, headers);
				else {
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(R.string.not_connected);
				}
			}
		} else if (serializable instanceof String) {
			mloadUrl = (String) serializable;
			name = getArguments().getString("mediaName");
			textView.setText(name);
			if (application.isNetworkAvailable())
				webView.loadUrl(mloadUrl, headers);
			else {
				mErrorPage.setVisibility(View.VISIBLE);
				errtextview2.setText(R.string.not_connected);
			}
		}

		// A title not yet in the favorites gets a pending entry in memory, under the news
		// commentary category; nothing is stored until the favorite button is tapped. A title
		// already there shows the active icon.
		if (!favNews_TopicList.contains(name)) {
			added = true;
			favNews_CategoryList.add(getString(R.string.news_commentary)); // For
																			// Favorite
			favNews_TopicList.add(name);
			favNews_UrlList.add(mloadUrl);
		} else {
			mIvBmbFavorite.setImageResource(R.drawable.favoriteactive);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar shows from page start until onPageFinished hides it.
				rBarLayout.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE)
					rBarLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {

				String finalUrl = url;

				// A link without "http" and without "calculators" is swallowed, because returning
				// true stops the WebView from loading it; "mailto:x" is ignored this way.
				if (!finalUrl.contains("http")) {
					if (!finalUrl.contains("calculators"))
						return true;
				}

				// Ask before opening external links outside the app
				if (!finalUrl.contains("calculators")) {
					if (application.isNetworkAvailable()) {
						new AlertDialog.Builder(getActivity())
								.setCancelable(false)
								.setMessage(R.string.proceed_outside_app)
								.setNegativeButton(
										R.string.noThanks,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										})
								.setPositiveButton(
										R.string.proceed,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(url));
												startActivity(i);
												dialog.dismiss();
											}
										}).show();
					} else {
						mErrorPage.setVisibility(View.VISIBLE);
						mErrorPage.bringToFront();
						errtextview2.setText(R.string.not_connected);
					}
				} else {
					String[] parts = finalUrl.split("calculators/");
					if (parts.length > 1)
						view.loadUrl("file:///android_asset/" + parts[1]);
				}
				// Every branch returns true, so the WebView never navigates by itself; each tapped
				// link is handled only here.
				return true;
			}
		});

		ImageView aboutImageView = (ImageView) view
				.findViewById(R.id.mIvLcAbout);
		aboutImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As in the list screen, the bundle carries the value nextFragment had before this
				// tap.
				Bundle chapBundle = new Bundle();
				chapBundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				android.app.Fragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(chapBundle);
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, aboutFragment,
								"AboutHomeFragment").addToBackStack("homeFragment1")
						.commit();
				ivBmNext.setVisibility(view.VISIBLE);
			}
		});

		mIvBmbPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back acts only when the back stack has an entry to pop.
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

				// The next button only acts once the about icon has been tapped.
				if (nextFragment.equals("AboutHomeFragment")) {
					Bundle aboutBundle = new Bundle();
					aboutBundle.putString("nextFragment", nextFragment);
					AboutHomeFragment aboutFragment = new AboutHomeFragment();
					aboutFragment.setArguments(aboutBundle);

					getFragmentManager()
							.beginTransaction()
							.add(R.id.container_fragment, aboutFragment,
									"AboutHomeFragment").addToBackStack("topicFragment")
							.commit();
				}
			}
		});

		// The shortcuts are read once at creation; a removal below edits these lists and writes
		// them back.
		shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
		shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
		shortcut_SectionList = mStore
				.getListString("medicalSectionName_shortcuts");
		shortcut_ChapterList = mStore
				.getListString("medicalChapterName_shortcuts");

		mIvBmbFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling the favorite state of this news item

				try {
					favorite1 = (Favorite1Items) mStore.getObject("Favorite1",
							Favorite1Items.class);
					favorite2 = (Favorite1Items) mStore.getObject("Favorite2",
							Favorite1Items.class);

					mStore.putListString("newsCategoryName_fav",
							favNews_CategoryList);
					mStore.putListString("newsTopicName_fav", favNews_TopicList);
					mStore.putListString("newsTopicUrl_fav", favNews_UrlList);
					// The pending entry was just stored, so the article is now a favorite.
					if (added) {
						mIvBmbFavorite.setImageResource(R.drawable.favoriteactive);
						added = false;
					} else if (favNews_TopicList.contains(name)) {
						// Removing selected topic from shortcuts when
						// favorite is removed

						int index_favorite = favNews_TopicList.indexOf(name);
						if (index_favorite != -1) {

							if (favorite1.getName() != null) {
								if (favorite1.getName().equals(
										favNews_TopicList.get(index_favorite))) {

									mStore.putObject("Favorite1", null);
								}
							}
							if (favorite2.getName() != null) {
								if (favorite2.getName().equals(
										favNews_TopicList.get(index_favorite))) {

									mStore.putObject("Favorite2", null);
								}
							}
							favNews_CategoryList.remove(index_favorite);
							favNews_TopicList.remove(index_favorite);
							favNews_UrlList.remove(index_favorite);

							mStore.putListString("newsCategoryName_fav",
									favNews_CategoryList);
							mStore.putListString("newsTopicName_fav",
									favNews_TopicList);
							mStore.putListString("newsTopicUrl_fav",
									favNews_UrlList);

							if (shortcut_TopicList != null
									&& shortcut_TopicList.size() != 0) {
								int index_shortcut = shortcut_TopicList
										.indexOf(name);	
								if (index_shortcut != -1) {
									// pinnedCount counts the leading entries of the shortcut
									// lists. Removing one of those lowers it so it still covers
									// the rest: with a count of 3, removing index 1 gives 2, while
									// removing index 5 leaves 3.
									int pinnedCount = mStore.getInt("pinnedCount");
									if(index_shortcut < pinnedCount)
										mStore.setInt("pinnedCount", pinnedCount-1);
									shortcut_TopicList.remove(index_shortcut);
									shortcut_UrlList.remove(index_shortcut);
									shortcut_SectionList
											.remove(index_shortcut);
									shortcut_ChapterList
											.remove(index_shortcut);

									mStore.putListString(
											"medicalTopicUrl_shortcuts",
											shortcut_UrlList);
									mStore.putListString(
											"medicalTopicName_shortcuts",
											shortcut_TopicList);
									mStore.putListString(
											"medicalSectionName_shortcuts",
											shortcut_SectionList);
									mStore.putListString(
											"medicalChapterName_shortcuts",
											shortcut_ChapterList);
								}
							}

						}
						// Removing selected topic from shortcuts when
						// favorite is removed end

						mIvBmbFavorite
								.setImageResource(R.drawable.bm_favorite_inactive);
						// After removal, a new pending entry is appended in memory with added set,
						// so the next tap makes the article a favorite again.
						added = true;
						favNews_CategoryList
								.add(getString(R.string.news_commentary));
						favNews_TopicList.add(name);
						favNews_UrlList.add(mloadUrl);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			/* Parent Title Display */
			try {
				textView = (TextView) activity.findViewById(R.id.toolbartext);
				parentTitle = textView.getText().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Puts back the title the toolbar had before this fragment attached.
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Releases the WebView when the fragment leaves its activity.
		webView.destroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Share stays hidden, and the toolbar goes back to the article title whenever this screen
		// returns to the front.
		ivBmShare.setVisibility(View.GONE);
		try {
			textView.setText(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
