/*
 * Static helpers behind the interstitial manager: they start the loader, narrow a candidate ad
 * list, and pick one ad to show. Filtering changes the caller's list in place. It applies the
 * eligibility checker first, then a view-type rule, then a stored per-ad hide-until date.
 * Selection then picks either a random ad or the first one, and returns it only if an image loads.
 * isAllAdsUnavailable also sets each ad's install flag, and position-2 selection later counts that
 * flag. Next-ad lookups search the static adList fields of InterstitialAdManager and ExitAdManager
 * by id, so they depend on what was last stored there.
 */
package com.co.garridor.sdk.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.co.garridor.sdk.exit.ExitAdManager;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.InterstitialLoader;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class InterstitialAdHelper {

    /**
     * Switches to the application context, so the static loader created next is not tied to an
     * activity's lifetime. When the eligibility checker refuses ads on this device, no loader is
     * created and the call does nothing.
     */
    public static void initInterstitial(Context applicationContext, InterstitialLoader adModel) {
        Context context = applicationContext.getApplicationContext();
        if (!AdEligibilityChecker.getInstance().canShowAds(context)) {
            return;
        }

        initOnApplicationContext(context, adModel);
    }

    /**
     * The adModel argument is ignored: a new loader always replaces any earlier one and starts
     * loading at once. The service start runs only on old platform levels, and any exception from
     * it is logged rather than thrown, so initialization still completes.
     */
    private static void initOnApplicationContext(Context applicationContext, InterstitialLoader adModel) {
        // The manager's static adModel is the loader its show calls read.
        adModel = InterstitialAdManager.adModel = new InterstitialLoader(applicationContext);
        adModel.loadInterstitial(applicationContext);

        try {
            // only on API level 22 and below
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SystemUtil.startServiceIfNeeded(applicationContext);
            }
        }
        catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    /**
     * Returns false when the ad's main image cannot be decoded (a null bitmap or any exception),
     * and true otherwise. View type 5 ads skip the load entirely and pass. Screen and bitmap
     * heights are only logged and do not affect the result. Each call builds a new AdBitmapLoader
     * and blocks the calling thread until loadBitmap returns.
     */
    public static boolean checkImageLoadable(Context context, AdBasicDTO data) {
        boolean flag = true;
        if (data.getViewType() != 5) {
            AdBitmapLoader bitmapLoader;
            Bitmap bmp = null;

            try {
                bitmapLoader = new AdBitmapLoader(context);
                bmp = bitmapLoader.loadBitmap(data.getImage());

                if (bmp == null) {
                    AdLogger.logError("image is null");
                    return false;
                }

                int screenHeight = ScreenUtil.getScreenHeight(context);
                int bmpHeight = bmp.getHeight();

                AdLogger.logDebug("screenHeight = " + screenHeight);
                AdLogger.logDebug("bmpHeight = " + bmpHeight);
            }
            catch (Exception e) {
                AdLogger.logException(e);
                AdLogger.logError("image load error");
                return false;
            }
        }

        return flag;
    }

    /**
     * Filter out ads that fail the eligibility check.
     */
    public static void filterValidAds(Context context, ArrayList<AdBasicDTO> adList) {
        filterValidAdsInternal(context, adList);
    }

    /** filter out ineligible ads and ads of view type 3. */
    public static void filterAdsExcludingExternalWeb(Context context, ArrayList<AdBasicDTO> adList) {
        filterValidAdsInternal(context, adList);
        removeExternalWebAds(adList);
    }

    /** filter out ineligible ads and keep only ads of view type 1. */
    public static void filterImageAdsOnly(Context context, ArrayList<AdBasicDTO> adList) {
        // Removes every ad whose view type is not 1, so types 3 and 5 are dropped along with any
        // others.
        filterValidAdsInternal(context, adList);
        keepOnlyTypeOneAds(adList);
    }

    /**
     * Returns everything after the last dot: "banner.GIF" gives "GIF". A name with no dot gives
     * the whole name, because lastIndexOf yields -1 and substring then starts at 0. A null name
     * throws inside the try and gives an empty string.
     */
    public static String getFileExtension(String fileName) {
        try {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isGifFile(String url) {
        // Lower-casing makes "IMG.GIF" match. A URL with a query after the extension, such as
        // "a.gif?x=1", yields "gif?x=1" and is not treated as a GIF.
        String extension = InterstitialAdHelper.getFileExtension(url).toLowerCase();
        if ("gif".equals(extension))
            return true;
        else
            return false;
    }

    /**
     * Returns the ad after nowData in InterstitialAdManager.adList. It returns null when nowData
     * is last, is not found, or any exception occurs, since the catch is silent. With three ads
     * and nowData at index 1, the result is index 2; at index 2 the check 2 > 2 fails and null is
     * returned.
     */
    public static AdBasicDTO getNextInterstitialAd(AdBasicDTO nowData) {
        int nowIndex;
        try {
            nowIndex = getCurrentInterstitialIndex(nowData);

            if (nowIndex >= 0 && InterstitialAdManager.adList.size() - 1 > nowIndex) {
                ++nowIndex;
                AdLogger.logDebug("getNextInterstitialData = " + InterstitialAdManager.adList.get(nowIndex).getId());
                return InterstitialAdManager.adList.get(nowIndex);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Linear search comparing ids with ==. The loop breaks on the first match, so duplicate ids
     * resolve to the earliest position, and -1 means no match. A null adList or nowData throws to
     * the caller.
     */
    public static int getCurrentInterstitialIndex(AdBasicDTO nowData) {
        int index = -1;

        for (int count = 0, listLength = InterstitialAdManager.adList.size(); count < listLength; ++count) {
            if (InterstitialAdManager.adList.get(count).getId() == nowData.getId()) {
                index = count;
                break;
            }
        }

        AdLogger.logDebug("getNowInterstitialIndex = " + index);
        return index;
    }

    /**
     * Same lookup as getNextInterstitialAd, but over ExitAdManager.adList, with the same null
     * results.
     */
    public static AdBasicDTO getNextExitAd(AdBasicDTO nowData) {
        int nowIndex;
        try {
            nowIndex = getCurrentExitIndex(nowData);

            if (nowIndex >= 0 && ExitAdManager.adList.size() - 1 > nowIndex) {
                ++nowIndex;
                AdLogger.logDebug("getNextExitData = " + ExitAdManager.adList.get(nowIndex).getId());
                return ExitAdManager.adList.get(nowIndex);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getCurrentExitIndex(AdBasicDTO nowData) {
        int index = -1;

        for (int count = 0, listLength = ExitAdManager.adList.size(); count < listLength; ++count) {
            if (ExitAdManager.adList.get(count).getId() == nowData.getId()) {
                index = count;
                break;
            }
        }

        AdLogger.logDebug("getNowExitIndex = " + index);
        return index;
    }

    /**
     * Copies the file into memory through a 4096-byte buffer. The output stream is created before
     * the input stream, so if the file cannot be opened the result is an empty array. If an
     * IOException occurs mid-read, the bytes gathered so far are returned. Errors while closing
     * are swallowed.
     */
    public static byte[] readFileBytes(File src) {
        InputStream in = null;
        ByteArrayOutputStream out = null;

        try {
            byte[] buf = new byte[4096];
            int n;
            out = new ByteArrayOutputStream();
            in = new FileInputStream(src);

            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);

        } catch (IOException e) {
            AdLogger.logException(e);
        } finally {
            try {
                out.close();
                in.close();
            } catch (Exception e) {
            }
        }

        return out.toByteArray();
    }

    /**
     * True only when no ad is an execute type and every ad's app is enabled on the device; for an
     * empty list both counts are 0, so it returns true. Both counts are computed before the test,
     * so markInstalledAds always rewrites each ad's install flag, which position-2 selection reads
     * later.
     */
    public static boolean isAllAdsUnavailable(Context context, ArrayList<AdBasicDTO> adList) {
        int numberExecuteAds = countExecuteTypeAds(adList);
        int numberInstalledApps = markInstalledAds(context, adList);

        if (numberExecuteAds == 0 && numberInstalledApps == adList.size()) {
            return true;
        }
        return false;
    }

    /**
     * Storage holds a JSON object mapping an ad id to a yyyyMMdd date, and an ad is removed while
     * today is on or before that date. Comparing the dates as integers works because the digits
     * run from year down to day. Once the date has passed, the entry is deleted and the object is
     * written back immediately. Any parse or JSON error ends the pass silently, leaving the
     * remaining ads unfiltered.
     */
    public static void removeHiddenAds(Context context, String storageKey, ArrayList<AdBasicDTO> adList) {
        String invisibleAdsString = StorageUtil.getString(context, storageKey);

        if (!TextUtils.isEmpty(invisibleAdsString)) {
            try {
                AdLogger.logDebug("notShow ids : " + invisibleAdsString);

                JSONObject invisibleAdsJsonObject = new JSONObject(invisibleAdsString);
                Iterator<AdBasicDTO> adListIterator = adList.iterator();

                while (adListIterator.hasNext()) {
                    AdBasicDTO adItem = adListIterator.next();
                    String idString = String.valueOf(adItem.getId());

                    if (invisibleAdsJsonObject.has(idString)) {
                        String ddayString = invisibleAdsJsonObject.getString(idString);
                        String todayString = new SimpleDateFormat("yyyyMMdd").format(new Date());

                        int dday = Integer.parseInt(ddayString);
                        int today = Integer.parseInt(todayString);

                        AdLogger.logDebug("notShow id : " + idString);
                        AdLogger.logDebug("dday : " + dday);
                        AdLogger.logDebug("today : " + today);

                        if (today <= dday) {
                            adListIterator.remove();
                        } else {
                            invisibleAdsJsonObject.remove(idString);
                            StorageUtil.putValue(context, storageKey, invisibleAdsJsonObject.toString());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private static int countExecuteTypeAds(ArrayList<AdBasicDTO> adList) {
        int numberExecuteAds = 0;

        for (AdBasicDTO adItem : adList) {
            if (adItem.isExecuteType()) {
                ++numberExecuteAds;
            }
        }
        return numberExecuteAds;
    }

    /**
     * Sets installThisPhone on every ad to true when SystemUtil reports its package enabled, and
     * false otherwise. Returns how many were set to true.
     */
    private static int markInstalledAds(Context context, ArrayList<AdBasicDTO> adList) {
        int numberInstalled = 0;

        for (AdBasicDTO adItem : adList) {
            String packageName = adItem.getPackageName();
            boolean isEnabled = SystemUtil.isAppEnabled(context, packageName);

            if (isEnabled) {
                adItem.setInstallThisPhone(true);
                ++numberInstalled;
            } else {
                adItem.setInstallThisPhone(false);
            }
        }

        return numberInstalled;
    }

    /**
     * Removes in place each ad the eligibility checker rejects. Callers ignore the returned
     * reference, which is the same list they passed.
     */
    private static ArrayList<AdBasicDTO> filterValidAdsInternal(Context context, ArrayList<AdBasicDTO> adList) {
        if (adList == null || adList.isEmpty()) {
            return adList;
        }

        for (Iterator<AdBasicDTO> itr = adList.iterator(); itr.hasNext(); ) {
            AdBasicDTO item = itr.next();
            if (!AdEligibilityChecker.getInstance().checkAd(context, item)) {
                itr.remove();
            }
        }

        return adList;
    }

    private static ArrayList<AdBasicDTO> removeExternalWebAds(ArrayList<AdBasicDTO> adList) {
        if (adList == null || adList.isEmpty()) {
            return adList;
        }

        for (Iterator<AdBasicDTO> itr = adList.iterator(); itr.hasNext(); ) {
            AdBasicDTO item = itr.next();

            // View type 3 is the type the manager's showAd routes to the external web activity.
            if (item.getViewType() == 3) {
                itr.remove();
            }
        }

        return adList;
    }

    private static ArrayList<AdBasicDTO> keepOnlyTypeOneAds(ArrayList<AdBasicDTO> adList) {
        if (adList == null || adList.isEmpty()) {
            return adList;
        }

        for (Iterator<AdBasicDTO> itr = adList.iterator(); itr.hasNext(); ) {
            AdBasicDTO item = itr.next();

            if (item.getViewType() != 1) {
                itr.remove();
            }
        }

        return adList;
    }

    /**
     * position selects the strategy: 1 draws a random index by shuffling an index array, 2 takes
     * the first ad, and any other value selects nothing. An empty list makes the random branch
     * fail on arr[0], which is logged and yields null. The chosen ad is returned, and marked
     * shown, only if it is an external web ad or one of its images loads. Otherwise the result is
     * null, and no other ad is tried.
     */
    public static AdBasicDTO selectAd(Context context, ArrayList<AdBasicDTO> adList, int position) {
        AdBasicDTO selected = null;

        try {
            if (position == 1) {
                int size = adList.size();
                Integer[] arr = new Integer[size];
                // Filling the array with values from 0 to size-1
                for (int i = 0; i < size; i++) {
                    arr[i] = i;
                }
                Collections.shuffle(Arrays.asList(arr));

                selected = adList.get(arr[0]);
            } else if (position == 2) {
                // When every ad is either installed or already shown, all shown flags are cleared,
                // so uninstalled ads count as unshown again. The install flags come from an
                // earlier isAllAdsUnavailable call.
                int uninstalledAndUnshownCount = countUnshownUninstalledAds(adList);
                if (uninstalledAndUnshownCount == 0) {
                    resetShownFlags(adList);
                }

                selected = adList.get(0);
            }
        } catch (Exception exception) {
            AdLogger.logException(exception);
        }

        if (selected != null) {
            // External web ads are returned without any image load.
            boolean isExternalWeb = (selected.getViewType() == 3);
            if (isExternalWeb) {
                // mark as shown
                selected.setShown(true);
                return selected;
            }

            // return the ad only if one of its images can be loaded
            try {
                ArrayList<String> imageList = selected.getImageArray();

                // Images are tried in order, and the first that decodes ends the search. An empty
                // or all-failing image list falls through to null, and a null image list throws
                // and is logged.
                for (int i = 0; isImageIndexInRange(imageList, i); i++) {
                    AdBitmapLoader loader = new AdBitmapLoader(context);
                    Bitmap bitmap = loader.loadBitmap(imageList.get(i));

                    // an image of the ad loaded
                    if (bitmap != null) {
                        selected.setShown(true);
                        return selected;
                    }
                }

            } catch (Exception e) {
                AdLogger.logException(e);
            }
        }
        return null;
    }

    private static boolean isImageIndexInRange(ArrayList<String> imageList, int nowIndex) {
        if (nowIndex < imageList.size())
            return true;
        else
            return false;
    }

    /**
     * Counts ads that are neither installed nor already shown, using install flags set earlier by
     * markInstalledAds.
     */
    private static int countUnshownUninstalledAds(ArrayList<AdBasicDTO> adList) {
        int uninstalledAndUnshownCount = 0;
        for (AdBasicDTO adItem : adList) {
            if (!adItem.isInstallThisPhone() && !adItem.isShown()) {
                ++uninstalledAndUnshownCount;
            }
        }

        return uninstalledAndUnshownCount;
    }

    private static void resetShownFlags(ArrayList<AdBasicDTO> adList) {
        for (AdBasicDTO adItem : adList) {
            adItem.setShown(false);
        }
    }
}
