/*
 * Shows a quiz page in a WebView, lets the user bookmark it as a resource favorite, and turns
 * links that leave the quiz hosts into in-app topic screens. onCreateView binds the views in
 * initialization, then setWebView reads the arguments, loads the URL and installs a WebViewClient.
 * That client either keeps clicked links in the WebView or sends them to callquizApi, which asks a
 * REST endpoint for a topic id and then opens a topic fragment or offers to open the link outside
 * the app. Favorite and shortcut lists are read from StorageUtil into fields in setWebView and
 * written back by the favorite button in onClick. onAttach captures the previous toolbar title,
 * and onDetach restores a toolbar title chosen from stored navigation keys.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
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
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.QuizResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizzesQuestionFragment extends BaseFragment implements View.OnClickListener, TextSizeChange {

	/**
	 * quizQuesParentTitle is the toolbar text captured in onAttach, before this screen retitles
	 * the toolbar. It becomes the category of a newly added favorite and a fallback title when the
	 * fragment detaches.
	 */
	private String quizQuesParentTitle = "", quizTopicId = "";
	/**
	 * The three favResource lists are parallel: index i in the category, topic and URL lists
	 * describes one favorite. The four shortcut lists are parallel in the same way, so every
	 * insert or removal must touch all lists of a group at the same index.
	 */
	private List<String> favResource_CategoryList, favResource_TopicList, favResource_UrlList, shortcut_TopicList,
			shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
	/**
	 * True while the current page's entry has been appended to the in-memory favorite lists but
	 * not yet shown as active; the next favorite tap persists those lists and activates the icon.
	 */
	private boolean added = false;
	private RelativeLayout rBarLayout;
	private WebView mWvContent;
	private TextView quizQuesTextView;
	MediaResponse mediaResponse;
	/**
	 * nextFragment holds "AboutHomeFragment" after the About icon is tapped, so Next can reopen
	 * About once the WebView has no forward history; following any link clears it.
	 */
	private String nextFragment = "", title = "", url = "", categoryUnfavorite="";
	private StorageUtil mStore;
	private ImageView ivBmFavorite, ivBmNext;
	private LinearLayout mErrorPage;
	private Button button1;
	private View mRootView;
	private ProfessionalApplication application;
	private TextView errtextview2;

	/**
	 * initialization must run before setWebView, because setWebView uses mStore, mWvContent, the
	 * error views and the icons that initialization binds.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_quizzes_question, container, false);
		// Installs a thread policy that permits every operation, so StrictMode reports nothing on
		// this thread from here on.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initialization();
		setWebView();
		updateTextSize();
		return mRootView;
	}

	private void setWebView() {
		try {
			// The "quiz_res" argument is either a MediaResponse carrying both title and URL, or a
			// plain URL string whose title comes separately under "quiz_name".
			Object object = getArguments().getSerializable("quiz_res");
			if (object instanceof MediaResponse) {
				mediaResponse = (MediaResponse) object;
				title = mediaResponse.getTitle();
				url = mediaResponse.getUrl();
			} else {
				url = (String) getArguments().getSerializable("quiz_res");
				title = getArguments().getString("quiz_name");
			}
			favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
			favResource_TopicList = mStore.getListString("resourceTopicName_fav");
			favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
			// A page that is not yet a favorite is appended to the in-memory lists only, with
			// added set to true; nothing is stored until the favorite button is tapped. A page
			// that is already a favorite just shows the active icon.
			if ((!favResource_TopicList.contains(title))) {
				favResource_TopicList.add(title);
				favResource_UrlList.add(url);
				favResource_CategoryList.add(quizQuesParentTitle);
				added = true;
			} else {
				ivBmFavorite.setImageResource(R.drawable.favoriteactive);
			}
			// The WebView stays invisible while loading; onPageFinished reveals it 200 ms after
			// the page finishes.
			setVisibilityForWebView(false);
			// A scale of 1, together with overview mode and the wide viewport set below, makes the
			// page fit the screen width.
			mWvContent.setInitialScale(1);
			// Force dark follows the system night mode; an undefined night mode matches neither
			// case and leaves the WebView's default in place.
			if(WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)){
				switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
					case android.content.res.Configuration.UI_MODE_NIGHT_NO:
						// Configuration Light Mode
						WebSettingsCompat.setForceDark(mWvContent.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
						break;

					case android.content.res.Configuration.UI_MODE_NIGHT_YES:
						// Configuration Dark Mode
						WebSettingsCompat.setForceDark(mWvContent.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
						break;

				}
			}

			mWvContent.getSettings().setJavaScriptEnabled(true);
				mWvContent.getSettings().setDomStorageEnabled(true);
				mWvContent.getSettings().setAllowFileAccess(true);
				mWvContent.getSettings().setAllowContentAccess(true);
			mWvContent.getSettings().setLoadsImagesAutomatically(true);
			mWvContent.getSettings().setBuiltInZoomControls(true);
			mWvContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWvContent.getSettings().setDisplayZoomControls(false);
			// Enable zooming in web view
			mWvContent.getSettings().setSupportZoom(true);
				if (!mWvContent.getSettings().getLoadWithOverviewMode()) {
					mWvContent.getSettings().setLoadWithOverviewMode(true);
				}
				if (!mWvContent.getSettings().getUseWideViewPort()) {
					mWvContent.getSettings().setUseWideViewPort(true);
				}
			mWvContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			// When offline, the page is not loaded here; the error page is brought in front of the
			// WebView with the not-connected message instead.
			if (application.isNetworkAvailable()) {
				mWvContent.loadUrl(url);
			} else {
				mErrorPage.setVisibility(View.VISIBLE);
				mErrorPage.bringToFront();
				errtextview2.setText(R.string.not_connected);
			}
			setAppBarText(title);

			mWvContent.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The progress bar is shown at every page start and hidden again in
					// onPageFinished. The Next icon is shown only while the WebView has forward
					// history.
					rBarLayout.setVisibility(View.VISIBLE);
					if (mWvContent.canGoForward()) {
						ivBmNext.setVisibility(View.VISIBLE);
					} else {
						ivBmNext.setVisibility(View.GONE);
					}
				}

				@SuppressWarnings("deprecation")
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						if (url.contains("http")) {
							if (isQuizHost(url, "quizhost-one.example")
									|| isQuizHost(url, "quizhost-two.example")) {
								if (application.isNetworkAvailable()) {
									mWvContent.loadUrl(url);
								} else {
									mErrorPage.setVisibility(View.VISIBLE);
									mErrorPage.bringToFront();
									errtextview2.setText(R.string.not_connected);
									button1.setVisibility(View.VISIBLE);
								}

							} else {
								if (application.isNetworkAvailable()) {
									callquizApi(url);
								} else {
									mErrorPage.setVisibility(View.VISIBLE);
									mErrorPage.bringToFront();
									errtextview2.setText(R.string.not_connected);
									button1.setVisibility(View.VISIBLE);
								}
							}
						} else {
							view.loadUrl(url);
						}
						// Following any link ends the About-return path, so Next goes back to
						// using only WebView history.
						nextFragment = "";
						if (mWvContent.canGoForward()) {
							ivBmNext.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					if (mWvContent.canGoForward()) {
						ivBmNext.setVisibility(View.VISIBLE);
					} else {
						ivBmNext.setVisibility(View.GONE);
					}
					if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
						rBarLayout.setVisibility(View.GONE);
					}
					// The WebView is made visible after a 200 ms delay rather than at once.
					final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.removeCallbacks(this);
							setVisibilityForWebView(true);
						}
					}, 200);

				}
			});
			// The shortcut lists are loaded here so that removing a favorite in onClick can also
			// drop the same topic from the shortcuts.
			shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
			shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
			shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
			shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions are only printed, so a failure partway through leaves the later view fields null;
	 * setWebView catches its own exceptions in turn.
	 */
	private void initialization() {
		try {
			mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
			mErrorPage = mRootView.findViewById(R.id.mErrorPage);
			button1 = mRootView.findViewById(R.id.button1);
			Button button2 = mRootView.findViewById(R.id.button2);
			errtextview2 = mRootView.findViewById(R.id.errtextview2);
			application = (ProfessionalApplication) getActivity().getApplication();
			ImageView ivLcAbout = mRootView.findViewById(R.id.mIvLcAbout);
			rBarLayout = mRootView.findViewById(R.id.pBarLayout);
			mWvContent = mRootView.findViewById(R.id.mWvRqlWView);
			ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
			ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
			ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
			// The toolbar title view belongs to the hosting activity, not to this fragment's
			// layout.
			quizQuesTextView = getActivity().findViewById(R.id.toolbartext);
			button1.setOnClickListener(this);
			ivLcAbout.setOnClickListener(this);
			button2.setOnClickListener(this);
			ivBmPrevious.setOnClickListener(this);
			ivBmNext.setOnClickListener(this);
			ivBmFavorite.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onAttach runs before onCreateView, so the toolbar still shows the previous screen's title;
	 * that title is kept as the parent title.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			quizQuesTextView = activity.findViewById(R.id.toolbartext);
			quizQuesParentTitle = quizQuesTextView.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses which title to leave on the toolbar when leaving. If "AboutClicked" is set, the flag
	 * is reset and this quiz's title, or else the parent title, is shown. Otherwise, a non-empty
	 * parent title that is not the About string leads to a lookup of the stored "Home" key, then
	 * "ResourceClicked", then the parent title itself. Without such a parent title, the "Clicked"
	 * argument, "Home", "HomeFav" and "HomeRecycleFav" are tried in that order, with Quizzes as
	 * the default. For example, parent title "Resources" with Home "News" yields the News title.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			if (mStore.getBoolean("AboutClicked")) {
				mStore.setBoolean("AboutClicked", false);
				if (title != null) {
					setAppBarText(title);
				} else {
					setAppBarText(quizQuesParentTitle);
				}
			} else if (!quizQuesParentTitle.equalsIgnoreCase("")
					&& (!quizQuesParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals)))) {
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
				} else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResQuiz")) {
					setAppBarText(getString(R.string.quizzes));
					// Resets the flag so only the first detach after a quiz opened from resources
					// shows the Quizzes title.
					mStore.setString("ResourceClicked", "Resource");
				} else {
					setAppBarText(quizQuesParentTitle);
				}
			} else if (getArguments().getString("Clicked") != null
					&& getArguments().getString("Clicked").equalsIgnoreCase("QuizClicked")) {
				setAppBarText(getString(R.string.quizzes));
			} else if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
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
			} else if (mStore.getString("HomeFav").equalsIgnoreCase("QuizzesFavorite")) {
				setAppBarText(R.string.resources_fav);
			} else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
				setAppBarText(R.string.favourites);
			} else {
				setAppBarText(getString(R.string.quizzes));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs outside the try, so the progress bar is hidden even if choosing a title threw.
		if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
			rBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up the toolbar again and reapplies this quiz's title every time the fragment resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			quizQuesTextView = getActivity().findViewById(R.id.toolbartext);
			setAppBarText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the "topicidbyname" endpoint for a topic id, passing the decoded page title, the
	 * clicked URL and the configured version, locale and brand. A response with a body opens a
	 * TopicsFragment for that id. A response without a body offers to open the URL outside the
	 * app, and a network failure shows the error page. When offline, no request is made.
	 */
	private void callquizApi(String url) {
		rBarLayout.setVisibility(View.VISIBLE);
		String encodedTopicName = null;
		try {
			// This decodes rather than encodes the title, in spite of the variable name:
			// "Heart%20Failure" becomes "Heart Failure", and "+" also becomes a space. An
			// unsupported charset falls back to an empty name.
			encodedTopicName = URLDecoder.decode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.w("EXCEPTION", e);
			encodedTopicName = "";
		}
		if (application.isNetworkAvailable()) {
			RetrofitRestClient client = new RetrofitRestClient();
			String Base_URL = Configuration.BASE_URL;
			client.urlInfoRetrofit(Base_URL).getQuizResponse("merck-manuals/v1/topicidbyname",
					Configuration.VERSION, Configuration.LOCALE,
					encodedTopicName, Configuration.BRAND, url).enqueue(new Callback<QuizResponse>() {
				@Override
				public void onResponse(Call<QuizResponse> call, Response<QuizResponse> response) {
					// The callback may arrive after the fragment has left its activity; the UI is
					// not touched then.
					if (getActivity() == null)
						return;
					QuizResponse responseTopicDetail = response.body();
					if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
						rBarLayout.setVisibility(View.GONE);
					}
					if (responseTopicDetail != null) {
						quizTopicId = responseTopicDetail.getTopicId();
						TopicsFragment topicsFragment = new TopicsFragment();
						Bundle args = new Bundle();
						args.putString("topicId", quizTopicId);
						try {
							addFragment(topicsFragment, "TopicFragment", "resourceQuizFragment");
							topicsFragment.setArguments(args);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						// Copies the URL into a final local so the dialog's listener can capture
						// it.
						final String finalUrl = url;
						builder.setCancelable(false)
								.setMessage(R.string.proceed_outside_app)
								.setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								})
								.setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
										startActivity(intent);
										dialog.dismiss();
									}
								})
								.show();
					}
				}

				@Override
				public void onFailure(Call<QuizResponse> call, Throwable t) {
					if (getActivity() == null)
						return;
					if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
						rBarLayout.setVisibility(View.GONE);
					}
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(getString(R.string.weCantProcessRequest));
					// The settings button is hidden here because this error is not reported as a
					// lost connection, unlike the offline branches, which show it.
					button1.setVisibility(View.GONE);
				}
			});
		} else {
			if (rBarLayout != null && rBarLayout.getVisibility() == View.VISIBLE) {
				rBarLayout.setVisibility(View.GONE);
			}
			mErrorPage.setVisibility(View.VISIBLE);
			errtextview2.setText(R.string.not_connected);
			button1.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

			// The About fragment receives the previous nextFragment value before the field is set
			// to "AboutHomeFragment". The Next icon is then shown so the user can return to About
			// after going back.
			case R.id.mIvLcAbout:
				Bundle args = new Bundle();
				args.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
				aboutHomeFragment.setArguments(args);
				addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
				ivBmNext.setVisibility(View.VISIBLE);
				break;
			case R.id.button1:
				// button1 only appears on connection errors and sends the user to Wi-Fi settings.
				ProfessionalApplication.openWifiSettings();
				break;
			case R.id.button2:
				// Pops only when the back stack has an entry, then hides the error page in either
				// case.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				}
				mErrorPage.setVisibility(View.GONE);
				break;
			case R.id.mIvBmbNext:
				// Forward history in the WebView takes precedence; otherwise Next reopens About
				// only if the About icon was the last thing used.
				if (mWvContent.canGoForward()) {
					mWvContent.goForward();
				} else if (nextFragment.equals("AboutHomeFragment")) {
					Bundle argsNext = new Bundle();
					argsNext.putString("nextFragment", nextFragment);
					AboutHomeFragment aboutHomeFragmentNext = new AboutHomeFragment();
					aboutHomeFragmentNext.setArguments(argsNext);
					addFragment(aboutHomeFragmentNext, "AboutHomeFragment", "quizzesQuestionFragment");
				}
				break;
			case R.id.mIvBmbPrevious:
				try {
					// Back history in the WebView takes precedence; otherwise the tap acts as the
					// activity's back press.
					if (mWvContent.canGoBack()) {
						mWvContent.goBack();
					} else {
						getActivity().onBackPressed();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The in-memory lists are saved first. When added is true, this persists the pending
			// entry and marks it active. Otherwise the title's index k is removed from all three
			// lists, from any single Favorite slot with the same name and from the shortcuts, and
			// the result is saved. The entry is then re-appended in memory with added set to true,
			// so a second tap restores it. For example, if the lists hold [A, Quiz] and the title
			// is Quiz, k is 1, [A] is stored, and memory holds [A, Quiz] again.
			case R.id.mIvBmbFavorite:
				Favorite1Items favorite1Item_one = (Favorite1Items) (mStore.getObject("Favorite1", Favorite1Items.class));
				Favorite1Items favorite1Item_two = (Favorite1Items) (mStore.getObject("Favorite2", Favorite1Items.class));
				Favorite1Items favorite1Item_three = (Favorite1Items) (mStore.getObject("Favorite3", Favorite1Items.class));
				mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
				mStore.putListString("resourceTopicName_fav", favResource_TopicList);
				mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
				if (added) {
					ivBmFavorite.setImageResource(R.drawable.favoriteactive);
					added = false;
				} else {
				if (favResource_TopicList.contains(title)) {
					int k = favResource_TopicList.indexOf(title);
					if (k != -1) {
						if (favorite1Item_one.getName() != null) {
							if (favorite1Item_one.getName().equals(favResource_TopicList.get(k))) {
								mStore.putObject("Favorite1", null);
							}
						}
						if (favorite1Item_two.getName() != null) {
							if (favorite1Item_two.getName().equals(favResource_TopicList.get(k))) {
								mStore.putObject("Favorite2", null);
							}
						}
						if (favorite1Item_three.getName() != null) {
							if (favorite1Item_three.getName().equals(favResource_TopicList.get(k))) {
								mStore.putObject("Favorite3", null);
							}
						}
						// The removed entry's category is kept so the re-appended entry still has
						// the same category.
						categoryUnfavorite = favResource_CategoryList.get(k);
						favResource_CategoryList.remove(k);
						favResource_TopicList.remove(k);
						favResource_UrlList.remove(k);
						mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
						mStore.putListString("resourceTopicName_fav", favResource_TopicList);
						mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
						if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
							int l = shortcut_TopicList.indexOf(title);
							if (l != -1) {
								// Shortcuts at an index below pinnedCount count as pinned, so
								// removing one of them lowers the count. For example, with
								// pinnedCount 3, removing index 1 gives 2, while removing index 4
								// leaves 3.
								int pinnedCount = mStore.getInt("pinnedCount");
								if (l < pinnedCount) {
									mStore.setInt("pinnedCount", pinnedCount - 1);
								}
								shortcut_TopicList.remove(l);
								shortcut_UrlList.remove(l);
								shortcut_SectionList.remove(l);
								shortcut_ChapterList.remove(l);
								mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
								mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
								mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
								mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
							}
						}
					}
					// The entry was re-added only in memory, so the icon shows inactive until the
					// next tap saves it.
					ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
					added = true;
					favResource_TopicList.add(title);
					favResource_UrlList.add(url);
					favResource_CategoryList.add(categoryUnfavorite);
				}
				}
				break;
		}
	}

	private static boolean isQuizHost(String url, String domain) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * INVISIBLE keeps the WebView's layout space while hiding it, unlike GONE. The null check
	 * covers a failed initialization.
	 */
	private void setVisibilityForWebView(boolean visible) {
		if (mWvContent != null) {
			mWvContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Applies the app's text-size setting to the text views under this fragment's root view;
	 * onCreateView calls it, and it is also the TextSizeChange callback.
	 */
	@Override
	public void updateTextSize() {
		new TextViewUiHandler().updateTextViewSizes(mRootView);
	}
}
