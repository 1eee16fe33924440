/*
 * Shows one image or figure full screen with its title, description, citation text and a list of
 * the topics it appears in. The image comes from the local content folder or the network,
 * depending on the stored "ImageDefault" setting. onCreateView accepts its arguments in one of
 * three shapes: a "SearchActivity" value of "figures/images" with title, url and type; a
 * MediaResponse; or a plain String URL. It resolves mUrl and mTitle from them, then getImagesList
 * fills the text and location list from figures.json or images.json, and loadImage hands the URL
 * to Picasso. The favorite, next and back buttons work on favorites and shortcut lists kept in
 * StorageUtil, and onDetach puts back a toolbar title chosen from stored navigation keys.
 */
package com.mivonia.professionalChinese.ui.resources;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.BaseFragment;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.model.TopicLocations;
import com.mivonia.professionalChinese.services.ConnectionDetector;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.home.HomeActivity;
import com.mivonia.professionalChinese.ui.medicaltopics.TopicsFragment;
import com.mivonia.professionalChinese.ui.resources.adapter.RecyclerLocationAdapter;
import com.mivonia.professionalChinese.utils.FileUtils;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TextSizeChange;
import com.mivonia.professionalChinese.utils.TextViewUiHandler;
import com.mivonia.professionalChinese.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that implements TextSizeChange, so the text-size setting is re-applied to every text
 * view under mRootView through TextViewUiHandler.
 */
public class ResourceImageDetail extends BaseFragment implements TextSizeChange {

    private View mRootView;
    private TouchImageView mIvImage;
    private ImageView ivBmFavorite, ivBmNext;
    private TextView imageDetTextView, errtextview2;
    TextView ivDescription, imgDetCitationText;
    /**
     * Toolbar text captured in onAttach before this screen replaces it, or the "type" argument in
     * the String-URL case. It is the fallback favorite category and the title that onDetach may
     * restore.
     */
    private String imageDetParentTitle = "";
    private String mUrl = "";
    /**
     * Figure title. It is the key for the favorites lookup, the database lookup and the JSON match
     * in getImagesList.
     */
    private String mTitle = "";
    /**
     * Chooses what the next button opens. It stays empty until the About icon is tapped.
     */
    private String nextFragment = "";
    /**
     * Three parallel lists: index i in each list describes the same favorite. Every add or remove
     * must touch all three lists at the same index.
     */
    private List<String> favResource_TopicList, favResource_CategoryList, favResource_UrlList;
    /**
     * Parallel shortcut lists, indexed the same way as each other. Entries are removed here
     * together with the favorite.
     */
    private List<String> shortcut_TopicList, shortcut_UrlList, shortcut_SectionList, shortcut_ChapterList;
    /**
     * Related topic taken from the database row, or else from the MediaResponse. The pair is
     * passed to TopicsFragment by the next button.
     */
    private String mRelatedTopicID, mRelatedTopicName;
    private StorageUtil mStore;
    ProgressBar progress;
    /**
     * Quick-favorite slots, reloaded from the store on every favorite click. A slot is cleared
     * when its name matches a title being removed.
     */
    private Favorite1Items favorite1 = null, favorite2 = null, favorite3 = null;
    private LinearLayout mErrorPage;
    private ScrollView scrollView;
    private LinearLayout mLLLocation;

