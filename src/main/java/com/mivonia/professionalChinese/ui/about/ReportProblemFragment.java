/*
 * Shows a report-a-problem screen with two links. One opens a feedback form dialog. The other asks
 * for confirmation and then opens an external web page. Both links first check network
 * availability; when offline they raise an in-layout error panel whose buttons open Wi-Fi settings
 * or hide the panel. The fragment also borrows the activity's toolbar title: onAttach records the
 * title shown before it, onResume replaces it with the report title, and onDetach restores a title
 * chosen from the stored "Home" key. The feedback dialog collects three free-text answers and
 * passes them, with device details, to an email app through a chooser.
 */
package com.mivonia.professionalChinese.ui.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewLinkHandler;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TextSizeChange so a caller can ask it to re-apply text sizes to its whole view tree
 * through updateTextSize.
 */
public class ReportProblemFragment extends BaseFragment implements TextSizeChange {

    private Button button1, button2;
    private LinearLayout mErrorPage;
    private TextView errtextview2;
    private ProfessionalApplication application;
    /**
     * Toolbar title view owned by the activity, not by this fragment's layout; it is looked up
     * again in onCreateView, onAttach and onResume.
     */
    private TextView reportPblmTextView;
    private View mRootView;
    /**
     * Toolbar text captured in onAttach before this screen changes it. It stays empty if that
     * capture fails, and an empty value sends onDetach into its fallback branch.
     */
    private String reportPblmParentTitle = "";
    private ImageView ivBmPrevious;
    /**
     * Assigned only in onCreateView, while onDetach reads it. If the view was never created, the
     * access in onDetach throws, the exception is caught, and the toolbar is left as it was.
     */
    private StorageUtil mStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_abt_report, container, false);

        // Store instance obtained from the application context; onDetach later reads its "Home"
        // key to pick the title to restore.
        mStore = StorageUtil.getInstance(getActivity().getApplicationContext());

        TextView tvEmail = mRootView.findViewById(R.id.tvFaReportLink);

        application = (ProfessionalApplication) getActivity().getApplication();
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        button1 = mRootView.findViewById(R.id.button1);
        button2 = mRootView.findViewById(R.id.button2);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        // The title view lives in the activity's layout, so it is found through getActivity()
        // rather than through mRootView.
        reportPblmTextView = getActivity().findViewById(R.id.toolbartext);

        TextView descriptionTextView = mRootView.findViewById(R.id.tvFaAdverse);
        ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);

        // Must run after the buttons and the back icon are looked up above, because it attaches
        // listeners to those fields.
        initListeners();
        // Runs only after mRootView is assigned, since it walks that inflated tree.
        updateTextSize();

        // Link text is built from HTML. The handler below ignores the clicked target, so any link
        // in this view leads to the same action.
        tvEmail.setText(Html.fromHtml("<a href=\"appinfo@feedback.example\"><b>\u8054\u7cfb\u300a\u8bca\u7597\u624b\u518c\u300b</b> </a> \t \u5173\u4e8e\u5e94\u7528\u7a0b\u5e8f\u95ee\u9898"));
        tvEmail.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(final String url) {
                // When online, opens the feedback form. Otherwise it shows the shared error panel
                // with the not-connected message.
                if (application.isNetworkAvailable()) {
                    showFeedbackAlertDialog();
                } else {
                    // bringToFront comes before the visibility change so the panel is drawn above
                    // its sibling views in the root layout.
                    mErrorPage.bringToFront();
                    mErrorPage.setVisibility(View.VISIBLE);
                    errtextview2.setText(R.string.not_connected);
                }
            }
        });

        // Only links whose target contains "http" react; any other link in the description is
        // ignored.
        descriptionTextView.setMovementMethod(new TextViewLinkHandler() {
            @Override
            public void onLinkClick(final String url) {
                if (url.contains("http")) {
                    if (application.isNetworkAvailable()) {
                        // setCancelable(false) stops the back key and outside taps from closing
                        // the prompt, so the user must choose one of its two buttons.
                        new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.proceed_outside_app).setNegativeButton(R.string.noThanks, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens a fixed address regardless of the url argument passed to
                                // onLinkClick.
                                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fda.gov/Safety/MedWatch/default.htm"));
                                startActivity(myIntent);
                                dialog.dismiss();
                            }
                        }).show();
                    } else {
                        mErrorPage.bringToFront();
                        mErrorPage.setVisibility(View.VISIBLE);
                        errtextview2.setText(R.string.not_connected);
                    }
                }
            }
        });
        return mRootView;
	}
	
	/**
	 * Wires the error-panel buttons and the back icon. It depends on the fields assigned in
	 * onCreateView.
	 */
	private void initListeners(){
        button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens Wi-Fi settings through a static helper; the error panel stays visible
				// until button2 hides it.
				ProfessionalApplication.openWifiSettings();
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the panel; it does not retry the link that failed.
				mErrorPage.setVisibility(View.GONE);
			}
		});

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Acts only when the fragment manager's back stack has entries; with an empty back
                // stack the tap does nothing.
                if (getFragmentManager().getBackStackEntryCount() > 0)
                    try {
                        getActivity().onBackPressed();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
            reportPblmTextView = activity.findViewById(R.id.toolbartext);
            // If the toolbar view is missing, the exception is caught and the saved title stays
            // the empty string.
            reportPblmParentTitle = reportPblmTextView.getText().toString();
            reportPblmTextView.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
        try {
            // Known "Home" values, compared ignoring case, map to fixed string resources in both
            // branches. The branches differ only in the fallback. For example, with a saved title
            // "Drug List" and Home "xyz", this branch restores "Drug List"; with an empty saved
            // title, the other branch shows the about title.
            if (!reportPblmParentTitle.equalsIgnoreCase("") && !reportPblmParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                    else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                        setAppBarText(R.string.sync_now);
                else setAppBarText(reportPblmParentTitle);
            } else {
                // Used when the saved title is empty or is the about title. Any unmatched "Home"
                // value falls back to the about title, never to the saved one.
                if (mStore.getString("Home").equalsIgnoreCase("Videos"))
                    setAppBarText(R.string.videos);
                else if (mStore.getString("Home").equalsIgnoreCase("Resources"))
                    setAppBarText(R.string.resources);
                else if (mStore.getString("Home").equalsIgnoreCase("News"))
                    setAppBarText(R.string.news);
                else if (mStore.getString("Home").equalsIgnoreCase("Settings"))
                    setAppBarText(R.string.settings);
                else if (mStore.getString("Home").equalsIgnoreCase("Favorites"))
                    setAppBarText(R.string.favourites);
                else if (mStore.getString("Home").equalsIgnoreCase("Calculator"))
                    setAppBarText(R.string.clinical_calculators);
                else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics"))
                    setAppBarText(R.string.medical_topics);
                else if (mStore.getString("Home").equalsIgnoreCase("About"))
                    setAppBarText(R.string.about_the_merck_manuals);
                else if (mStore.getString("Home").equalsIgnoreCase("FAQ"))
                    setAppBarText(R.string.faq);
                    else if (mStore.getString("Home").equalsIgnoreCase("SyncNow"))
                        setAppBarText(R.string.sync_now);
                else
                    setAppBarText(getString(R.string.about_the_merck_manuals));
            }
        } catch (Exception e) {
            // Any exception during restoration is printed, and the title is left as it was before
            // this point.
            e.printStackTrace();
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
        try {
            // The title view is fetched again on every resume before the report title is set.
            reportPblmTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(R.string.report);
            // Keeps the soft keyboard hidden when the screen becomes visible.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    public void updateTextSize() {
        // A fresh handler is created on each call and applied to mRootView, so the result depends
        // on onCreateView having run.
        TextViewUiHandler textViewUiHandler = new TextViewUiHandler();
        textViewUiHandler.updateTextViewSizes(mRootView);
    }
    /**
     * Builds a new dialog on each call and keeps no reference to it in fields.
     */
    private void showFeedbackAlertDialog() {
        final Dialog dialog = new Dialog(getActivity());
        // The Android framework requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.feedback_custom_dialog);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
        // The size is set after the content view so the window wraps the custom layout.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Initialize UI components
        TextView cancel = dialog.findViewById(R.id.cancel_text);
        TextView submit = dialog.findViewById(R.id.submit_text);
        TextView deviceModelDesc = dialog.findViewById(R.id.device_model_desc_text);
        TextView deviceOsDesc = dialog.findViewById(R.id.device_os_desc_text);
        TextView deviceTypeDesc = dialog.findViewById(R.id.device_type_desc_text);
        TextView deviceAppVersionDesc = dialog.findViewById(R.id.device_app_version_desc_text);

        EditText deviceAppDesc = dialog.findViewById(R.id.device_app_desc_text);
        EditText deviceExpectedDesc = dialog.findViewById(R.id.device_expected_desc_text);
        EditText deviceHappenDesc = dialog.findViewById(R.id.device_happen_desc_text);

        // Read-only rows filled from Build: the device model and the OS release string.
        deviceModelDesc.setText(Build.MODEL);
        deviceOsDesc.setText(Build.VERSION.RELEASE);
        deviceTypeDesc.setText(getString(R.string.feedback_subject));

        // Hard-coded version text. sendEmail repeats the same literal, so both places must be
        // changed together.
        deviceAppVersionDesc.setText("2.9");

        TextView deviceModel = dialog.findViewById(R.id.device_model_text);
        TextView deviceOs = dialog.findViewById(R.id.device_os_text);
        TextView deviceType = dialog.findViewById(R.id.device_type_text);
        TextView deviceAppVersion = dialog.findViewById(R.id.device_app_version_text);
        TextView deviceDesc = dialog.findViewById(R.id.device_desc_text);
        TextView deviceDescLabel1 = dialog.findViewById(R.id.device_desc_label1_text);
        TextView deviceDescLabel2 = dialog.findViewById(R.id.device_desc_label2_text);
        TextView deviceDescLabel3 = dialog.findViewById(R.id.device_desc_label3_text);

        // Neither the back key nor an outside tap closes the form; only Cancel or a successful
        // Submit dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            // All three answers must be non-empty. There is no trimming, so an answer made only of
            // spaces counts as filled.
            if (deviceAppDesc.getText().toString().isEmpty() || deviceExpectedDesc.getText().toString().isEmpty() || deviceHappenDesc.getText().toString().isEmpty()) {
                Toast.makeText(getActivity(), R.string.please_fill_all_fields, Toast.LENGTH_SHORT).show();
            } else {
                // The email chooser is started before the dialog closes. sendEmail catches its own
                // failures, so the dialog closes either way.
                sendEmail(deviceAppDesc.getText().toString(), deviceExpectedDesc.getText().toString(), deviceHappenDesc.getText().toString());
                dialog.dismiss();
            }
        });

        deviceAppDesc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On key down, Enter moves focus to the next answer. Returning true consumes the
                // key, so no line break is inserted into this field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    deviceAppDesc.clearFocus();
                    deviceExpectedDesc.requestFocus();
                    return true;
                }
                return false;
            }
        });

        deviceExpectedDesc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    deviceExpectedDesc.clearFocus();
                    deviceHappenDesc.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // The last answer wraps onto an unlimited number of lines instead of scrolling sideways.
        deviceHappenDesc.setHorizontallyScrolling(false);
        deviceHappenDesc.setMaxLines(Integer.MAX_VALUE);

        // The same views are looked up again by id so the stored font size can be applied to each
        // one.
        List<View> textViews = new ArrayList<>();
        textViews.add(dialog.findViewById(R.id.cancel_text));
        textViews.add(dialog.findViewById(R.id.submit_text));
        textViews.add(dialog.findViewById(R.id.device_model_desc_text));
        textViews.add(dialog.findViewById(R.id.device_os_desc_text));
        textViews.add(dialog.findViewById(R.id.device_type_desc_text));
        textViews.add(dialog.findViewById(R.id.device_app_version_desc_text));
        textViews.add(dialog.findViewById(R.id.device_app_desc_text));
        textViews.add(dialog.findViewById(R.id.device_expected_desc_text));
        textViews.add(dialog.findViewById(R.id.device_happen_desc_text));
        textViews.add(dialog.findViewById(R.id.device_model_text));
        textViews.add(dialog.findViewById(R.id.device_os_text));
        textViews.add(dialog.findViewById(R.id.device_type_text));
        textViews.add(dialog.findViewById(R.id.device_desc_text));
        textViews.add(dialog.findViewById(R.id.device_desc_label1_text));
        textViews.add(dialog.findViewById(R.id.device_app_version_text));
        textViews.add(dialog.findViewById(R.id.device_desc_label3_text));
        textViews.add(dialog.findViewById(R.id.device_desc_label2_text));

        for (View view : textViews) {
            // The size is the stored "font_size" value, applied in sp units.
            if (view instanceof TextView) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, StorageUtil.getInstance(getActivity()).getInt("font_size"));
            } else if (view instanceof EditText) {
                ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
    }

    /**
     * Builds an email intent whose recipient, subject and body are filled from resources and the
     * three answers.
     */
    private void sendEmail(String shortDesc, String expectedResult, String actualResult) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:")); // Only email apps should handle this

        // The recipient is passed as an extra because the mailto URI above carries no address.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"appinfo@feedback.example"});

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        // Body layout: an app line, model, OS release and version, a blank line, a description
        // label, then the three labelled answers separated by blank lines.
        String emailBody = getString(R.string.app_title) + ": " + getString(R.string.app_name) + "\n" +
                getActivity().getString(R.string.device_model_text) + ": " + Build.MODEL + "\n" +
                getString(R.string.device_os_version_text) + ": " + Build.VERSION.RELEASE + "\n" +
                getString(R.string.app_version) + ": " + "2.9" + "\n\n" +
                getString(R.string.feedback_description_label) + "\n" +
                getString(R.string.feedback_description1) + "\n" + shortDesc + "\n\n" +
                getString(R.string.feedback_description2) + "\n" + expectedResult + "\n\n" +
                getString(R.string.feedback_description3) + "\n" + actualResult;
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);

        try {
            // If no app can handle the chooser, the exception message is shown in a long toast.
            getActivity().startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
