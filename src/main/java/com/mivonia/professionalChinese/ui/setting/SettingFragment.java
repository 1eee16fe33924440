/*
 * Builds the settings screen, where the user turns dark mode and the "pearl of the day" flag on or
 * off, picks one of three font sizes, and switches images between downloaded and online modes.
 * onCreateView reads the stored flags from StorageUtil to set each switch, icon and text color,
 * then attaches listeners that write each new choice back to the same store. The image-mode choice
 * goes through a confirmation dialog that either starts DownloadActivity or calls
 * getUserOperationMethod, which notifies the server when a network is available and deletes the
 * local images folder. onAttach saves the toolbar title it replaces, and onDetach puts back a
 * title chosen from the stored "Home" key.
 */
package com.mivonia.professionalChinese.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.DownloadActivity;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.FileUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends BaseFragment implements View.OnClickListener,
		TextSizeChange {

	/**
	 * Font-size buttons; at most one shows its selected drawable, the one whose size matches the
	 * stored "font_size" value.
	 */
	ImageView font_small;
	ImageView font_medium;
	ImageView font_large;
	ImageView font_image;
	TextView  font_text;
	View mRootView;
	/**
	 * Toolbar title view that belongs to the host activity, not to this fragment's layout.
	 * onAttach and onCreateView set it, and onResume and onDetach change it again.
	 */
	private TextView textView;
	/**
	 * Toolbar title read in onAttach before it is replaced. If it stays empty, onDetach takes its
	 * fallback branch.
	 */
	private String parentTitle = "";
	private StorageUtil mStore;
	private ActionMode mActionMode;
	private LinearLayout mErrorPage;
	/**
	 * Set to "AboutHomeFragment" by the about icon; the default branch of onClick checks it to
	 * open the about screen again.
	 */
	private String nextFragment="";
	private Bundle bundle=null;
	private ProfessionalApplication application;
	private RelativeLayout download_Images;
	/**
	 * Copy of the stored "images_downloaded_setting" flag, read at creation and read again when
	 * the download dialog is cancelled.
	 */
	private boolean isDownloaded;
	private Switch switchDM,switchPD;
	private ImageView darkM;
	private TextView darkMT;
	private TextView pearlDT;
	private ImageView pearlD;
	/**
	 * Preference key for the pearl switch. A missing key reads as true, so the switch starts on
	 * when nothing has been stored yet.
	 */
	private static final String SHOW_PEARL_OF_THE_DAY = "show_pearl_of_the_day";
	private TextView downloadIT;
	private ImageView downloadI;
	/**
	 * Stored "dark_mode" flag, captured once in onCreateView. Listeners use it to pick the idle
	 * text color, so it reflects the theme at creation time; toggling dark mode recreates the
	 * activity, which reads it again.
	 */
	boolean nightmode;
	

	/**
	 * Inflates the layout, binds the views, sets the starting state from stored flags, then wires
	 * the listeners. The order matters: idle colors for the theme are applied first, and the later
	 * blocks override them with settings_color for features that are on.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    mRootView=inflater.inflate(R.layout.fragment_setting, container, false);
	    switchDM = mRootView.findViewById(R.id.switch_darkmode_setting);
		darkM=mRootView.findViewById(R.id.setting_darkbutton);
		darkMT=mRootView.findViewById(R.id.setting_dm_T);
		
		
		switchPD= mRootView.findViewById(R.id.switch_pearl_setting);
		pearlD= mRootView.findViewById(R.id.setting_pearl);
		pearlDT= mRootView.findViewById(R.id.setting_pearl_t);
		
		
		
		downloadI=mRootView.findViewById(R.id.setting_downlaoad_image);
		downloadIT=mRootView.findViewById(R.id.setting_downlaoad_text);
		download_Images=mRootView.findViewById(R.id.set_image_download);
		// The title view is in the activity's layout, so it is looked up through getActivity
		// rather than mRootView.
		textView = getActivity().findViewById(R.id.toolbartext);
		textView.setText(R.string.settings);
		mStore =StorageUtil.getInstance(getActivity());
		application =(ProfessionalApplication)getActivity().getApplication();

		font_small = mRootView.findViewById(R.id.image_small);
		font_medium = mRootView.findViewById(R.id.image_medium);
		font_large = mRootView.findViewById(R.id.image_large);
		font_image = mRootView.findViewById(R.id.font_image_logo);
		font_text = mRootView.findViewById(R.id.font_text);
		font_image.setImageResource(R.drawable.fontimage);
		ImageView iv_back = mRootView.findViewById(R.id.mIvBmbPrevious);
		iv_back.setOnClickListener(this);
		
		mErrorPage = mRootView.findViewById(R.id.mErrorPage);
		ImageView about_icon = mRootView.findViewById(R.id.mIvLcAbout);
		about_icon.setOnClickListener(this);
		isDownloaded = StorageUtil.getInstance(getActivity()).getBoolean("images_downloaded_setting", false);
		
		// Applies the stored font size to the views just inflated; mRootView must already be set.
		updateTextSize();
		nightmode = StorageUtil.getInstance(getActivity()).getBoolean("dark_mode", false);
		// Idle colors and pearl icon for the current theme. A dark theme uses darkmode_color, a
		// light one uses bottomBarColor.
		if (nightmode) {
			pearlDT.setTextColor(getResources().getColor(R.color.darkmode_color));
			downloadIT.setTextColor(getResources().getColor(R.color.darkmode_color));
			darkMT.setTextColor(getResources().getColor(R.color.darkmode_color));
			pearlD.setImageResource(R.drawable.pearl_setting_darkmode);
		} else {
			pearlDT.setTextColor(getResources().getColor(R.color.bottomBarColor));
			downloadIT.setTextColor(getResources().getColor(R.color.bottomBarColor));
			darkMT.setTextColor(getResources().getColor(R.color.bottomBarColor));
			pearlD.setImageResource(R.drawable.setting_pearlod);
		}
		

		// The switch follows the process-wide AppCompat night mode, not the stored flag; the
		// dark-mode listener keeps the two in step. setChecked runs before the listener is
		// attached, so it does not trigger a recreate.
		if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {

			switchDM.setChecked(true);
			darkMT.setTextColor(getResources().getColor(R.color.settings_color));
			darkM.setImageResource(R.drawable.sun_orange_darkmode);

		} else {
			switchDM.setChecked(false);
		}

		// This is also set before its listener exists, so restoring the off state does not open
		// the pearl dialog.
		if (StorageUtil.getInstance(getActivity()).getBoolean(SHOW_PEARL_OF_THE_DAY, true)) {
			switchPD.setChecked(true);
			pearlD.setImageResource(R.drawable.setting_pearl_click);
			pearlDT.setTextColor(getResources().getColor(R.color.settings_color));

		} else {

			switchPD.setChecked(false);
			if (nightmode) {
				pearlDT.setTextColor(getResources().getColor(R.color.darkmode_color));
				pearlD.setImageResource(R.drawable.pearl_setting_darkmode);
			} else {
				pearlDT.setTextColor(getResources().getColor(R.color.bottomBarColor));
				pearlD.setImageResource(R.drawable.setting_pearlod);
			}

		}

		if (isDownloaded) {
			downloadIT.setTextColor(getResources().getColor(R.color.settings_color));
			downloadI.setImageResource(R.drawable.setting_download_click);
		}else {
			if (nightmode) {
				downloadIT.setTextColor(getResources().getColor(R.color.darkmode_color));
			}else
				downloadIT.setTextColor(getResources().getColor(R.color.bottomBarColor));
			downloadI.setImageResource(R.drawable.downloadimage_inactive);
		}
		font_image.setImageResource(R.drawable.fontimage);
			// The stored pixel size is compared with each dimension truncated to int. Large is
			// compared with its dimension minus one, the same value its button stores, so the two
			// must change together. If no value matches, for example because nothing is stored
			// yet, no button shows as selected.
			if (StorageUtil.getInstance(getActivity()).getInt("font_size") == (int) getActivity()
					.getResources().getDimension(R.dimen.font_small)) {
				font_small.setImageResource(R.drawable.font_small_selected);
			} else if (StorageUtil.getInstance(getActivity()).getInt("font_size") == (int) getActivity()
					.getResources().getDimension(R.dimen.font_medium)) {
				font_medium.setImageResource(R.drawable.font_medium_selected);
			} else if (StorageUtil.getInstance(getActivity()).getInt("font_size") == (int) getActivity()
					.getResources().getDimension(R.dimen.font_large) - 1) {
				font_large.setImageResource(R.drawable.font_large_selected);
			}
		// Highlights the download row and clears "UnZipstarted", then offers the opposite image
		// mode. ImagesOnline shows the on-device message; ImagesOnDevice, ImagesFigureOnly or an
		// empty value show the online message. Any other value opens no dialog and leaves the row
		// highlighted.
		download_Images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				downloadIT.setTextColor(getResources().getColor(R.color.settings_color));
				downloadI.setImageResource(R.drawable.setting_download_click);
				mStore.setBoolean("UnZipstarted", false);
				if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")) {
					openContentSettingsDialog(getString(R.string.image_on_device_info_txt));
				} else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")) {
					openContentSettingsDialog(getString(R.string.image_online_Info_txt));
				} else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")) {
					openContentSettingsDialog(getString(R.string.image_online_Info_txt));
				} else if (mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")) {
					openContentSettingsDialog(getString(R.string.image_online_Info_txt));
				}
				
		}});

		/* Dark mode Switch  */
		switchDM.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Each branch sets the AppCompat default night mode and the stored "dark_mode" flag
			// before recreate(). The rebuilt fragment reads both again in onCreateView, so the
			// switch and colors come back matching the chosen theme.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Log.i("Setting", "Switch On Dark MOde");
					darkMT.setTextColor(getResources().getColor(R.color.settings_color));
					darkM.setImageResource(R.drawable.sun_orange_darkmode);
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					StorageUtil.getInstance(getActivity()).setBoolean("dark_mode", true);
					getActivity().recreate();
				} else {
					Log.i("Setting", "Switch Off Dark MOde");
					if (nightmode) {
						darkMT.setTextColor(getResources().getColor(R.color.darkmode_color));
					} else {
						darkMT.setTextColor(getResources().getColor(R.color.bottomBarColor));
					}
					darkM.setImageResource(R.drawable.moon_new);
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					StorageUtil.getInstance(getActivity()).setBoolean("dark_mode", false);
					getActivity().recreate();
				}
			}
		});

		/* font small button  */
		font_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same sequence runs for all three sizes: update the JS font setting, store
				// the pixel size, resize this view tree, refresh the options menu, then reset all
				// icons before marking this one, so only one appears selected.
				FileUtils.updateFontSizeInJs("Small");
				StorageUtil.getInstance(getActivity()).setInt("font_size",( int) getActivity()
						.getResources().getDimension(R.dimen.font_small));
				updateTextSize();
				getActivity().invalidateOptionsMenu();
				resetFontImages();
				font_small.setImageResource(R.drawable.font_small_selected);
			}
		});
		/* font medium button  */
		font_medium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.updateFontSizeInJs("Medium");
				StorageUtil.getInstance(getActivity()).setInt("font_size",( int) getActivity()
						.getResources().getDimension(R.dimen.font_medium));
				updateTextSize();
				getActivity().invalidateOptionsMenu();
				resetFontImages();
				font_medium.setImageResource(R.drawable.font_medium_selected);
			}
		});
		/* font large button  */
		font_large.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.updateFontSizeInJs("Large");
				// Stores one less than the large dimension. For example, if font_large resolves to
				// 20 px, 19 is stored, and that is the value the check in onCreateView expects.
				StorageUtil.getInstance(getActivity()).setInt("font_size",( int) getActivity()
						.getResources().getDimension(R.dimen.font_large)-1);
				updateTextSize();
				getActivity().invalidateOptionsMenu();
				resetFontImages();
				font_large.setImageResource(R.drawable.font_large_selected);
			}
		});

		
		/* pearl of the day Switch  */
		
		switchPD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Turning the switch on stores true directly. Turning it off opens
			// showPearlSettingsDialog, and the dialog's buttons write the value that stands once
			// the user answers, possibly turning the switch back on.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					pearlDT.setTextColor(getResources().getColor(R.color.settings_color));
					pearlD.setImageResource(R.drawable.setting_pearl_click);
					StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, true);
				} else {
					showPearlSettingsDialog();
					pearlD.setImageResource(R.drawable.setting_pearlod);
					mStore.setBoolean(SHOW_PEARL_OF_THE_DAY, false);
					StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, true);

					if (nightmode) {
						pearlDT.setTextColor(getResources().getColor(R.color.darkmode_color));
						pearlD.setImageResource(R.drawable.pearl_setting_darkmode);
					} else {
						pearlDT.setTextColor(getResources().getColor(R.color.bottomBarColor));
						pearlD.setImageResource(R.drawable.setting_pearlod);
					}
				}
			}
		});

		return mRootView;
	}
	/**
	 * Saves the current toolbar title in parentTitle, then shows the settings title. If the lookup
	 * or the read throws, the exception is printed and parentTitle keeps its earlier value.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			try {
				textView = activity.findViewById(R.id.toolbartext);
				parentTitle = textView.getText().toString();
				textView.setText(R.string.settings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Puts all three font buttons back to their unselected drawables; callers then mark the chosen
	 * one.
	 */
	private void resetFontImages() {
		font_small.setImageResource(R.drawable.font_small);
		font_medium.setImageResource(R.drawable.font_medium);
		font_large.setImageResource(R.drawable.font_large);
	}

	/**
	 * Maps the stored "Home" key to a title resource. Both branches share this mapping and differ
	 * only when the key matches none of the listed values: the first restores parentTitle, which
	 * is non-empty and not the about title, and the second shows the settings title. Any exception
	 * is printed, and the title stays as it was.
	 */
	public void onDetach() {
		super.onDetach();
		try{
			if (!parentTitle.equalsIgnoreCase("") && !parentTitle.equalsIgnoreCase(getString
					(R.string.about_the_merck_manuals))) {
				if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
					textView.setText(R.string.videos);
				} else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
					textView.setText(R.string.resources);
				} else if (mStore.getString("Home").equalsIgnoreCase("News")) {
					textView.setText(R.string.news);
				} else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
					textView.setText(R.string.favourites);
				} else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
					textView.setText(R.string.medical_topics);
				} else if (mStore.getString("Home").equalsIgnoreCase("About")) {
					textView.setText(R.string.about_the_merck_manuals);
				} else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
					textView.setText(R.string.faq);
				} else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					textView.setText(R.string.sync_now);
				} else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
					textView.setText(R.string.settings);
				} else{
					textView.setText(parentTitle);
				}
			}else{
				if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
					textView.setText(R.string.videos);
				} else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
					textView.setText(R.string.resources);
				} else if (mStore.getString("Home").equalsIgnoreCase("News")) {
					textView.setText(R.string.news);
				} else if (mStore.getString("Home").equalsIgnoreCase("Favorites")) {
					textView.setText(R.string.favourites);
				} else if (mStore.getString("Home").equalsIgnoreCase("MedicalTopics")) {
					textView.setText(R.string.medical_topics);
				} else if (mStore.getString("Home").equalsIgnoreCase("About")) {
					textView.setText(R.string.about_the_merck_manuals);
				} else if (mStore.getString("Home").equalsIgnoreCase("FAQ")) {
					textView.setText(R.string.faq);
				} else if (mStore.getString("Home").equalsIgnoreCase("SyncNow")) {
					textView.setText(R.string.sync_now);
				} else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
					textView.setText(R.string.settings);
				} else{
					textView.setText(getString(R.string.settings));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sets the settings title again when this screen returns to the foreground, for example after
	 * a fragment added on top of it is popped.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try{
			textView.setText(R.string.settings);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Routes clicks by view id. button1 opens the Wi-Fi settings, button2 hides the error page,
	 * the about icon adds AboutHomeFragment, and the back icon finishes any action mode before
	 * calling the activity's back handling.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button1:
				ProfessionalApplication.openWifiSettings();
				break;
			case R.id.button2:
				mErrorPage.setVisibility(View.GONE);
				break;
			case R.id.mIvLcAbout:
				// The bundle receives the nextFragment value held before this click; the field is
				// updated afterwards, so the default branch can open the about screen later.
				Bundle bundle = new Bundle();
				bundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				this.bundle = null;
					AboutHomeFragment home_fragment = new AboutHomeFragment();
					home_fragment.setArguments(bundle);
					addFragment(home_fragment, "AboutHomeFragment", "settingFragment");
				break;
			case R.id.mIvBmbPrevious:
				if (mActionMode != null) {
					mActionMode.finish();
				}
				getActivity().onBackPressed();
				break;
			default:
				if (nextFragment.equals("AboutHomeFragment")) {
					Bundle bundle2 = new Bundle();
					bundle2.putString("nextFragment", nextFragment);
					AboutHomeFragment home_fragment2 = new AboutHomeFragment();
					home_fragment2.setArguments(bundle2);
					addFragment(home_fragment2, "AboutHomeFragment", "settingFragmeant");
				}
				break;
		}
	}
	/*
	Setting Pop-up*/
	@SuppressWarnings("deprecation")
	
	private void openContentSettingsDialog(String string) {
		// The dialog cannot be cancelled, so the user must choose. Cancel restores the download
		// row's look, and Proceed acts on the stored "ImageDefault" mode.
		new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(string)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Undoes the highlight applied when the row was clicked: the icon and
						// color go back to idle, then the row is highlighted again only if the
						// stored flag says images were downloaded.
						isDownloaded = StorageUtil.getInstance(getActivity()).getBoolean("images_downloaded_setting", false);
						Log.i("Settings", "On Click cancel  Download Images");
						downloadI.setImageResource(R.drawable.setting_downima);
						if (nightmode) {
							downloadIT.setTextColor(getResources().getColor(R.color.darkmode_color));
						} else {
							downloadIT.setTextColor(getResources().getColor(R.color.bottomBarColor));
						}

						if (isDownloaded) {
							downloadIT.setTextColor(getResources().getColor(R.color.settings_color));
							downloadI.setImageResource(R.drawable.setting_download_click);
						}
						dialog.dismiss();
					}	
				}).setPositiveButton(R.string.proceed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent;

						downloadIT.setTextColor(getResources().getColor(R.color.settings_color));
						downloadI.setImageResource(R.drawable.setting_download_click);

						// This flag is set to true before the branches below, except in online mode,
						// where it is set only when the download starts.
						if (!mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline"))
							StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", true);
						
						// Online mode with a connection: marks "ContentSettings", moves to
						// ImagesFigureOnly, starts DownloadActivity and finishes the host
						// activity. Without a connection only a toast is shown and nothing is
						// stored.
						if(mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnline")){
							boolean isConnectingToInternet=new ConnectionDetector(getActivity()).isConnectingToInternet();
							if(Boolean.valueOf(isConnectingToInternet)){
								
								mStore.setBoolean("ContentSettings",true);
								mStore.setString("ImageDefault","ImagesFigureOnly");
								mIntent=new Intent(getActivity(),DownloadActivity.class);
								startActivity(mIntent);
								getActivity().finish();
								downloadIT.setTextColor(getResources().getColor(R.color.settings_color));
								downloadI.setImageResource(R.drawable.setting_download_click);
								StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", true);
							}else{
								Toast.makeText(getActivity(),getString(R.string.turnOnInternet), Toast.LENGTH_SHORT).show();
							}
							
					       }else if(mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") || mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly")){

							// On-device, figure-only and unset modes all switch to online images
							// through getUserOperationMethod.
							getUserOperationMethod();

					       }else if(mStore != null && mStore.getString("ImageDefault").equalsIgnoreCase("")){

							getUserOperationMethod();
					       }
						// The dialog is dismissed on every path through this handler.
						dialog.dismiss();
				}

			}).show();
	}
	/**
	 * Switches images to online mode: reports the choice to the server when a network
	 * is available, deletes the downloaded images and updates the stored settings.
	 */
	void getUserOperationMethod() {
		// Both branches make the same local changes. With a network they run only inside
		// onResponse, whatever the response body; on failure nothing local changes and only a
		// toast is shown.
		if (application.isNetworkAvailable()) {
			// The device's ANDROID_ID is sent with the request together with the configured
			// version, locale and brand.
			String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			new RetrofitRestClient().urlInfoRetrofit(Configuration.BASE_URL).getUserOperationResponse
					("merck-manuals/v1/setuseroption", Configuration.VERSION, Configuration.LOCALE,
							Configuration.BRAND, android_id, "Min", "Android")
					.enqueue(new Callback<Boolean>() {
						@Override
						public void onResponse(Call<Boolean> call, Response<Boolean> response) {
							try {
								// Builds
								// filesDirectory/VERSION2/~/media/manual/professional/images. If
								// the version folder is missing, the back stack is popped but the
								// method continues; deleting a path that does not exist does
								// nothing, because File.delete returns false.
								File fileVersion = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
								if(!fileVersion.exists()){
									getFragmentManager().popBackStack();
								}
								File fileObject = new File(fileVersion.getAbsolutePath(), "~");
								File mediaFolder = new File(fileObject.getAbsolutePath(), "media");
								File manualFolder = new File(mediaFolder.getAbsolutePath(), "manual");
								File professionalFolder = new File(manualFolder.getAbsolutePath(), "professional");
								File imagesFolder = new File(professionalFolder.getAbsolutePath(), "images");
								deleteRecursive(imagesFolder);
								mStore.setString("ImageDefault", "ImagesOnline");
								// The stored text includes surrounding double quotes;
								// FileUtils.appDetailjsFileCreation is called right after it is
								// stored.
								mStore.setString("appDetailText", "\""+"Min"+"\"" );
								FileUtils.appDetailjsFileCreation(getActivity());
								mStore.setBoolean("ContentSettings"  ,false);
								Toast.makeText(getActivity(), getString(R.string.images_online_status_text), Toast.LENGTH_SHORT).show();
								downloadIT.setTextColor(getResources().getColor(R.color.bottomBarColor));
								downloadI.setImageResource(R.drawable.setting_downima);
								StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", false);

							} catch (Exception e) {
                                e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Call<Boolean> call, Throwable t) {
							// getActivity returns null if the fragment was detached before the
							// callback arrived. Returning early avoids making a Toast without a
							// context.
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "We could not process your " +
									"request now.\n Please try again later", Toast.LENGTH_SHORT)
									.show();
						}
					});
		} else {
			try {
				File fileVersion = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
				if(!fileVersion.exists()){
					getFragmentManager().popBackStack();
				}
				File fileObject = new File(fileVersion.getAbsolutePath(), "~");
				File mediaFolder =new File(fileObject.getAbsolutePath(), "media");
				File manualFolder = new File(mediaFolder.getAbsolutePath(), "manual");
				File professionalFolder = new File(manualFolder.getAbsolutePath(), "professional");
				File imagesFolder = new File(professionalFolder.getAbsolutePath(), "images");
				deleteRecursive(imagesFolder);
				mStore.setString("ImageDefault", "ImagesOnline");
				mStore.setString("appDetailText", "\""+"Min"+"\"");
				FileUtils.appDetailjsFileCreation(getActivity());
				mStore.setBoolean("ContentSettings",false);
				Toast.makeText(getActivity(), getString(R.string.images_online_status_text),
						Toast.LENGTH_SHORT).show();
				StorageUtil.getInstance(getActivity()).setBoolean("images_downloaded_setting", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * To delete the already downloaded files.
	 * If user set online download then delete the already downloaded files.
	 */

	void deleteRecursive(File fileOrDirectory) {
		// Deletes depth first: children go before their directory, because File.delete fails on a
		// non-empty directory. A null listFiles result skips the children, and failed deletes are
		// ignored.
		if (fileOrDirectory !=null){
			if (fileOrDirectory.isDirectory()) {
				if (fileOrDirectory.listFiles() != null){
					for (File child : fileOrDirectory.listFiles())
						deleteRecursive(child);
				}
			}
			fileOrDirectory.delete();
		}
	}

	/*
	 * Pop-up to show for Choose the Pearl of the Day Settings
	 */
	@SuppressWarnings("deprecation")
	private void showPearlSettingsDialog() {
		// The dialog cannot be cancelled. "No, never" stores false and leaves the switch off.
		// "Yes" stores true and checks the switch again, which also runs the switch listener's
		// checked branch, since the state changes from off to on.
		new AlertDialog.Builder(getActivity()).setCancelable(false)
				.setMessage(R.string.pearl_of_the_day_settings)
				.setPositiveButton(R.string.no_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, false);
						switchPD.setChecked(false);
												dialog.dismiss();
					}
				}).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				StorageUtil.getInstance(getActivity()).setBoolean(SHOW_PEARL_OF_THE_DAY, true);
				switchPD.setChecked(true);
				pearlD.setImageResource(R.drawable.setting_pearl_click);
				pearlDT.setTextColor(getResources().getColor(R.color.settings_color));
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public void updateTextSize() {
		new TextViewUiHandler().updateTextViewSizes(mRootView);



	}
}