    private Context mContext;
    private DbHelper dbHelper;
    Button button1, button2;
    /**
     * Connectivity result, sampled once in onCreateView and not checked again.
     */
    Boolean isInternetPresent;
    /**
     * Category from the "type" argument (search case). When the image is added to favorites,
     * "Images" or "Figures" is replaced with the localized label.
     */
    private String parentType = "";
    RecyclerView locationRecyclerView;
    /**
     * Parallel lists of topic names and topic ids that are handed together to
     * RecyclerLocationAdapter.
     */
    ArrayList<String> multiLocationCount,mutiLocationTopic;
    List<TopicLocations> multiLocation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.resource_image_detail, container, false);
        // Set false only when the network is needed and there is no connection.
        Boolean isGettingImageSourceName = true;

        // Selects the argument layout: "figures/images" means the search case; otherwise the
        // "mediaResponse" argument decides.
        String s = (String) getArguments().getSerializable("SearchActivity");

        mIvImage = mRootView.findViewById(R.id.ivRidImage);
        // The toolbar title view belongs to the activity layout, not to this fragment's root view.
        imageDetTextView = getActivity().findViewById(R.id.toolbartext);
        ImageView mIvBmbShare = mRootView.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = mRootView.findViewById(R.id.mIvBmbFavorite);
        ivBmNext = mRootView.findViewById(R.id.mIvBmbNext);
        ImageView ivBmPrevious = mRootView.findViewById(R.id.mIvBmbPrevious);
        ivDescription = mRootView.findViewById(R.id.ivDescription);
        imgDetCitationText = mRootView.findViewById(R.id.mLCitationText);
        ImageView imgDetAbout = mRootView.findViewById(R.id.mIvLcAbout);
        scrollView = mRootView.findViewById(R.id.svRidScroll);
        mLLLocation = mRootView.findViewById(R.id.mLLLocation);
        mErrorPage = mRootView.findViewById(R.id.mErrorPage);
        errtextview2 = mRootView.findViewById(R.id.errtextview2);
        button1 = mRootView.findViewById(R.id.button1);
        button2 = mRootView.findViewById(R.id.button2);
        progress = mRootView.findViewById(R.id.progress);
        TextView tvTitle = mRootView.findViewById(R.id.mTvTitle);
        locationRecyclerView = mRootView.findViewById(R.id.location_listview);

        // Runs after mRootView is inflated, because the handler walks that view tree.
        updateTextSize();

        ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        ImageView imgDetPrint = mRootView.findViewById(R.id.mIvLcPrint);

        // Opens the About screen, records it in nextFragment and shows the next button so the
        // About screen can be reopened from here.
        imgDetAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(args);
                addFragment(aboutHomeFragment, "AboutHomeFragment", "homeFragment1");
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });

        // Sets up mStore, dbHelper and mContext, which every later step and every click listener
        // depend on.
        try {
            ProfessionalApplication app = (ProfessionalApplication) getActivity().getApplication();
            dbHelper = new DbHelper(getActivity().getApplicationContext());
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
            mContext = getActivity().getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Loads the favorites into memory; the favorite click handler edits these lists and writes
        // them back.
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");

        // Content root under the app files folder; local images are resolved beneath it by
        // deviceImageUrl.
        File mediaDirectory = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);

        // Holds a MediaResponse, a String URL, or nothing.
        Serializable mediaResponse = getArguments().getSerializable("mediaResponse");

        if (s != null && s.equalsIgnoreCase("figures/images")) {
            mTitle = (String) getArguments().getSerializable("title");
            mUrl = (String) getArguments().getSerializable("url");
            parentType = (String) getArguments().getSerializable("type");

            if ((mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")) ||
                    (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly"))) {
                isGettingImageSourceName = true;
                progress.setVisibility(View.GONE);
                mUrl = deviceImageUrl(mediaDirectory, (String) getArguments().getSerializable("url"));
            } else {
                // The network is needed here; without a connection, the content is hidden and the
                // error page shows not_connected with its Wi-Fi and back buttons.
                if (!isInternetPresent) {
                    scrollView.setVisibility(View.GONE);
                    mErrorPage.setVisibility(View.VISIBLE);
                    mErrorPage.bringToFront();
                    errtextview2.setText(R.string.not_connected);
                    isGettingImageSourceName = false;
                } else {
                    isGettingImageSourceName = true;
                    scrollView.setVisibility(View.VISIBLE);
                    mUrl = (String) getArguments().getSerializable("url");
                }
            }
            // Called after mTitle is set, because getImagesList matches entries by title.
            getImagesList();
        } else {
            // a single MediaResponse was passed
            if (mediaResponse instanceof MediaResponse) {
                if (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice") ||
                        (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly"))) {
                    isGettingImageSourceName = true;
                    progress.setVisibility(View.GONE);
                    mUrl = deviceImageUrl(mediaDirectory, ((MediaResponse) mediaResponse).getUrl());
                } else {
                    if (!isInternetPresent) {
                        scrollView.setVisibility(View.GONE);
                        mErrorPage.setVisibility(View.VISIBLE);
                        mErrorPage.bringToFront();
                        errtextview2.setText(R.string.not_connected);
                        isGettingImageSourceName = false;
                    } else {
                        isGettingImageSourceName = true;
                        scrollView.setVisibility(View.VISIBLE);
                        mUrl = ((MediaResponse) mediaResponse).getUrl();
                    }
                }
                // The title is read after the URL is chosen and before getImagesList, which needs
                // it.
                mTitle = ((MediaResponse) mediaResponse).getTitle();
                getImagesList();
            }

            // the image URL was passed as a String
            if (mediaResponse instanceof String) {
                mUrl = (String) mediaResponse;
                try {
                    // In this case the title comes from the separate "figure_name" argument.
                    mTitle = getArguments().getString("figure_name");
                    if ((mStore.getString("ImageDefault").equalsIgnoreCase("ImagesOnDevice")) ||
                            (mStore.getString("ImageDefault").equalsIgnoreCase("ImagesFigureOnly"))) {
                        progress.setVisibility(View.GONE);
                        mUrl = (String) mediaResponse;
                        // Same mapping as deviceImageUrl, but inline. If the marker or "?" is
                        // missing, substring throws, the catch below logs it, and mUrl keeps the
                        // raw String set just above.
                        int startIndex = mUrl.indexOf("/mmanual-ssq1ci05");
                        int endIndex = mUrl.lastIndexOf("?");
                        String subString = mUrl.substring(startIndex, endIndex);
                        mUrl = "file://" + mediaDirectory.getAbsolutePath() + subString;
                    } else {
                        if (!isInternetPresent) {
                            scrollView.setVisibility(View.GONE);
                            mErrorPage.setVisibility(View.VISIBLE);
                            mErrorPage.bringToFront();
                            errtextview2.setText(R.string.not_connected);
                            isGettingImageSourceName = false;
                        } else {
                            scrollView.setVisibility(View.VISIBLE);
                            mUrl = (String) mediaResponse;
                        }
                    }
                } catch (Exception ex) {
                    Log.w("EXCEPTION", ex);
                }

                // Replaces the toolbar text captured in onAttach with the "type" argument. It
                // becomes the favorite category when parentType is empty.
                imageDetParentTitle = getArguments().getString("type");
                getImagesList();
            }
        }

        // The favorite icon reflects whether this title is already in the favorites list.
        if (!favResource_TopicList.contains(mTitle)) {
            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else if (favResource_TopicList.contains(mTitle)) {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }

        // Titles go through Html.fromHtml, so markup in them is rendered, not shown as text.
        setAppBarText(Html.fromHtml(mTitle));

        if (isGettingImageSourceName) {
            getArguments().getString("Clicked");
        }
        tvTitle.setText(Html.fromHtml(mTitle));

        loadImage(mUrl);

        try {
            DbData dbData = dbHelper.getSingleDataWithFigureTitle(mTitle);
            if (dbData != null) {
                mRelatedTopicName = dbData.getRelatedTopicName();
                mRelatedTopicID = dbData.getRelatedTopicId();
                if (mRelatedTopicName == null) {
                    if (mediaResponse instanceof MediaResponse) {
                        mRelatedTopicName = ((MediaResponse) mediaResponse).getTopicName();
                    }
                }
                if (mRelatedTopicID == null) {
                    if (mediaResponse instanceof MediaResponse) {
                        mRelatedTopicID = ((MediaResponse) mediaResponse).getTopicId();
                    }
                }
                String description = dbData.getFiguresDescription();
                if (description == null) {
                    if (mediaResponse instanceof MediaResponse) {
                        description = ((MediaResponse) mediaResponse).getDescription();
                        if (description == null) {
                            description = "";
                        }
                    }
                }
                ivDescription.setText(Html.fromHtml(description));
                imgDetCitationText.setText(Html.fromHtml(dbData.getFiguresCopyright()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Prints a capture of the scroll view contents; see doPhotoPrint.
        imgDetPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPhotoPrint();
            }
        });

        // Reopens the About screen, or the related topic with its name and id, depending on
        // nextFragment.
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle args = new Bundle();
                    args.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(args);
                    addFragment(aboutHomeFragment, "AboutHomeFragment", "resourceImageDetail");
                } else if (nextFragment.equals("RelatedTopic")) {
                    if (!mRelatedTopicID.isEmpty() || !mRelatedTopicName.isEmpty() || !mRelatedTopicID.equals("") || !mRelatedTopicName.equals("")) {
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle args = new Bundle();
                        args.putString("topicName", mRelatedTopicName);
                        args.putString("topicId", mRelatedTopicID);
                        topicsFragment.setArguments(args);
                        addFragment(topicsFragment, "resourceImageDetail", "RelatedTopic");
                    }
                }
            }
        });

        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Hides the reader navigation view while an image is shown.
        try {
            NavigationView navigationView1 = getActivity().findViewById(R.id.navViewReader);
            navigationView1.setEnabled(true);
            navigationView1.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shortcut lists are loaded once here; the favorite handler removes entries from these
        // in-memory copies and then saves them.
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        // toggle the image in the favorites
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-read on each click so slots cleared elsewhere are seen.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1",
                        Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2",
                        Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3",
                        Favorite1Items.class);

                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                //add topic to favorites
                if (!favResource_TopicList.contains(mTitle)) {
                    favResource_TopicList.add(mTitle);
                    favResource_UrlList.add(mUrl);
                    if (parentType != null && !parentType.equals("")){
                        if (parentType.equals("Images")){
                            parentType = mContext.getString(R.string.images);
                        } else if (parentType.equals("Figures")){
                            parentType = mContext.getString(R.string.figures);
                        }
                        favResource_CategoryList.add(parentType);
                    }else if (imageDetParentTitle != null) {
                        favResource_CategoryList.add(imageDetParentTitle);
                    } else {
                        favResource_CategoryList.add("");
                    }

                    // Saves the lists after the change so other screens read the new favorites.
                    mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                    mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                    mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                }
                //remove topic from favorites
                else if (favResource_TopicList.contains(mTitle)) {
                    // Removes the title: the same index is removed from all three lists, which
                    // keeps them aligned.
                    int iIndex = favResource_TopicList.indexOf(mTitle);
                    if (iIndex != -1) {
                        // Clears any quick-favorite slot that points at the title being removed.
                        if (favorite1.getName() != null && favorite1.getName().equals(favResource_TopicList.get(iIndex))) {
                            mStore.putObject("Favorite1", null);
                        }
                        if (favorite2.getName() != null && favorite2.getName().equals(favResource_TopicList.get(iIndex))) {
                            mStore.putObject("Favorite2", null);
                        }
                        if (favorite3.getName() != null && favorite3.getName().equals(favResource_TopicList.get(iIndex))) {
                            mStore.putObject("Favorite3", null);
                        }
                        favResource_CategoryList.remove(iIndex);
                        favResource_TopicList.remove(iIndex);
                        favResource_UrlList.remove(iIndex);

                        mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                        mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                        mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);

                        // Also drops the matching shortcut. pinnedCount is lowered only when the
                        // removed entry lies before it. Example: pinnedCount 3, entry at index 1
                        // gives 2; entry at index 4 leaves 3.
                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            int iIndex1 = shortcut_TopicList.indexOf(mTitle);
                            if (iIndex1 != -1) {
                                int pinnedCount = mStore.getInt("pinnedCount");
                                if (iIndex1 < pinnedCount) {
                                    mStore.setInt("pinnedCount", pinnedCount - 1);
                                }
                                shortcut_TopicList.remove(iIndex1);
                                shortcut_UrlList.remove(iIndex1);
                                shortcut_SectionList.remove(iIndex1);
                                shortcut_ChapterList.remove(iIndex1);

                                mStore.putListString("medicalTopicUrl_shortcuts", shortcut_UrlList);
                                mStore.putListString("medicalTopicName_shortcuts", shortcut_TopicList);
                                mStore.putListString("medicalSectionName_shortcuts", shortcut_SectionList);
                                mStore.putListString("medicalChapterName_shortcuts", shortcut_ChapterList);
                            }
                        }
                    }
                    ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
                }
            }
        });

        mIvBmbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Error-page buttons: the first opens Wi-Fi settings, the second leaves the screen.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openWifiSettings(getActivity());
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return mRootView;
    }

    /**
     * Maps a server image URL to its file in the content folder: the part from the
     * "/mmanual-ssq1ci05" marker up to the last "?". A URL without both is kept as it is.
     */
    private static String deviceImageUrl(File mediaDirectory, String url) {
        // A missing marker or "?" gives an index of -1, and substring then throws the exception
        // caught below. A "?" placed before the marker also throws, because the end index is then
        // smaller than the start.
        try {
            int startIndex = url.indexOf("/mmanual-ssq1ci05");
            int endIndex = url.lastIndexOf("?");
            String subString = url.substring(startIndex, endIndex);
            return "file://" + mediaDirectory.getAbsolutePath() + subString;
        } catch (StringIndexOutOfBoundsException e) {
            Log.e("ImgUrlException", "Invalid substring indices", e);
            return url;
        }
    }

    /**
     * SCALE_MODE_FIT shrinks the captured page to fit the paper; the job is named after mTitle.
     */
    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap(mTitle, captureScreenshot(scrollView));
    }

    /**
     * Draws onto a bitmap of the given size. The view background, or white when it has none, is
     * drawn first so transparent areas print white; then the view draws its own content on top.
     */
    public Bitmap getBitmapFromView(View view, int totalHeight, int totalWidth) {
        Bitmap returnedBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else
            canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Always captures scrollView; the v parameter only supplies an id. The locations list is
     * hidden for the capture so it is left out, and shown again afterwards. Returns null if the
     * capture fails before the bitmap exists.
     */
    public Bitmap captureScreenshot(View v) {
        Bitmap screenshot = null;
        try {
            ScrollView view = scrollView;
            mLLLocation.setVisibility(View.GONE);
            // The height of child 0 is the full scrolled content, so the capture covers more than
            // the visible part of the screen.
            screenshot = getBitmapFromView(view, view.getChildAt(0).getHeight(),
                    view.getChildAt(0).getWidth());

            v.setDrawingCacheEnabled(false);

            ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
            int id = v.getId();// -1 when the view has no id
            if (id == -1) {
                id = 1010 ;// default name
            }
            screenshot.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            String imagename = id + ".jpg";
            mLLLocation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.w("Exception", e.getMessage());
        }
        return screenshot;
    }

    /**
     * Spaces are encoded as %20 before loading. Both memory and network caches are skipped, so the
     * image is fetched again each time. On failure it retries the raw mUrl and shows the "connect"
     * drawable if that fails too. The progress bar is hidden in both callbacks.
     */
    private void loadImage(String mUrl) {
        try {
            String mImageUrl = mUrl.replaceAll(" ", "%20");
            Picasso.with(mContext).load(mImageUrl)
                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(mIvImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progress.setVisibility(View.GONE);
                            Picasso.with(mContext).load(mUrl)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                                    .placeholder(R.drawable.background)
                                    .error(R.drawable.connect)
                                    .into(mIvImage);
                        }
                    });
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }


    /**
     * Captures the toolbar text before this screen sets its own title, so onDetach can restore it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            imageDetTextView = activity.findViewById(R.id.toolbartext);
            String str = imageDetTextView.getText().toString();
            imageDetParentTitle = str;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses the toolbar title to restore. The "AboutClicked" flag is cleared and the image title
     * kept. A real parent title maps the stored "Home" section, then "ResourceClicked", then falls
     * back to the parent title. Otherwise it checks the "Clicked" argument, "Home", then the
     * favorites keys, and defaults to the Images label.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            if (mStore.getBoolean("AboutClicked")) {
                mStore.setBoolean("AboutClicked", false);
                if (mTitle != null) {
                    setAppBarText(Html.fromHtml(mTitle));
                } else {
                    setAppBarText(Html.fromHtml(imageDetParentTitle));
                }
            } else if (!imageDetParentTitle.equalsIgnoreCase("") && !imageDetParentTitle.equalsIgnoreCase(getString(R.string.about_the_merck_manuals))) {
                if (mStore.getString("Home").equalsIgnoreCase("Videos")) {
                    setAppBarText(R.string.videos);
                } else if (mStore.getString("Home").equalsIgnoreCase("Settings")) {
                    setAppBarText(R.string.settings);
                } else if (mStore.getString("Home").equalsIgnoreCase("Resources")) {
                    setAppBarText(R.string.resources);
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
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResImage")) {
                    setAppBarText(getString(R.string.images));
                    mStore.setString("ResourceClicked", "Resource");
                } else if (mStore.getString("ResourceClicked").equalsIgnoreCase("ResFigures")) {
                    setAppBarText(getString(R.string.figures));
                    mStore.setString("ResourceClicked", "Resource");
                } else {
                    setAppBarText(Html.fromHtml(imageDetParentTitle));
                }
            } else if (getArguments().getString("Clicked") != null
                    && getArguments().getString("Clicked").equalsIgnoreCase("FiguresClicked")) {
                setAppBarText(getString(R.string.figures));
            } else if (getArguments().getString("Clicked") != null
                    && getArguments().getString("Clicked").equalsIgnoreCase("ImagesClicked")) {
                setAppBarText(getString(R.string.images));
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
            } else if (mStore.getString("HomeFav").equalsIgnoreCase("ImageFavorite")) {
                setAppBarText(R.string.resources_fav);
            } else if (mStore.getString("HomeRecycleFav").equalsIgnoreCase("Favorites")) {
                setAppBarText(R.string.favourites);
            } else {
                setAppBarText(getString(R.string.images));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-applies the image title each time the fragment resumes, for example on returning from the
     * About screen or a related topic.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            imageDetTextView = getActivity().findViewById(R.id.toolbartext);
            setAppBarText(Html.fromHtml(mTitle));
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reads figures.json when "Clicked" is "FiguresClicked", otherwise images.json. The Guava
     * TypeToken supplies the generic List<MediaResponse> type that Gson needs to build typed
     * elements.
     */
    private void getImagesList() {
        try {
            File applicationDirectory = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
            File jsonDirectory = new File(applicationDirectory.getAbsolutePath(), "Json");

            File jsonFile;
            String figureName = getArguments().getString("Clicked");
            if (figureName.equalsIgnoreCase("FiguresClicked")) {
                jsonFile = new File(jsonDirectory.getAbsolutePath(), "figures.json");
            } else {
                jsonFile = new File(jsonDirectory.getAbsolutePath(), "images.json");
            }

            // Pops this fragment when the versioned content folder does not exist.
            if (!applicationDirectory.exists()) {
                getFragmentManager().popBackStack();
            }

            String imageResponse = HomeActivity.readFile(jsonFile.getAbsolutePath());
            Gson gson = new Gson();

            TypeToken<List<MediaResponse>> token = new TypeToken<List<MediaResponse>>() {
            };
            List<MediaResponse> mediaList = gson.fromJson(imageResponse, token.getType());

            // The loop has no break, so every entry whose title matches is applied in turn and the
            // last one wins.
            if (mediaList != null) {
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaResponse mediaResponse = mediaList.get(i);
                    if (mTitle.equalsIgnoreCase(mediaResponse.getTitle())) {
                        // Entries with topic locations use them directly. Without locations, a
                        // single row is built from the database's related topic.
                        if(mediaResponse.getTopicLocations()!=null){
                            List<TopicLocations> multiLocation = mediaResponse.getTopicLocations();
                            ivDescription.setText(Html.fromHtml(mediaResponse.getDescription()));
                            imgDetCitationText.setText(Html.fromHtml(mediaResponse.getCopyright()));
                            setListView(multiLocation);
                        }else{
                            DbData dbData = dbHelper.getSingleDataWithFigureTitle(mTitle);
                            if (dbData != null) {
                                mRelatedTopicName = dbData.getRelatedTopicName();
                                mRelatedTopicID = dbData.getRelatedTopicId();
                                ivDescription.setText(Html.fromHtml(dbData.getFiguresDescription()));
                                imgDetCitationText.setText(Html.fromHtml(dbData.getFiguresCopyright()));
                                multiLocationCount = new ArrayList<>();
                                mutiLocationTopic = new ArrayList<>();
                                multiLocationCount.add(mRelatedTopicName);
                                mutiLocationTopic.add(mRelatedTopicID);
                                callRecyclerAdapter(multiLocationCount,mutiLocationTopic);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits each TopicLocations into the parallel name and id lists. Example: (A, id1), (B, id2)
     * gives names [A, B] and ids [id1, id2]; a null list gives two empty lists.
     */
    private void setListView(List<TopicLocations> multiLocation) {

        this.multiLocation = new ArrayList<>();
        multiLocationCount = new ArrayList<>();
        mutiLocationTopic = new ArrayList<>();

        this.multiLocation = multiLocation;
        if (multiLocation!=null) {
            for (int i = 0; i<this.multiLocation.size(); i++){
                multiLocationCount.add(this.multiLocation.get(i).getTopicName());
                mutiLocationTopic.add(this.multiLocation.get(i).getTopicId());
            }
        }

        callRecyclerAdapter(multiLocationCount,mutiLocationTopic);
    }

    /**
     * Builds the adapter from the two parallel lists and the activity's support fragment manager.
     * Fixed size is set because list content changes do not resize the view.
     */
    private void callRecyclerAdapter(ArrayList<String> multiLocationCount,ArrayList<String> mutiLocationTopic) {
        RecyclerLocationAdapter recyclerLocationAdapter = new RecyclerLocationAdapter(getActivity(), multiLocationCount,mutiLocationTopic,getActivity().getSupportFragmentManager());
        locationRecyclerView.setHasFixedSize(true);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        locationRecyclerView.setAdapter(recyclerLocationAdapter);
        locationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    /**
     * TextSizeChange callback, also called from onCreateView once mRootView exists; it reapplies
     * sizes across the whole root view.
     */
    @Override
    public void updateTextSize() {
        new TextViewUiHandler().updateTextViewSizes(mRootView);
    }

}
