package com.mivonia.professionalChinese.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.model.VideoResponse;
import com.mivonia.professionalChinese.model.VideokeyResponse;
import com.mivonia.professionalChinese.services.RetrofitRestClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoUtils {

    private static boolean flag = true;
    private static StorageUtil mStore;

    /**
     * Marks the videos that were downloaded to the "downloadvideos" folder as offline.
     *
     * @param Studyguidemodelall videos to check
     * @return the same list, with downloaded videos marked as not online
     */
    public static List<VideoResponse> checkVideoExist(List<VideoResponse> Studyguidemodelall) {

        File file = new File(ProfessionalApplication.filesDirectory, "downloadvideos");
        if (!file.exists()) {
            file.mkdirs();
        }
        ArrayList<String> listFiles = getFileNames(file.getAbsolutePath());

        // Items are changed in place and the same list is returned. A null list is returned as is.
        if (Studyguidemodelall != null) {
            for (int i = 0; i < Studyguidemodelall.size(); i++) {
                // Non-word, non-space characters are stripped before matching. So "Heart Sounds
                // (Part 1)" matches "Heart Sounds Part 1.mp4". A null name throws.
                String videoname = Studyguidemodelall.get(i).getName().replaceAll("[^\\w\\s]", "");
                if (listFiles != null && listFiles.contains(videoname + ".mp4")) {
                    Studyguidemodelall.get(i).setIsOnline(false);
                }
            }
        }
        return Studyguidemodelall;
    }

    /**
     * checking for video file exist in "downloadvideos" folder.
     *
     * @param name video name
     * @return "true" if the video file exists, "false" otherwise
     */
    public static String checkVideoFileExist(String name) {
        // Uses the same stripping rule as checkVideoExist, and name must not be null.
        String videoname = name.replaceAll("[^\\w\\s]", "");

        File file = new File(ProfessionalApplication.filesDirectory, "downloadvideos");
        if (!file.exists()) {
            file.mkdirs();
        }
        ArrayList<String> listFiles = getFileNames(file.getAbsolutePath() + "/");

        if (listFiles != null && listFiles.contains(videoname + ".mp4")) {
            return "true";
        }

        return "false";
    }

    /**
     * Creates the folder if missing. Returns null for an empty folder, and an empty list when only
     * non-mp4 files exist or the folder cannot be listed.
     */
    private static ArrayList<String> getFileNames(String path) {

        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] files = file.listFiles();

        ArrayList<String> listFiles = new ArrayList<>();

        if (files != null) {
            if (files.length == 0) {
                return null;
            } else {
                for (File file2 : files) {
                    if (file2.getName().endsWith(".mp4")) {
                        listFiles.add(file2.getName());
                    }
                }
            }
        }

        return listFiles;
    }

    /**
     * Stores the account id and policy key from the videokey endpoint. mStore is reassigned on
     * every call.
     */
    public static boolean getVideoAccId(Context context) {

        mStore = StorageUtil.getInstance(context);
        // The answer comes later on the main thread, so this call reports no success for a
        // request still pending rather than the previous request's result.
        flag = false;
        new RetrofitRestClient()
                .urlInfoRetrofit(Configuration.BASE_URL)
                .getvideoKeyResponse("merck-manuals/v1/videokey")
                .enqueue(new Callback<VideokeyResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<VideokeyResponse> call, @NonNull Response<VideokeyResponse> response) {
                        VideokeyResponse videoresAccIdresponse = response.body();
                        // flag becomes true on any response, even one with a null body.
                        flag = true;
                        // A null body leaves the stored videoAccId and videoPolicyKey unchanged.
                        if (videoresAccIdresponse == null) {
                            return;
                        }
                        String AccId = videoresAccIdresponse.getAccountId();
                        String policyKey = videoresAccIdresponse.getPolicyKey();
                        mStore.setString("videoAccId", AccId);
                        mStore.setString("videoPolicyKey", policyKey);
                    }

                    @Override
                    public void onFailure(@NonNull Call<VideokeyResponse> call, @NonNull Throwable t) {
                        flag = false;
                    }
                });
        return flag;
    }

}
