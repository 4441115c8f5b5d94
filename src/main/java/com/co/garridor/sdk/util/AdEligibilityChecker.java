/*
 * Decides whether an ad may be shown on this device and keeps a display count for each campaign.
 * canShowAds checks the host app's setup: manifest meta-data and app key, Play services, the
 * advertising ID and permissions. checkAd reads an ad's properties through reflection. It then
 * combines carrier, installed-app, gender, age-group and display-frequency checks, with the set of
 * rules chosen by the ad's type. Frequency state passes between calls only through the JSON file
 * frequencyv2.json, keyed by campaign ID. checkAd prepares and tests that state, and
 * incrementFrequency raises a campaign's count after a display.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEligibilityChecker {

    /**
     * Eager single instance with no fields of its own, so callers share state only through the
     * stored files.
     */
    private static AdEligibilityChecker instance = new AdEligibilityChecker();
    /**
     * Indexed by an age decade clamped to 1..4, which gives one bit per group (1, 2, 4, 8); index
     * 0 is never reached.
     */
    private static int[] ageGroupMasks = new int[]{0, 1, 2, 4, 8};

    public static AdEligibilityChecker getInstance() {
        return instance;
    }

    /**
     * Scans every installed application and returns true on the first whose package name contains
     * the fixed string anywhere, not only as an exact match.
     */
    private static boolean isTstoreInstalled(Context context) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        boolean isInstallTstore = false;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {

            if ((packageInfo.packageName.indexOf("com.skt.skaf.A000Z00040")) != -1) {
                isInstallTstore = true;
                return isInstallTstore;
            }

        }
        return false;
    }

    /**
     * Logs and returns false when the manifest has no meta-data bundle, when the Play services
     * version read from it is negative, or when SystemUtil reports an app key of 0; any exception
     * while reading also gives false.
     */
    private static boolean checkMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            if(ai.metaData == null) {
                Log.e("GarriDor", "AndroidManifest.xml에 META data \"com.google.android.gms.version\"를 찾을 수 없습니다. ");
                return false;
            }
            int gpsVersion = ai.metaData.getInt("com.google.android.gms.version");

            if(gpsVersion < 0) {
                Log.e("GarriDor", "AndroidManifest.xml에 META data \"com.google.android.gms.version\"를 찾을 수 없습니다. ");
                return false;
            }

            int appKey = SystemUtil.getAppKey(context);
            if(appKey == 0) {
                Log.e("GarriDor", "\"GarriDor_Application_Key\"를 찾을 수 없습니다. ");
                return false;
            }
        } catch(Exception e) {
            Log.e("GarriDor", "AndroidManifest.xml에 META data 로딩중 오류 ");
            return false;
        }

        return true;
    }

    private boolean matchesTargetOperator(Context context, int targetOperator) {
        // 통신사 타겟팅 : 0(전체), 1(SKT), 2(KT), 3(LGT)
        int operatorCode = SystemUtil.getMobileNetworkCode(context);

        // A target of 0 passes on any network; targets 1 to 3 each pass only when the network code
        // equals the one paired with them, so target 2 with code 45005 fails.
        return (targetOperator == 0)
                || (targetOperator == 1 && operatorCode == 45005)
                || (targetOperator == 2 && operatorCode == 45008)
                || (targetOperator == 3 && operatorCode == 45006);
    }

    private boolean isAgeGroupAllowed(int myAge, int ageTarget) {
        // Targets 0 and 15 accept every age; 15 has all four group bits set.
        if (ageTarget == 15 || ageTarget == 0) {
            return true;
        }
        try {
            // Example: age 27 gives decade 2 and mask 2, and target 6 passes because 2 & 6 is 2.
            // Ages under 10, including 0 when no face data was read, fall into group 1, and ages
            // of 40 and over fall into group 4.
            int age = myAge / 10;
            if(age < 1) age = 1;
            else if(age > 4) age = 4;

            int mask = ageGroupMasks[age];
            return ((mask & ageTarget) > 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the whole store with an object holding only this campaign's entry, so checkAd calls
     * it only when the store is empty. The version starts at -1, so the first server version of 0
     * or more triggers updateFrequencyTerm.
     */
    private boolean resetFrequency(Context context, int campId) throws JSONException {
        String freqTermDateTag = "freqTermDate_" + campId;
        String freqCountTag = "freqCount_" + campId;
        String freqVerTag = "freqVer_" + campId;
        String freqStartDateTag = "freqStartDate_" + campId;

        JSONObject obj = new JSONObject();
        obj.put(freqTermDateTag, 0);
        obj.put(freqCountTag, 0);
        obj.put(freqVerTag, -1);
        obj.put(freqStartDateTag, new Date().getTime());

        return StorageUtil.writeFile(context, obj.toString(), "frequencyv2.json");
    }

    /**
     * Writes the same entry as resetFrequency but merges it into the existing store, so other
     * campaigns' entries are kept.
     */
    private boolean resetFrequencyFromStore(Context context, int campId) throws JSONException {
        String freqTermDateTag = "freqTermDate_" + campId;
        String freqCountTag = "freqCount_" + campId;
        String freqVerTag = "freqVer_" + campId;
        String freqStartDateTag = "freqStartDate_" + campId;

        JSONObject obj = loadFrequencyJson(context);
        obj.put(freqTermDateTag, 0);
        obj.put(freqCountTag, 0);
        obj.put(freqVerTag, -1);
        obj.put(freqStartDateTag, new Date().getTime());

        return StorageUtil.writeFile(context, obj.toString(), "frequencyv2.json");
    }

    private boolean hasFrequencyStore(Context context) {
        return !TextUtils.isEmpty(StorageUtil.readFile(context, "frequencyv2.json"));
    }

    /**
     * A campaign counts as known when its version key exists; a parse failure reads as unknown,
     * and checkAd then adds the entry again.
     */
    private boolean hasFrequencyVersion(Context context, int campId) {
        String freqVerTag = "freqVer_" + campId;

        try {
             JSONObject obj = loadFrequencyJson(context);
             return obj.has(freqVerTag);
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * Acts only when the ad's version is newer than the stored one. It then clears the count if
     * asked and recomputes the window end from the stored start, so a start at 09:00 with a term
     * of 24 ends at 09:00 the next day. A missing key makes getLong throw; the error is logged and
     * the file is left unchanged.
     */
    private void updateFrequencyTerm(Context context, int campId, int frequency, int frequencyTerm, long freqVer, boolean frequencyReset) {
        String freqTermDateTag = "freqTermDate_" + campId;
        String freqCountTag = "freqCount_" + campId;
        String freqVerTag = "freqVer_" + campId;
        String freqStartDateTag = "freqStartDate_" + campId;

        try {
            JSONObject obj = loadFrequencyJson(context);
            // The version is stored as a long, so it is read back as one.
            long prevFreqVer = obj.getLong(freqVerTag);
            if(freqVer > prevFreqVer) {
                if(frequencyReset) obj.put(freqCountTag, 0);

                long startDate = obj.getLong(freqStartDateTag);
                Date endDate = addHours(new Date(startDate), frequencyTerm);
                obj.put(freqTermDateTag, endDate.getTime());
                obj.put(freqVerTag, freqVer);

                StorageUtil.writeFile(context, obj.toString(), "frequencyv2.json");
            }
        } catch(JSONException e) {
            AdLogger.logException(e);
        }
    }

    /**
     * Returns an empty object when the file content does not parse. Callers then fail on getInt or
     * getLong and keep their defaults.
     */
    private JSONObject loadFrequencyJson(Context context) {
        JSONObject obj = new JSONObject();
        String s = StorageUtil.readFile(context, "frequencyv2.json");
        try {
            obj = new JSONObject(s);
        } catch (JSONException e) {
            AdLogger.logException(e);
        }
        return obj;
    }

    private boolean isFrequencyAvailable(Context context, int campId, int maxCount, int frequencyTerm) {

        // A maximum count of 0 means no limit.
        if (maxCount == 0) return true;

        String freqTermDateTag = "freqTermDate_" + campId;
        String freqCountTag = "freqCount_" + campId;
        String freqStartDateTag = "freqStartDate_" + campId;

        int currentCount = 0;
        long termDate = 0; // parse하기 전 밀이초로 비교하기 때문에 long type 필요

        JSONObject obj = null;
        try {
            // If a key is missing, the count stays 0 and the term date stays 0, which the expiry
            // test below treats as expired.
            obj = loadFrequencyJson(context);
            currentCount = obj.getInt(freqCountTag);
            termDate = obj.getLong(freqTermDateTag);
        } catch (JSONException e) {
            AdLogger.logException(e);
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date today = new Date();
        Date freqEndDate = new Date(termDate);
        // Positive while the window is still open, negative once now is past its end.
        long diff = diffMillis(new Date(termDate), today);
        if (diff < 0) {
            // 노출기간이 만료
            try {
                // The new window starts now, not at the old end, so a window that lapsed days ago
                // restarts from today.
                freqEndDate = addHours(today, frequencyTerm);

                // 노출기간을 리셋
                obj.put(freqStartDateTag, today.getTime());
                obj.put(freqTermDateTag, freqEndDate.getTime());
                // 노출횟수를 클리어
                obj.put(freqCountTag, 0);
                // 변경된 정보를 다시 저장
                StorageUtil.writeFile(context, obj.toString(), "frequencyv2.json");
            } catch (Exception e) {
                AdLogger.logException(e);
            }
            currentCount = 0;
        }
        AdLogger.logDebug("freq start date : " + format.format(today));
        AdLogger.logDebug("freq end date : " + format.format(freqEndDate));
        AdLogger.logDebug("freq diff : " + (diff < 0));
        AdLogger.logDebug("노출 횟수 : " + currentCount + "/ 노출 가능 횟수 : " + maxCount);
        // Example: a maximum of 3 with 2 displays passes. With 3 displays it fails until the
        // window expires and the count returns to 0.
        return currentCount < maxCount;
    }

    private long diffMillis(Date date1, Date date2) {
        return date1.getTime() - date2.getTime();
    }

    private Date addHours(Date date, int hours) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Works on the Calendar's copy, leaving the passed Date unchanged; negative hours move the
        // time back.
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }

    /**
     * With neither package list present the ad passes; otherwise the exist list must pass, and
     * then the not-exist list. If reflection fails partway, the values not yet read keep their
     * empty defaults.
     */
    private boolean checkLogicalTypes(Context context, Object ad) {
        boolean check = true;

        int  logicalTypeExist = 0;
        int logicalTypeNotExist = 0;
        String[] targetAppPackageNames = new String[0];
        String[] targetNotExistPackageNames = new String[0];

        try {
            Class<?> cls = ad.getClass();
            logicalTypeExist = (Integer) cls.getMethod("getLogicalTypeExist").invoke(ad);
            logicalTypeNotExist = (Integer) cls.getMethod("getLogicalTypeNotExist").invoke(ad);
            targetAppPackageNames = (String[]) cls.getMethod("getTargetAppPackageNames").invoke(ad);
            targetNotExistPackageNames = (String[]) cls.getMethod("getTargetNotExistPackageNames").invoke(ad);
        } catch (Exception e) {
            AdLogger.logException(e);
        }

        if ((targetAppPackageNames != null && targetAppPackageNames.length > 0)
                || (targetNotExistPackageNames != null && targetNotExistPackageNames.length > 0)
                ) {
            // Exist 또는 NotExist 조건 둘 중 하나는 존재 함
            check = checkPackageList(context, 1, logicalTypeExist, targetAppPackageNames);

            // Exist 조건을 만족한 경우 NotExist 조건 확인
            if (check) {
                check = checkPackageList(context, 2, logicalTypeNotExist, targetNotExistPackageNames);
            }
        }

        return check;
    }

    private boolean checkPackageList(Context context, int existType, int logicalType, String[] packages) {
        boolean check = true;

        if (packages != null && packages.length > 0) {
            // Example: with three packages of which two meet the condition, logical type 1 (all)
            // fails and 0 (any) passes. Any other logical type value fails, and an empty or null
            // list passes.
            int installCount = countInstalledPackages(context, existType, packages);

            // logicalType 1: 모든 패키지가 조건 충족, logicalType 0: 하나 이상 조건 충족
            check = ((logicalType == 1 && packages.length == installCount) || (logicalType == 0 && installCount > 0)) ? true : false;
        }

        return check;
    }

    /**
     * Counts packages that are enabled when existType is 1, or not enabled when it is 2; any other
     * existType counts none.
     */
    private int countInstalledPackages(Context context, int existType, String[] packages) {
        int count = 0;
        for (int i = 0; i < packages.length; i++) {
            boolean check = SystemUtil.isAppEnabled(context, packages[i]);

            // existType => 1:exist, 2:not exist
            if (existType == 1 && check) {
                count++;
            } else if (existType == 2 && !check) {
                count++;
            }
        }
        return count;
    }

    private boolean matchesGender(int myGender, int genderTarget) {
        // 0 and 3 accept any gender. Other targets must equal the stored gender, so a
        // gender-targeted ad fails when no face data was read and the gender stays 0.
        if (genderTarget == 3 || genderTarget == 0) {
            return true;
        } else {
            return (genderTarget == myGender);
        }
    }

    /**
     * Checks run in order and stop at the first failure. The advertising ID is requested only
     * after Play services are found available, and any exception also gives false.
     */
    public boolean canShowAds(Context context) {
        boolean canShow = true;
        try {
            boolean metaData = checkMetaData(context);
            if (metaData == false) return false;

            boolean AdIdExist = AdIdHelper.isGooglePlayServicesAvailable();
            if (!AdIdExist) return false;

            AdIdHelper.getAdId(context);

            /**
             * Permission 체크
             */
            String checkPermission = SdkValidator.checkPermissions(context);
            // checkPermissions returns the name of the first missing permission, or OK when all
            // are granted.
            if (!checkPermission.equals("OK")) {
                Log.e("GarriDor", "Permission : " + checkPermission + " can not found!");
                return false;
            }
        } catch (Exception e) {
            canShow = false;
            AdLogger.logException(e);
        }

        return canShow;
    }

    /**
     * Properties are read by reflection. If a getter is missing or returns another type, that
     * value and every later one keep their defaults.
     */
    public boolean checkAd(Context context, Object ad) {
        int          id = 0;
        int      campId = 0;
        boolean  isInstalled = false;
        int        gender = 0;
        int    ageGroup = 0;
        int    targetOperator = 0;
        int         viewType = 0;
        int              type = 0;
        int         frequency = 0;
        int     frequencyTerm = 0;
        long      freqVer   = 0;
        boolean  frequencyReset = false;
        boolean  isIgnoreAppExist = false;
        String packageName = "";
        String    webViewUrl = "";

        try {
            Class<?> cls = ad.getClass();

            id = (Integer) cls.getMethod("getId").invoke(ad);
            campId = (Integer) cls.getMethod("getCampId").invoke(ad);
            type = (Integer) cls.getMethod("getType").invoke(ad);
            targetOperator = (Integer) cls.getMethod("getTargetOperator").invoke(ad);
            viewType = (Integer) cls.getMethod("getViewType").invoke(ad);
            isIgnoreAppExist = (Boolean) cls.getMethod("isIgnoreAppExist").invoke(ad);
            webViewUrl = (String) cls.getMethod("getWebViewUrl").invoke(ad);
            packageName = (String) cls.getMethod("getPackageName").invoke(ad);
            gender = (Integer) cls.getMethod("getGenderTarget").invoke(ad);
            ageGroup = (Integer) cls.getMethod("getAgeGroupTarget").invoke(ad);
            frequency = (Integer) cls.getMethod("getFrequency").invoke(ad);
            frequencyTerm = (Integer) cls.getMethod("getFrequencyTerm").invoke(ad);
            freqVer = (Long) cls.getMethod("getFrequencyVer").invoke(ad);
            frequencyReset = (Boolean) cls.getMethod("getFrequencyReset").invoke(ad);
        } catch (Exception e) {
            AdLogger.logException(e);
        }


        isInstalled = SystemUtil.isAppEnabled(context, packageName);
        boolean checkTargetGender = true;
        boolean checkTargetAgeGroup = true;
        boolean checkFrequency = true;

        AdLogger.logDebug("ad ID : " + id);
        // View type 3 skips face data and frequency handling, so its gender, age and frequency
        // checks stay true.
        if(viewType != 3) {
            int curAge = 0;
            int curGender = 0;

            String filename = "faceInfo.json";
            String faceInfoJson = StorageUtil.readFile(context, filename);
            // Age and gender come from the stored face data; without it both stay 0.
            if (!TextUtils.isEmpty(faceInfoJson)) {
                try {
                    JSONObject obj = new JSONObject(faceInfoJson);
                    curAge = obj.getInt("age");
                    curGender = obj.getInt("gender");
                } catch (JSONException e) {
                    AdLogger.logException(e);
                }
            }

            // The frequency steps must run in this order: create the store if empty, add this
            // campaign's entry if missing, apply a newer server version, then test the count. Each
            // step reads keys that the earlier ones write.
            if (hasFrequencyStore(context) == false) {
                try {
                    // 프리퀀시 데이터 생성
                    resetFrequency(context, campId);
                } catch (JSONException e) {
                    AdLogger.logException(e);
                }
            }

            // 캠페인 별 프리퀀시 여부 선택
            if (hasFrequencyVersion(context, campId) == false) {
                try {
                    resetFrequencyFromStore(context, campId);
                } catch (JSONException e) {
                    AdLogger.logException(e);
                }
            }

            // freqVer 값이 현재 보다 높을 경우 freqTermDate, freqVer Update 및 리셋
            updateFrequencyTerm(context, campId, frequency, frequencyTerm, freqVer, frequencyReset);

            checkTargetGender = matchesGender(curGender, gender);
            checkTargetAgeGroup = isAgeGroupAllowed(curAge, ageGroup);
            checkFrequency = isFrequencyAvailable(context, campId, frequency, frequencyTerm);

            AdLogger.logDebug("gender : " + checkTargetGender);
            AdLogger.logDebug("age : " + checkTargetAgeGroup);
            AdLogger.logDebug("frequency : " + checkFrequency);
        }

        // Installed-app rules apply to every ad type.
        boolean checkAppTarget = checkLogicalTypes(context, ad);


        // Types 0 to 2 also check the carrier, and they require a web URL for view type 3.
        if (type == 0 || type == 1 || type == 2) {
            boolean checkTargetOperator = matchesTargetOperator(context, targetOperator);

            boolean checkViewType = true;

            if(viewType == 3 && TextUtils.isEmpty(webViewUrl)) {
                checkViewType = false;
            }

            // With isIgnoreAppExist set, the ad's own package may already be installed.
            if (isIgnoreAppExist) {
                boolean show = checkTargetOperator && checkAppTarget && checkViewType && checkTargetGender && checkTargetAgeGroup && checkFrequency;
                AdLogger.logDebug("실행형 - checkTargetOperator : " + checkTargetOperator + ", checkAppTarget : " + checkAppTarget + ", checkViewType : " + checkViewType);
                AdLogger.logDebug("노출가능 체크 결과 : " + show);

                return show;
            }

            boolean show = checkTargetOperator && checkAppTarget && checkViewType && !isInstalled && checkTargetGender && checkTargetAgeGroup && checkFrequency;

            AdLogger.logDebug("app : " + packageName);
            AdLogger.logDebug("설치형 - checkTargetOperator : " + checkTargetOperator + ", checkAppTarget : " + checkAppTarget + ", checkViewType : " + checkViewType + " ,isInstalled : " + !isInstalled);
            AdLogger.logDebug("노출가능 체크 결과 : " + show);

            return show;
        } else if (type == 3) {
            // Type 3 requires this fixed package to be enabled and the ad's package to be absent;
            // an empty package name counts as absent. Carrier and view type are not checked.
            boolean isInstallNaverApp = SystemUtil.isAppEnabled(context, "com.nhn.android.search");
            boolean isInstall = (TextUtils.isEmpty(packageName)) ? false : isInstalled;
            AdLogger.logDebug("아이콘 형 - isInstallNaverApp : " + isInstallNaverApp + ", isInstalled : " + !isInstall + ", checkAppTarget : " + checkAppTarget);

            boolean show = (isInstallNaverApp && !isInstall && checkAppTarget);
            AdLogger.logDebug("노출가능 체크 결과 : " + (isInstallNaverApp && !isInstall && checkAppTarget));

            return show && checkAppTarget && checkTargetGender && checkTargetAgeGroup && checkFrequency;
        } else if (type == 4) {
            // Type 4 requires the package found by isTstoreInstalled and the ad's package to be
            // absent; carrier and view type are not checked.
            boolean isInstallTstore = isTstoreInstalled(context);
            AdLogger.logDebug("티스토어 형 - isInstallTstore : " + isInstallTstore + ", isSKT : " + true + ", isInstalled : " + !isInstalled + ", checkAppTarget : " + checkAppTarget);

            boolean show = (isInstallTstore && !isInstalled && checkAppTarget);
            AdLogger.logDebug("노출가능 체크 결과 : " + (isInstallTstore && !isInstalled && checkAppTarget));

            return show && checkAppTarget && checkTargetGender && checkTargetAgeGroup && checkFrequency;
        }

        // Any other type is never shown.
        return false;
    }

    /**
     * Adds one display to the campaign's count only when the response has frequency capping and
     * its frequency type equals the given type. A missing entry or unreadable file throws inside
     * the try; the error is logged and nothing is written.
     */
    public void incrementFrequency(Context context, AdBasicDTO response, String type) {
        try {
             if(response.hasFrequency() == false) return;
             if(response.getFrequencyType().equals(type) == false) return;

            int campId = response.getCampId();
            String freqCountTag = "freqCount_" + campId;

            JSONObject data = new JSONObject(StorageUtil.readFile(context, "frequencyv2.json"));
            int freqCount = data.getInt(freqCountTag);
            data.put(freqCountTag, freqCount + 1);

            StorageUtil.writeFile(context, data.toString(), "frequencyv2.json");
        } catch(Exception e) {
            AdLogger.logException(e);
        }
    }
}
