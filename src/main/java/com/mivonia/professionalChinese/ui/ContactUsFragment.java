/*
 * Shows a contact page stored as a local HTML file in a WebView and hands any mailto link tapped
 * in it to an email app. onCreateView inflates the layout, then init binds the views and builds
 * the file path, then setWebView configures the WebView, wires the buttons and loads the page. A
 * URL containing "http" is instead downloaded with Jsoup and given an extra stylesheet link before
 * loading. The WebView stays hidden until shortly after a page finishes. The toolbar title read in
 * onAttach decides which title onDetach puts back.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ContactUsFragment extends BaseFragment implements TextSizeChange {
	private View mRootView;
	private StorageUtil mStore;
	/**
	 * Toolbar text read in onAttach. It stays empty when no toolbar view is found, which sends
	 * onDetach to its second branch.
	 */
	private String commonParentTitle = "";
	/**
	 * init sets url to an absolute file path and title to the contact-us string. If init throws
	 * first, both stay empty.
	 */
	private String url = "", title = "";
	private ProfessionalApplication application;
	private RelativeLayout rBarLayout;
	TextView txtBack;
	private WebView webView;
	private Button button1, button2;
	private LinearLayout mErrorPage;
	private TextView errtextview2;

	public ContactUsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_contactus, container,
				false);
		// init must run first, because setWebView reads webView, both buttons and url, which only
		// init assigns.
		init();
		setWebView();
		updateTextSize();
		return mRootView;
	}

	private void setWebView() {
		// Hidden until the delayed runnable in onPageFinished shows it, so the page is not seen
		// before the anchor script has run.
		setVisibilityForWebView(false);
		// A scale of 1 together with overview mode and wide viewport set below makes the page open
		// zoomed out to fit the screen width.
		webView.setInitialScale(1);
		if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
			// Only the night bits of uiMode are compared. Any other value, such as undefined,
			// leaves force-dark at its default.
			switch (getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK) {
				case android.content.res.Configuration.UI_MODE_NIGHT_YES:
					// Dark mode is on
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
					break;

				case android.content.res.Configuration.UI_MODE_NIGHT_NO:
					// Dark mode is off
					WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
					break;
			}

		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);

		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProfessionalApplication.openWifiSettings();
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no back-stack entry this fragment is the bottom one, so the activity's own
				// back handling is used instead.
				if (getFragmentManager().getBackStackEntryCount() > 0) {
					getFragmentManager().popBackStack();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		if (!webView.getSettings().getLoadWithOverviewMode()) {
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		if (!webView.getSettings().getUseWideViewPort()) {
			webView.getSettings().setUseWideViewPort(true);
		}
		webView.setWebChromeClient(new WebChromeClient());
		try {
			// With the file path built in init, this remote branch runs only if that path contains
			// the text "http".
			if (url.contains("http")) {
				if (application.isNetworkAvailable()) {
					Document jSoup = Jsoup.connect(url).timeout(60000).get();
					Element head = jSoup.head();
					Element link = head.appendElement("link");
					link.attr("rel", "stylesheet").attr("type", "text/css")
							.attr("href", "custom_mobile_styles.css");
					String html = jSoup.outerHtml();
					webView.loadDataWithBaseURL(
							"file:///android_asset/custom_mobile_styles", html,
							"text/html", "UTF-8", null);
				} else {
					// no network
					mErrorPage.setVisibility(View.VISIBLE);
					// Brings the error page above the still-invisible WebView, so it is the only
					// content shown when offline.
					mErrorPage.bringToFront();
					errtextview2.setText(R.string.not_connected);
				}
			} else {
				File f = new File(url);
				String file = f.getAbsolutePath();
				webView.loadUrl("file://" + file);
			}
		} catch (Exception e) {
			// Any failure in either branch, such as a download or parse error, falls back to
			// giving the raw url to the WebView.
			webView.loadUrl(url);
			e.printStackTrace();
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url,
									  Bitmap favicon) {
				// The progress bar shows at every page start and is hidden again in
				// onPageFinished.
				rBarLayout.setVisibility(View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// While the fragment is attached, a mailto link is parsed and sent to an email
					// app. Any other URL, or any URL when detached, the WebView loads itself.
					// Returning true tells the WebView not to navigate on its own.
					if (getActivity() != null && MailTo.isMailTo(url)) {
						MailTo mt = MailTo.parse(url);
						// The mailto fields are passed through unchanged. The To and Cc strings
						// each become a one-element array in newEmailIntent.
						Intent i = newEmailIntent(getActivity(), mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						getActivity().startActivity(i);
						return true;
					} else {
						view.loadUrl(url);
						return true;

					}

				}catch (Exception e){
					// A mailto link that fails to parse is only logged. Returning true means the
					// WebView does not navigate.
					e.printStackTrace();
					return true;
				}
			}

			// Hides the progress bar, then runs a script that waits 10 ms, expands the section
			// holding the URL's #fragment anchor and scrolls to 20 px above it. The script only
			// works if the page defines $. When the anchor sits under several section types, the
			// checks run in the order FHead, EHead, GHead, HHead.
			public void onPageFinished(WebView view, final String url) {
				if (rBarLayout != null
						&& rBarLayout.getVisibility() == View.VISIBLE) {
					rBarLayout.setVisibility(View.GONE);
				}
				// expand the section holding the anchor from the URL and scroll to it
				view.loadUrl("javascript:(function() { var currentHref = location.href.split('#')[1];"
						+ "setTimeout(function() {"
						+ "if (!$('#'+currentHref).parents('section.FHead').length && !$('#'+currentHref).parents('section.GHead').length && !$('#'+currentHref).parents('section.HHead').length && !$('#'+currentHref).parents('section.EHead').length) {"
						+ " $('#'+currentHref).find('header').addClass('expanded').end().find('.header-body').show();"
						+ " } else {"
						+ "if($('#'+currentHref).parents('section.FHead').length) {"
						+ "$('#'+currentHref).parents('section.FHead').find('header').addClass('expanded').end().find('.header-body').show(); $('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show();"
						+ " $('#'+currentHref).parents('section.FHead').trigger('click');"
						+ " }else if($('#'+currentHref).parents('section.EHead').length) {"
						+ "$('#'+currentHref).parents('section.EHead').find('header').addClass('expanded').end().find('.header-body').show();"
						+ " }else if($('#'+currentHref).parents('section.GHead').length) {"
						+ "$('#'+currentHref).parents('section.GHead').find('header').addClass('expanded').end().find('.header-body').show();"
						+ " } else {"
						+ "$('#'+currentHref).parents('section.HHead').find('header').addClass('expanded').end().find('.header-body').show();"
						+ " } }"
						+ "$('html, body').animate({ scrollTop: $('#'+currentHref).offset().top - 20}, 'fast');"
						+ " }, 10);" + "})()");
				super.onPageFinished(view, url);
				// Created on the UI thread where onPageFinished runs, so the runnable also runs
				// there and may touch the view.
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						handler.removeCallbacks(this);
						setVisibilityForWebView(true);
					}
				};
				// The 200 ms delay lets the script's 10 ms timer expand and scroll the page before
				// the WebView becomes visible.
				handler.postDelayed(runnable, 200);



			}
		});
	}
	/**
	 * One try covers the whole body, so an exception stops the binding at that step and the
	 * remaining fields keep their defaults.
	 */
	private void init() {
		try {
			application = (ProfessionalApplication) getActivity()
					.getApplication();
			mStore = StorageUtil.getInstance(getActivity()
					.getApplicationContext());
			// initialisation
			webView = mRootView.findViewById(R.id.wvFcwWebVw);
			button1 = mRootView.findViewById(R.id.button1);
			button2 = mRootView.findViewById(R.id.button2);
			rBarLayout = mRootView.findViewById(R.id.pBarLayout);
			mErrorPage = (LinearLayout) mRootView
					.findViewById(R.id.mErrorPage);
			errtextview2 = (TextView) mRootView
					.findViewById(R.id.errtextview2);
			txtBack = mRootView.findViewById(R.id.txtBack);
			txtBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Unlike button2, this only pops the back stack and does nothing when it is
					// empty.
					if (getFragmentManager().getBackStackEntryCount() > 0)
						getFragmentManager().popBackStack();
				}
			});
			// The page is read from filesDirectory/VERSION2/Contactus_PV.html.
			File dir = new File(ProfessionalApplication.filesDirectory,Configuration.VERSION2);
			File file = new File(dir.getAbsolutePath(), "Contactus_PV.html");
			url = file.getAbsolutePath();
			title = getString(R.string.contactus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setVisibilityForWebView(boolean visible) {
		// The null check makes this a no-op when init failed before binding webView.
		if (webView != null) {
			webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}
	/**
	 * Remembers the current toolbar title so it can be restored on detach.
	 *
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reading the toolbar at attach time captures the title shown before onResume replaces it
		// with this fragment's title.
		if (getActivity() != null) {
			TextView toolbarText = getActivity().findViewById(
					R.id.toolbartext);
			if (toolbarText != null)
				commonParentTitle = toolbarText.getText().toString();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// The stored "Home" value, compared case-insensitively, picks the title to restore.
			// Both branches map the same values and differ only in their fallback. For example,
			// Home "news" always gives the news commentary title. An unknown Home value with a
			// previous title "Search" gives "Search" here, but gives the contact-us title when the
			// previous title was empty or equal to the about string.
			if (!commonParentTitle.equalsIgnoreCase("")
					&& !commonParentTitle
					.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
				if (mStore.getString("Home").equalsIgnoreCase("Videos"))
					setAppBarText(R.string.videos);
				else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
					setAppBarText(R.string.resources);
				else if (mStore.getString("Home").equalsIgnoreCase("News"))
					setAppBarText(R.string.news_commentary);
				else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
					setAppBarText(R.string.favourites);
				else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
					setAppBarText(R.string.settings);
				else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
					setAppBarText(R.string.clinical_calculators);
				else if (mStore.getString("Home").equalsIgnoreCase(
						"MedicalTopics"))
					setAppBarText(R.string.medical_topics);
				else if (mStore.getString("Home").equalsIgnoreCase("About"))
					setAppBarText(R.string.about_the_merck_manuals);
				else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
					setAppBarText(R.string.faq);
				else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
					setAppBarText(R.string.sync_now);
				else if (mStore.getString("Home").equalsIgnoreCase("ContactUs"))
					setAppBarText(R.string.contactus);
				else {
					// Falls back to the title captured in onAttach.
					setAppBarText(commonParentTitle);
				}
			} else {
				if (mStore.getString("Home").equalsIgnoreCase("Videos"))
					setAppBarText(R.string.videos);
				else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
					setAppBarText(R.string.resources);
				else if (mStore.getString("Home").equalsIgnoreCase("News"))
					setAppBarText(R.string.news_commentary);
				else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
					setAppBarText(R.string.favourites);
				else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
					setAppBarText(R.string.clinical_calculators);
				else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
					setAppBarText(R.string.medical_topics);
				else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
					setAppBarText(R.string.settings);
				else if (mStore.getString("Home").equalsIgnoreCase("About"))
					setAppBarText(R.string.about_the_merck_manuals);
				else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
					setAppBarText(R.string.faq);
				else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
					setAppBarText(R.string.sync_now);
				else if (mStore.getString("Home").equalsIgnoreCase("ContactUs"))
					setAppBarText(R.string.contactus);
				else {
					// With no usable previous title, the contact-us title stays shown.
					setAppBarText(getString(R.string.contactus));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the title set in init replaces whatever another screen left in
		// the toolbar.
		setAppBarText(title);
	}

	/**
	 * ACTION_SEND with type message/rfc822 limits the apps offered to those that accept email. A
	 * null cc puts a null EXTRA_CC instead of an array.
	 */
	private Intent newEmailIntent(Context context, String address, String subject, String body,String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
		intent.setType("message/rfc822");
		return intent;
	}

	@Override
	public void updateTextSize() {
		// Called from onCreateView after mRootView is inflated, because the handler resizes text
		// views found under that root.
		TextViewUiHandler textViewUiHandler = new TextViewUiHandler();

		textViewUiHandler.updateTextViewSizes(mRootView);
	}
}
