/*
 * Displays one figure or image from the unpacked local archive in a zoomable view, with a
 * description, a related-topic link and a citation taken from the database row whose figure title
 * matches. onCreateView works out the title and file URL from the arguments, loads the picture,
 * fills the texts and wires the buttons. The favorite button toggles the entry in three parallel
 * string lists kept in StorageUtil. The print button prints a bitmap of the whole scrolled page.
 * The host activity's toolbar text is shared state: onAttach saves it, onCreateView and onResume
 * replace it with this title, and onDetach puts the saved text back.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.print.PrintHelper;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.db.DbData;
import com.mivonia.professionalChinese.db.DbHelper;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.model.MediaResponse;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;
import com.mivonia.professionalChinese.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * Every field is set up inside onCreateView; the click listeners read these fields later, when the
 * user taps, so they see values changed by earlier taps.
 */
public class ResourceImageDetail extends Fragment {

    private TouchImageView mIvImage;
    private TextView textView;
    private TextView ivDescription;
    /**
     * Toolbar text to restore on detach. onAttach fills it, and a String "mediaResponse" argument
     * later replaces it with the "type" argument.
     */
    private String parentTitle = "";
    private String mUrl = "";
    private String mTitle = "";
    private ImageView ivBmNext;
    private ImageView ivBmPrevious;
    private Toolbar toolbar;
    private Context mContext;
    /**
     * Remembers the last screen opened from here ("AboutHomeFragment" or "RelatedTopic") so the
     * next button can open it again. Empty means nothing has been opened yet.
     */
    private String nextFragment = "";
    private TextView mTvCopyRight;
    private TextView mTvRelatedTopic;
    private String mRelatedTopicName;
    private String mRelatedTopicID;
    /**
     * The three pinned favorite slots, read again from storage on every favorite tap and cleared
     * when their name matches an item being unfavorited.
     */
    private Favorite1Items favorite1 = null;
    private Favorite1Items favorite2 = null;
    private Favorite1Items favorite3 = null;
    private StorageUtil mStore;
    /**
     * Parallel lists: a favorite's category, title and URL all sit at the same index in their
     * lists, so each add or remove must touch all three together.
     */
    private List<String> favResource_CategoryList;
    private List<String> favResource_TopicList;
    private List<String> favResource_UrlList;
    /**
     * Category for new favorites, taken from the "type" argument only on the "figures/images"
     * search path.
     */
    private String parentType = "";
    /**
     * Four parallel shortcut lists, indexed together like the favorite lists; the first
     * pinnedCount entries are the pinned ones.
     */
    private List<String> shortcut_TopicList;
    private List<String> shortcut_UrlList;
    private List<String> shortcut_SectionList;
    private List<String> shortcut_ChapterList;
    private ImageView ivBmFavorite;
    private ImageView ivBmReader;
    private DbHelper dbHelper;
    private ImageView mIvLcAbout;
    private LinearLayout mLLLocation;
    private ImageView mIvPrint;
    private ScrollView scrollView;
    private Tracker mTracker;
    private TextView mTvTitle;
    private TextView imgDetCitationText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.resource_image_detail, container, false);
        // Marks which screen opened this fragment; only the value "figures/images" (any case)
        // picks the search-result argument set.
        String activity = (String) getArguments().getSerializable("SearchActivity");
        mIvImage = (TouchImageView) view.findViewById(R.id.ivRidImage);
        textView = (TextView) getActivity().findViewById(R.id.toolbartext);
        final ImageView share = (ImageView) view.findViewById(R.id.mIvBmbShare);
        ivBmFavorite = (ImageView) view.findViewById(R.id.mIvBmbFavorite);
        ivBmReader = (ImageView) view.findViewById(R.id.mIvBmbReader);
        ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
        ivBmPrevious = (ImageView) view.findViewById(R.id.mIvBmbPrevious);
        ivDescription = (TextView) view.findViewById(R.id.ivDescription);
        mTvCopyRight = (TextView) view.findViewById(R.id.mTvCopyRight);
        mTvRelatedTopic = (TextView) view.findViewById(R.id.mTvRelatedTopic);
        mIvLcAbout = (ImageView) view.findViewById(R.id.mIvLcAbout);
        scrollView = (ScrollView) view.findViewById(R.id.svRidScroll);
        mLLLocation = (LinearLayout) view.findViewById(R.id.mLLLocation);
        mTvTitle = (TextView) view.findViewById(R.id.mTvTitle);
        imgDetCitationText = (TextView) view.findViewById(R.id.mLCitationText);
        mIvPrint = (ImageView) view.findViewById(R.id.mIvLcPrint);
        // Opens the About screen over this one in the same container. The current nextFragment
        // value is put in the bundle before it is overwritten, so About receives the screen that
        // was recorded earlier.
        mIvLcAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("nextFragment", nextFragment);
                nextFragment = "AboutHomeFragment";
                AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                aboutHomeFragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("homeFragment1").commit();
                // Shows the next button so the user can come back and reopen About after pressing
                // back.
                ivBmNext.setVisibility(View.VISIBLE);
            }
        });
        // The helpers and the tracker are created here. If this block throws, mStore stays null
        // and the list reads below fail.
        try {
            ProfessionalApplication application = (ProfessionalApplication) getActivity().getApplication();
            dbHelper = new DbHelper(getActivity().getApplicationContext());
            mStore = StorageUtil.getInstance(getActivity().getApplicationContext());
            toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            mContext = getActivity().getApplicationContext();
            mTracker = application.getDefaultTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        favResource_CategoryList = mStore.getListString("resourceCategoryName_fav");
        favResource_TopicList = mStore.getListString("resourceTopicName_fav");
        favResource_UrlList = mStore.getListString("resourceTopicUrl_fav");
        final File archive1 = new File(ProfessionalApplication.filesDirectory, Configuration.VERSION2);
        final Serializable response = getArguments().getSerializable("mediaResponse");
        if (activity != null && activity.equalsIgnoreCase("figures/images")) {
            mTitle = (String) getArguments().getSerializable("title");
            mUrl = (String) getArguments().getSerializable("url");
            mUrl = "file://" + archive1.getAbsolutePath() + "/" + mUrl.substring(mUrl.indexOf("~"), mUrl.length());
            parentType = (String) getArguments().getSerializable("type");
        } else {
            if (response instanceof MediaResponse) {
                MediaResponse mediaResponse = (MediaResponse) response;
                mUrl = mediaResponse.getUrl();
                mUrl = "file://" + archive1.getAbsolutePath() + "/" + mUrl.substring(mUrl.indexOf("~"), mUrl.length());
                mTitle = mediaResponse.getTitle();
            }
            // A plain String response is used as the URL with no archive rewrite, and its category
            // comes from the "type" argument.
            if (response instanceof String) {
                mUrl = (String) response;
                mTitle = getArguments().getString("figure_name");
                parentTitle = getArguments().getString("type");
            }
        }
        // The favorite icon starts out matching whether this title is already in the saved
        // favorite titles; the lists are matched by title, not by URL.
        if (!favResource_TopicList.contains(mTitle)) {
            ivBmFavorite.setImageResource(R.drawable.bm_favorite_inactive);
        } else {
            ivBmFavorite.setImageResource(R.drawable.favoriteactive);
        }
        textView.setText(mTitle);
        mTvTitle.setText(mTitle);
        loadImage(mUrl);

        try {
            // Description, related topic and citation come from the first database row for this
            // figure title. Without a row, those views keep their layout defaults and the
            // related-topic ID stays null.
            DbData dbResource = dbHelper.getSingleDataWithFigureTitle(mTitle);
            if (dbResource != null) {
                mRelatedTopicName = dbResource.getRelatedTopicName();
                mRelatedTopicID = dbResource.getRelatedTopicId();
                ivDescription.setText(Html.fromHtml(dbResource.getFiguresDescription()));
                // Adds the underline paint flag to the existing flags so the related topic looks
                // like a link.
                mTvRelatedTopic.setPaintFlags(mTvRelatedTopic.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                mTvRelatedTopic.setText(Html.fromHtml(mRelatedTopicName));
                imgDetCitationText.setText(Html.fromHtml(dbResource.getFiguresCopyright()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTvRelatedTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRelatedTopicID != null) {
                    // The check passes as soon as either the ID or the name is non-empty.
                    if (!mRelatedTopicID.isEmpty() || !mRelatedTopicName.isEmpty() || !mRelatedTopicID.equals("") || !mRelatedTopicName.equals("")) {
                        nextFragment = "RelatedTopic";
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName", mRelatedTopicName);
                        bundle.putString("topicId", mRelatedTopicID);
                        topicsFragment.setArguments(bundle);
                        // The related topic is added on top of this fragment rather than replacing
                        // it, so back returns here. The ID and name travel in the bundle.
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "resourceImageDetail").addToBackStack("RelatedTopic").commit();
                        ivBmNext.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        mIvPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPhotoPrint();
            }
        });
        // Reopens whichever screen nextFragment last recorded. If it is still empty, the tap does
        // nothing.
        ivBmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextFragment.equals("AboutHomeFragment")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("nextFragment", nextFragment);
                    AboutHomeFragment aboutHomeFragment = new AboutHomeFragment();
                    aboutHomeFragment.setArguments(bundle);
                    // Uses a different back-stack name than the About link above, but the fragment
                    // tag is the same.
                    getFragmentManager().beginTransaction().add(R.id.container_fragment, aboutHomeFragment, "AboutHomeFragment").addToBackStack("resourceImageDetail").commit();
                } else if (nextFragment.equals("RelatedTopic")) {
                    if (!mRelatedTopicID.isEmpty() || !mRelatedTopicName.isEmpty() || !mRelatedTopicID.equals("") || !mRelatedTopicName.equals("")) {
                        TopicsFragment topicsFragment = new TopicsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("topicName", mRelatedTopicName);
                        bundle.putString("topicId", mRelatedTopicID);
                        topicsFragment.setArguments(bundle);
                        getFragmentManager().beginTransaction().add(R.id.container_fragment, topicsFragment, "resourceImageDetail").addToBackStack("RelatedTopic").commit();
                    }
                }
            }
        });
        // Goes back through the activity, so the back stack decides which screen appears.
        ivBmPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Hides the reader's navigation drawer while this detail page is shown; a missing view is
        // only logged.
        try {
            NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navViewReader);
            navigationView.setEnabled(true);
            navigationView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        shortcut_TopicList = mStore.getListString("medicalTopicName_shortcuts");
        shortcut_UrlList = mStore.getListString("medicalTopicUrl_shortcuts");
        shortcut_SectionList = mStore.getListString("medicalSectionName_shortcuts");
        shortcut_ChapterList = mStore.getListString("medicalChapterName_shortcuts");
        ivBmFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pinned slots are read again on each tap, because other screens may have
                // changed them since this view was built.
                favorite1 = (Favorite1Items) mStore.getObject("Favorite1",
                        Favorite1Items.class);
                favorite2 = (Favorite1Items) mStore.getObject("Favorite2",
                        Favorite1Items.class);
                favorite3 = (Favorite1Items) mStore.getObject("Favorite3",
                        Favorite1Items.class);
                mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                // Adds a favorite by appending to all three lists in the same order, so the new
                // entry shares one index across category, title and URL.
                if (!favResource_TopicList.contains(mTitle)) {
                    favResource_TopicList.add(mTitle);
                    favResource_UrlList.add(mUrl);
                    // The category is the localized "Images" or "Figures" label when parentType
                    // holds that raw value. Any other non-empty parentType is stored as it is;
                    // otherwise parentTitle is used, or "" when it is null.
                    if (parentType != null && !parentType.equals("")) {
                        if (parentType.equals("Images")) {
                            // Overwrites the field itself, so later taps store the localized label
                            // directly.
                            parentType = mContext.getString(R.string.images);
                        } else if (parentType.equals("Figures")) {
                            parentType = mContext.getString(R.string.figures);
                        }
                        favResource_CategoryList.add(parentType);
                    } else {
                        if (parentTitle != null) {
                            favResource_CategoryList.add(parentTitle);
                        } else {
                            favResource_CategoryList.add("");
                        }
                    }
                    mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                    mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                    mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                    ivBmFavorite.setImageResource(R.drawable.favoriteactive);
                } else if (favResource_TopicList.contains(mTitle)) {
                    // Removing a favorite uses the title's first index, then clears any pinned
                    // slot that holds the same name, so no slot points at a deleted favorite.
                    int i = favResource_TopicList.indexOf(mTitle);
                    if (i != -1) {
                        if (favorite1.getName() != null) {
                            if (favorite1.getName().equals(favResource_TopicList.get(i))) {
                                mStore.putObject("Favorite1", null);
                            }
                        }
                        if (favorite2.getName() != null) {
                            if (favorite2.getName().equals(favResource_TopicList.get(i))) {
                                mStore.putObject("Favorite2", null);
                            }
                        }
                        if (favorite3.getName() != null) {
                            if (favorite3.getName().equals(favResource_TopicList.get(i))) {
                                mStore.putObject("Favorite3", null);
                            }
                        }
                        // The same index is removed from all three lists and each list is saved,
                        // which keeps them aligned.
                        favResource_CategoryList.remove(i);
                        favResource_TopicList.remove(i);
                        favResource_UrlList.remove(i);
                        mStore.putListString("resourceCategoryName_fav", favResource_CategoryList);
                        mStore.putListString("resourceTopicName_fav", favResource_TopicList);
                        mStore.putListString("resourceTopicUrl_fav", favResource_UrlList);
                        // A removed favorite is also dropped from the shortcut lists when its
                        // title appears there.
                        if (shortcut_TopicList != null && shortcut_TopicList.size() != 0) {
                            int j = shortcut_TopicList.indexOf(mTitle);
                            if (j != -1) {
                                int count = mStore.getInt("pinnedCount");
                                // Pinned shortcuts occupy the first pinnedCount positions, so the
                                // count drops only when the removed entry was one of them. With
                                // pinnedCount 3, removing index 1 leaves 2, while removing index 4
                                // leaves 3.
                                if (j < count) {
                                    count = count - 1;
                                    mStore.setInt("pinnedCount", count);
                                }
                                shortcut_TopicList.remove(j);
                                shortcut_UrlList.remove(j);
                                shortcut_SectionList.remove(j);
                                shortcut_ChapterList.remove(j);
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
        // Only sends a "Share" analytics event through the tracker.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction("Share")
                        .build());
            }
        });
        return view;
    }

    /**
     * Prints a capture of the whole scrolled page, scaled to fit the paper, with the image title
     * as the job name.
     */
    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(getActivity());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        String jobName = mTitle;
        photoPrinter.printBitmap(jobName, captureScreenshot(scrollView));
    }

    /**
     * Note the argument order: height comes before width. An ARGB_8888 bitmap takes 4 bytes per
     * pixel, so 1080 x 4000 needs 17,280,000 bytes. When the view has no background, the canvas is
     * filled with white first, because the bitmap otherwise starts transparent.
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
     * Always renders the scrollView field; the view argument is used only for its drawing-cache
     * setting and its ID.
     */
    public Bitmap captureScreenshot(View view) {
        Bitmap returnedBitmap = null;
        try {
            ScrollView sv = scrollView;
            // Hide the location bar while the scroll content is rendered
            mLLLocation.setVisibility(View.GONE);
            // Uses the scroll child's height and width, not the ScrollView's own size, so the
            // capture covers the full content and not just the visible part. For example, a
            // 4000-pixel-tall child on a 1900-pixel screen gives a 4000-pixel-tall bitmap.
            returnedBitmap = getBitmapFromView(sv, sv.getChildAt(0).getHeight(),
                    sv.getChildAt(0).getWidth());
            view.setDrawingCacheEnabled(false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int id = view.getId();
            if (id == -1) {
                id = 1010;
            }
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            String fileName = String.valueOf(id) + ".jpg";
            // The JPEG is written at quality 60 to an in-memory stream; the bitmap returned is the
            // uncompressed one.
            returnedBitmap.compress(compressFormat, 60, bytes);
            mLLLocation.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // If an exception is thrown, it is logged. The method then returns null when the
            // bitmap had not been made yet, and the location bar keeps whatever visibility it had.
            Log.w("Exception", e.getMessage());
        }
        return returnedBitmap;
    }

    /**
     * Picasso loads asynchronously. The background drawable is shown while loading and again if
     * loading fails, and the callbacks do nothing.
     */
    private void loadImage(String fileName) {
        try {
            fileName = fileName.replaceAll(" ", "%20");
            fileName = fileName.replaceAll("https", "http");
            Picasso.with(mContext)
                    .load(fileName)
                    .placeholder(R.drawable.background)
                    .error(R.drawable.background)
                    .into(mIvImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } catch (Exception e) {
            Log.w("Exception", e);
        }
    }

    /**
     * onAttach runs before onCreateView, so this saves the toolbar text of the screen underneath
     * before this fragment's title replaces it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            textView = (TextView) activity.findViewById(R.id.toolbartext);
            parentTitle = textView.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the saved parent title back on the shared toolbar when this fragment leaves.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            textView.setText(parentTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title again on each resume, for example after a fragment added over this one is
     * popped from the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            textView.setText(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
