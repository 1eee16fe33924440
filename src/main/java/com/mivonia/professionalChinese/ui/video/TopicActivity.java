/*
 * Plays one named video in a full-screen activity. onCreate loads a JSON video catalogue from app
 * storage and matches the "videoName" intent extra to find the video ID, description and citation.
 * If the network is up, it gets an account ID and policy key, either cached in StorageUtil or
 * fetched over Retrofit, and asks the Brightcove Catalog for the video. The smallest MP4 source's
 * URL goes to a MediaPlayer drawn on a SurfaceView, and once it is prepared, VideoControllerView
 * drives playback through the MediaPlayerControl methods here. The shared mediaPlayer field
 * becomes null once released, so each control method checks it first.
 */
package com.mivonia.professionalChinese.ui.video;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brightcove.player.edge.Catalog;
import com.brightcove.player.edge.VideoListener;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.VideoControllerView;
import com.mivonia.professionalChinese.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TopicActivity extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl {
	private String videosname = "";
	private Button button1, button2;
	private TextView errtextview2;
	ScrollView lowerview;
	LinearLayout upperview;
	private View leftdummy, rightdummy, lowerdummy, upperdummy;
	LinearLayout videolayout;
	LinearLayout container;
	/**
	 * True while the description and shortcut areas are hidden; set by toggleFullScreen and
	 * onBackPressed, read by isFullScreen and onBackPressed.
	 */
	boolean fullview;

	private ProfessionalApplication application;
	private TextView videoName;
	private TextView videoClose;
	private TextView videoDesc;
	private ScrollView desc_layout;
	private String videodescstr = "";
	private TextView mLCitationText;
	private String mLCitation;
	private String url2;
	/**
	 * Set only when a catalogue entry matches the requested name; otherwise the empty string is
	 * what findVideoByID receives.
	 */
	private String VideoID = "";
	/**
	 * After getVideojsondata both list fields refer to the same list object, so an index found in
	 * one is valid in the other.
	 */
	private List<VideoResponse> mVideosFraResponseList;
	private List<VideoResponse> mVideosFraTempMediaList;
	private LinearLayout mErrorPage;
	private StorageUtil mStore;

	Uri videoURI;
	SurfaceView videoSurface;
	ProgressBar progressBar;
	private VideoControllerView controller;
	private MediaPlayer mediaPlayer;
	/**
	 * Limits the clear-and-refetch of credentials in onError to one attempt per activity instance.
	 */
	private boolean keysRefreshed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_play);
        // Order matters: setValues reads the lists this fills, setValues and setVideoViews use the
        // views and store that initialization looks up, and setview needs the dummy views and
        // layouts.
        getVideojsondata();
		initialization();
		wifiSettingsButtonListener();
		setValues();
		setVideoViews();
		setview();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the weights so the split between video and shortcut area follows the new
		// orientation.
		setview();
	}

	public void setview() {
		// Heights are 0 so the weights decide the share: landscape gives the video 6 of 8 parts
		// (75%), portrait 2 of 2.6 (about 77%), with the side spacers shown only in landscape.
		final int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			leftdummy.setVisibility(View.VISIBLE);
			rightdummy.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams upperContParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			upperContParam.weight = 6;
			videolayout.setLayoutParams(upperContParam);

			LinearLayout.LayoutParams youtubeParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			youtubeParam.weight = 2;
			upperview.setLayoutParams(youtubeParam);

		} else {
			leftdummy.setVisibility(View.GONE);
			rightdummy.setVisibility(View.GONE);

			LinearLayout.LayoutParams pctrd = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			pctrd.weight = 2;
			videolayout.setLayoutParams(pctrd);
			LinearLayout.LayoutParams lrd = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			lrd.weight = 0.6f;
			upperview.setLayoutParams(lrd);

		}
	}

	private void initialization() {
		application = (ProfessionalApplication) getApplication();
		mStore = StorageUtil.getInstance(getApplicationContext());
		// Created here, before any surface exists, so surfaceCreated can attach its display
		// whenever the surface arrives.
		mediaPlayer = new MediaPlayer();
		controller = new VideoControllerView(this);
		mErrorPage = findViewById(R.id.mErrorPage);
		errtextview2 = findViewById(R.id.errtextview2);
		videoName = findViewById(R.id.txt_title);
		videoClose = findViewById(R.id.txt_close);
		videoDesc = findViewById(R.id.txt_description);
		desc_layout = findViewById(R.id.desc_layout);
		mLCitationText = findViewById(R.id.mLCitationText);
		button1 = findViewById(R.id.button1);
		button2 = findViewById(R.id.button2);
		upperview = findViewById(R.id.mLlShortCuts);
		lowerview = findViewById(R.id.desc_layout);
		upperdummy = findViewById(R.id.upperdummy);
		lowerdummy = findViewById(R.id.lowerdummy);
		leftdummy = findViewById(R.id.left);
		rightdummy = findViewById(R.id.right);
		container = findViewById(R.id.video_container);
		videolayout = findViewById(R.id.videolayout);
		progressBar = findViewById(R.id.progress);
		// Stays visible until onPrepared or one of the error paths hides it.
		progressBar.setVisibility(View.VISIBLE);
        progressBar.bringToFront();

		videoSurface = findViewById(R.id.videoSurface);
		SurfaceHolder videoHolder = videoSurface.getHolder();
		videoHolder.addCallback(this);
		videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void setValues() {
		// Requires the activity to be started with extras; getExtras() returning null would throw
		// here. The loop has no break, so when several names match ignoring case, the last match
		// wins.
		if ((videosname = getIntent().getExtras().getString("videoName")) != null) {
			VideoResponse videoResponse = new VideoResponse();
			videoResponse.setName(videosname);
			for (int i = 0; mVideosFraTempMediaList != null && i < mVideosFraTempMediaList.size(); i++) {
				if (mVideosFraTempMediaList.get(i).getName().equalsIgnoreCase(videosname)) {
					VideoID = mVideosFraTempMediaList.get(i).getVideoId();
					// Description and citation come from the other list at the same index, which
					// lines up because both fields point to the same list.
					videodescstr = mVideosFraResponseList.get(i).getVasontDescription();
					mLCitation = mVideosFraResponseList.get(i).getCitation();
				}
			}
			videoResponse.setVideoId(VideoID);
			videoName.setText(videosname);
		}

		// An empty or null description hides its view; a null citation leaves the citation text as
		// it was.
		if (videodescstr != null && !videodescstr.equalsIgnoreCase("")) {
			videoDesc.setVisibility(View.VISIBLE);
			videoDesc.setText(Html.fromHtml(videodescstr));
		} else {
			videoDesc.setVisibility(View.GONE);
		}

		if (mLCitation != null) {
			mLCitationText.setText(Html.fromHtml(mLCitation));
		}

	}

	private void wifiSettingsButtonListener() {
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProfessionalApplication.openWifiSettings();
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		videoClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releasing here leaves mediaPlayer null, so onDestroy skips its own release.
				stopPlaying();
				finish();
			}
		});
	}

	private void stopPlaying() {
		// After release the field is nulled, which every control method and onDestroy rely on to
		// avoid touching a released player.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	private void setVideoViews() {
		try {
			// Offline, the error page is brought in front of the rest and the description hidden;
			// any exception is only printed.
			if (application.isNetworkAvailable()) {
				callVideoKeyApi();
			} else {
				desc_layout.setVisibility(View.GONE);
				mErrorPage.bringToFront();
				mErrorPage.setVisibility(View.VISIBLE);
				errtextview2.setText(R.string.not_connected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void callVideoKeyApi() {

		// Fetches only when both cached values are empty and uses the cache only when both are
		// present; if exactly one is empty, neither branch runs and no video is requested.
		if (mStore.getString("videoAccId").equals("") && mStore.getString("videoPolicyKey").equals("")) {
			RetrofitRestClient retrofitRestClient = new RetrofitRestClient();
			Call<VideokeyResponse> call = retrofitRestClient
					.urlInfoRetrofit(com.mivonia.professionalChinese.config.Configuration.BASE_URL)
					.getvideoKeyResponse("merck-manuals/v1/videokey");
			call.enqueue(new Callback<VideokeyResponse>() {
				@Override
				public void onResponse(Call<VideokeyResponse> call,
                                       Response<VideokeyResponse> response) {

					// A non-successful response gives a null body, so the getters throw and the
					// catch shows the retry toast and hides the spinner.
					VideokeyResponse obj = response.body();
					try {
						String accountId = obj.getAccountId();
						String policyKey = obj.getPolicyKey();
						// Cached before loading so later launches take the cached branch and skip
						// this request.
						mStore.setString("videoAccId",accountId);
                        mStore.setString("videoPolicyKey",policyKey);
						getVideoUrl(accountId, policyKey);
					} catch (Exception e) {
						Log.e("Error Occured ", "Error " + e.getMessage());
						Toast.makeText(TopicActivity.this, getString(R.string.weCantProcessRequest) + ".\n" + getString(R.string.try_again), Toast.LENGTH_LONG).show();
						progressBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Call<VideokeyResponse> call, Throwable t) {
					Toast.makeText(TopicActivity.this, getString(R.string.weCantProcessRequest) + ".\n" + getString(R.string.try_again), Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
				}
			});

		} else if (!mStore.getString("videoAccId").equals("") && !mStore.getString("videoPolicyKey").equals("")) {
			getVideoUrl(mStore.getString("videoAccId"), mStore.getString("videoPolicyKey"));
		}
	}

	private void getVideoUrl(String accountNo, String policykey) {

		EventEmitter eventEmitter = new EventEmitterImpl();
		// A new emitter and Catalog are built for each lookup; onVideo and onError receive the
		// result.
		Catalog catalog = new Catalog(eventEmitter, accountNo, policykey);
		catalog.findVideoByID(VideoID, new VideoListener() {
			@Override
			public void onVideo(Video video) {
				mErrorPage.setVisibility(View.GONE);
				try {
					// If the video has no MP4 collection, ppp is null and the next line throws,
					// which the catch reports as not available on the server.
					SourceCollection ppp = (SourceCollection) video
							.getSourceCollections().get(DeliveryType.MP4);
					Set<Source> v = ppp.getSources();
					int g = v.size();
					int source = 0;  //index of the smallest MP4 source by size
					List<Integer> minic = new ArrayList<Integer>();

					// Example: sizes read in set order [800, 300, 500] sort to [300, 500, 800];
					// the second loop stops at index 1, whose size equals 300, so source becomes
					// 1.
					for (int j = 0; j < g; j++) {

						minic.add((Integer) ((Source) v.toArray()[j]).getProperties().get("size"));

					}
					// sort sizes ascending so the first entry is the smallest
					Collections.sort(minic);
					for (int k = 0; k < minic.size(); k++) {
						if (((Source) v.toArray()[k]).getProperties().get("size") == minic.get(0)) {
							source = k;
							break;
						}
					}
					Source CU = (Source) v.toArray()[source];

					url2 = CU.getUrl();
					// videoURI is kept on the activity, while playback is started from the url2
					// string.
					videoURI = Uri.parse(url2);
					videopl(url2);

				} catch (Exception e) {
					Log.e("Error Occured ", "Error " + e.getMessage());
					Toast.makeText(TopicActivity.this,
							getString(R.string.videoTxt) + " " + videosname
									+ " " + getString(R.string.notAvailableInServer),
							Toast.LENGTH_SHORT).show();
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(String error) {     //called when an error occurs
				// The error page is shown only when the failure coincides with having no network.
				if (!application.isNetworkAvailable()) {
					mErrorPage.setVisibility(View.VISIBLE);
					errtextview2.setText(R.string.not_connected);
				}
				// A key error clears both cached values, so callVideoKeyApi takes the fetch branch
				// and requests fresh credentials, once.
				if ((error.contains("missing") || error.contains("invalid")) && !keysRefreshed) {
					keysRefreshed = true;
					mStore.setString("videoAccId", "");
					mStore.setString("videoPolicyKey", "");
					callVideoKeyApi();
				}
				// The toast and log run for every non-empty error, including one that just
				// triggered a credential refetch.
				if (!error.isEmpty() && getApplicationContext() != null) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.videoTxt) + " " + videosname
									+ " " + getString(R.string.notAvailableInServer),
							Toast.LENGTH_SHORT).show();
				}
				Log.e("Error Occured ", "Error " + error);
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Preparation is asynchronous; playback begins only when onPrepared is called. Exceptions from
	 * setting the source are logged and the spinner is left as is.
	 */
	private void videopl(String pathToFileOrUrl) {
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(this, Uri.parse(pathToFileOrUrl));
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			Log.w("EXCEPTION", e);
		}
	}

    private void getVideojsondata() {
        try {

            // Reads <filesDirectory>/<VERSION2>/Json/<VIDEOS>.json; a missing version folder pops
            // the fragment back stack but the read below is still attempted.
            File file = new File(ProfessionalApplication.filesDirectory,
                    com.mivonia.professionalChinese.config.Configuration.VERSION2);
            if (!file.exists()) {
                getFragmentManager().popBackStack();
            }

            File folder = new File(file.getAbsolutePath(), "Json");
            String currentMedia = HomeActivity.readFile(new File(folder.getAbsolutePath(),
                    com.mivonia.professionalChinese.config.Configuration.VIDEOS + ".json").getAbsolutePath());
            Gson gson = new Gson();
            Type type = new TypeToken<List<VideoResponse>>() {
            }.getType();
            mVideosFraResponseList = gson.fromJson(currentMedia, type);
            VideoUtils.checkVideoExist(mVideosFraResponseList);
            List<VideoResponse> temList = new ArrayList<>();
            temList = mVideosFraResponseList;
            mVideosFraTempMediaList = temList;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch reveals the controls; returning false leaves the event unconsumed.
		controller.show();
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// The surface may appear before or after preparation; attaching here covers either order
		// as long as the player exists.
		if(mediaPlayer!= null){
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1,
			int i2) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Detaches the display so the player stops drawing to a surface that is going away.
		if(mediaPlayer!= null){
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {

		// The controller is wired to this activity only after preparation, so its buttons never
		// act on an unprepared player.
		controller.setMediaPlayer(this);
		FrameLayout frameLayout = findViewById(R.id.videoSurfaceContainer);
		controller.setAnchorView(frameLayout);
		mediaPlayer.start();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getBufferPercentage() {
		// The controller is always told that 0 percent is buffered.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		// Reports 0 only when the player has been released.
		if (null != mediaPlayer)
			return mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	@Override
	public int getDuration() {
		if (null != mediaPlayer) {
			return mediaPlayer.getDuration();
		} else {
			return 0;
		}
	}

	@Override
	public boolean isPlaying() {
		return (null != mediaPlayer && mediaPlayer.isPlaying());
	}

	@Override
	public void pause() {
		if (null != mediaPlayer) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void seekTo(int i) {
		if (null != mediaPlayer) {
			mediaPlayer.seekTo(i);
		}
	}

	@Override
	public void start() {
		if (null != mediaPlayer) {
			mediaPlayer.start();
		}
	}

	@Override
	public boolean isFullScreen() {

		return fullview;
	}

	@Override
	public void toggleFullScreen() {

		// Only the state with both areas visible counts as normal view; any other combination is
		// treated as full view and restored.
		if (lowerview.getVisibility() == View.VISIBLE && upperview.getVisibility() == View.VISIBLE) {
			lowerview.setVisibility(View.GONE);
			upperview.setVisibility(View.GONE);
			upperdummy.setVisibility(View.VISIBLE);
			lowerdummy.setVisibility(View.VISIBLE);
			container.setBackgroundColor(Color.BLACK);
			fullview = true;
		} else {
			lowerview.setVisibility(View.VISIBLE);
			upperview.setVisibility(View.VISIBLE);
			upperdummy.setVisibility(View.GONE);
			lowerdummy.setVisibility(View.GONE);
			container.setBackgroundColor(Color.WHITE);
			fullview = false;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first leaves full view; a second Back stops playback and closes the activity.
		if (fullview) {
			lowerview.setVisibility(View.VISIBLE);
			upperview.setVisibility(View.VISIBLE);
			upperdummy.setVisibility(View.GONE);
			lowerdummy.setVisibility(View.GONE);
			container.setBackgroundColor(Color.WHITE);
			fullview = false;
		} else {
			stopPlaying();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Covers exits that did not pass through stopPlaying; the player is released without a
		// stop call here.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
