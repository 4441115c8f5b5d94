/*
 * Holds the settings of one ad as a mutable bean and passes it between Android components as a
 * Parcelable. Fields are set through plain getters and setters, and a few renamed accessors map
 * onto fields with different names. copy() makes shallow clones that share lists, arrays and the
 * icon with the original. writeToParcel writes every field in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in exactly that order, so the two methods
 * must be changed together. Lists and arrays travel as a count followed by their elements, and
 * booleans travel as 1 or 0.
 */
package com.co.garridor.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements Cloneable so that the inherited Object.clone used by copy() succeeds instead of
 * throwing CloneNotSupportedException.
 */
public class AdBasicDTO implements Parcelable, Cloneable {

    private int id;

    private String packageName;

    private int type;

    private String image;

    /**
     * Starts empty rather than null because writeToParcel calls size() on it, and so do the other
     * three image and checksum lists. The four lists are stored independently, and nothing here
     * keeps their lengths in step with each other.
     */
    private ArrayList<String> imageArray = new ArrayList<String>();

    private ArrayList<String> imageLandArray = new ArrayList<String>();

    private ArrayList<String> imgCheckSumArray = new ArrayList<String>();

    private ArrayList<String> imgLandCheckSumArray = new ArrayList<String>();

    /**
     * Defaults to the empty string, but the Parcel constructor overwrites it with whatever string
     * was written, which may be null. The same applies to imgCheckSum_land, shownDate, clickDate
     * and infoText.
     */
    private String imgCheckSum = "";

    private String imgCheckSum_land = "";

    private String marketDirectURL;

    private boolean isInstallThisPhone = false;

    private boolean okCheckSum;

    private String url;

    private String tstorePid;

    private int targetOperator;

    /**
     * Left unset here and given an empty array by the no-argument constructor, as are
     * targetNotExistPackageNames and targetExitCatcherPackageNames. writeToParcel treats null and
     * empty alike, so either one comes back from a parcel as an empty array.
     */
    private String[] targetAppPackageNames;

    private String[] targetNotExistPackageNames;

    private int logicalTypeExist;

    private int logicalTypeNotExist;

    /**
     * Read by both isExecuteType() and isIgnoreAppExist(), so those two accessors always return
     * the same value.
     */
    private boolean isExecuteType;

    private boolean useRightBtn;

    private int rightBtnImage;

    private boolean isShown;

    private String shownDate = "";

    private String clickDate = "";

    private int viewType;

    private String webViewUrl;

    private int imageId;

    private String image_land;

    private String[] targetExitCatcherPackageNames;

    private String imgXbtn;

    private String imgCheckXBtn;

    private int clickRatio;
    
    private String installer;
    
    private long installDate;
    
    private String appName;
    
    private boolean isAvailablePopupType;
    
    private long runningTime;
    
    /**
     * Travels through the parcel with writeArray and readArray rather than as a string array, so
     * its elements are boxed Integer values on both sides.
     */
    private ArrayList<Integer> showImageIds = new ArrayList<Integer>();
    
    private boolean isExecuteToday;
    
    private String contactName;

    private String contactNumber;
    
    private int reason;
    
    private boolean isKeyboard;
    
    private boolean useXBtn;

    private int gender;

    private int ageGroup;

    /**
     * A value of 0 makes hasFrequency() report false. Any other value, including a negative one,
     * makes it report true.
     */
    private int frequency = 0;

    private int frequencyTerm = 0;

    private int frequencyVideoTerm = 0;

    private long frequencyVer = 0;

    private String frequencyType;

    /**
     * Can be set directly as a boolean through setFrequencyResetForBool, or from text through
     * setFrequencyReset(String), which parses it.
     */
    private boolean frequencyReset;

    private int campId;

    private String infoText = "";

    private BannerImageDTO icon;

    private String title;

    private String description;

    /**
     * Initialised here and again in the no-argument constructor. The Parcel constructor always
     * replaces it with a new list, empty when the written count is 0.
     */
    private ArrayList<BannerImageDTO> dialog = new ArrayList<BannerImageDTO>();

    private boolean autoPlay = false;

    private boolean isAutoLanding = false;

    /**
     * writeToParcel reads collectIndex.length and collectPackages.length directly, so both start
     * as empty arrays rather than null.
     */
    private String[] collectPackages = new String[0];

    private String[] collectIndex = new String[0];

    private String collectVersion;

    /**
     * Gives the three target package arrays empty values, so code that loops over them or reads
     * their length works on a freshly built object.
     */
    public AdBasicDTO() {
        targetAppPackageNames = new String[0];
        targetNotExistPackageNames = new String[0];
        targetExitCatcherPackageNames = new String[0];
        dialog = new ArrayList<BannerImageDTO>();
    }

    /** A shallow copy, e.g. one per image of a banner. */
    public AdBasicDTO copy() {
        // Object.clone copies field values one by one, so the copy shares imageArray,
        // showImageIds, dialog, icon and every array with the original; adding to one object's
        // list changes the other's. Because the class implements Cloneable, clone does not throw
        // here, and the fallback would return this same instance rather than a copy.
        try {
            return (AdBasicDTO) clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    public boolean isUseXBtn() {
        return useXBtn;
    }

    public void setUseXBtn(boolean useXBtn) {
        this.useXBtn = useXBtn;
    }
    
    public boolean isKeyboard() {
        return isKeyboard;
    }

    public void setKeyboard(boolean isKeyboard) {
        this.isKeyboard = isKeyboard;
    }
    
    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
    
    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }
    
    public boolean isExecuteToday() {
        return isExecuteToday;
    }

    public void setExecuteToday(boolean isExecuteToday) {
        this.isExecuteToday = isExecuteToday;
    }
    
    public long getInstallDate() {
        return installDate;
    }

    public void setInstallDate(long installDate) {
        this.installDate = installDate;
    }
    
    /**
     * Returns the stored list itself rather than a copy, so a caller that adds to it changes this
     * object. The other list and array getters behave the same way.
     */
    public ArrayList<Integer> getShowImageIds() {
        return showImageIds;
    }

    public void setShowImageIds(ArrayList<Integer> showImageIds) {
        this.showImageIds = showImageIds;
    }
    
    public long getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(long runningTime) {
        this.runningTime = runningTime;
    }

    public boolean isAvailablePopupType() {
        return isAvailablePopupType;
    }

    public void setAvailablePopupType(boolean isAvailablePopupType) {
        this.isAvailablePopupType = isAvailablePopupType;
    }
    
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getInstaller() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<String> getImageArray() {
        return imageArray;
    }
    
    public void setImageArray(ArrayList<String> imageArray) {
        this.imageArray = imageArray;
    }

    public String getImgCheckSum() {
        return imgCheckSum;
    }

    public void setImgCheckSum(String imgCheckSum) {
        this.imgCheckSum = imgCheckSum;
    }
    
    public ArrayList<String> getImgCheckSumArray() {
        return imgCheckSumArray;
    }
    
    public void setImgCheckSumArray(ArrayList<String> imgCheckSumArray) {
        this.imgCheckSumArray = imgCheckSumArray;
    }

    public String getMarketDirectURL() {
        return marketDirectURL;
    }

    public void setMarketDirectURL(String marketDirectURL) {
        this.marketDirectURL = marketDirectURL;
    }

    public boolean isInstallThisPhone() {
        return isInstallThisPhone;
    }

    public void setInstallThisPhone(boolean isInstallThisPhone) {
        this.isInstallThisPhone = isInstallThisPhone;
    }

    public boolean isOkCheckSum() {
        return okCheckSum;
    }

    public void setOkCheckSum(boolean okCheckSum) {
        this.okCheckSum = okCheckSum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTstorePid() {
        return tstorePid;
    }

    public void setTstorePid(String tstorePid) {
        this.tstorePid = tstorePid;
    }

    public int getTargetOperator() {
        return targetOperator;
    }

    public void setTargetOperator(int targetOperator) {
        this.targetOperator = targetOperator;
    }

    public String[] getTargetAppPackageNames() {
        return targetAppPackageNames;
    }

    public void setTargetAppPackageNames(String[] targetAppPackageNames) {
        this.targetAppPackageNames = targetAppPackageNames;
    }

    public String[] getTargetExitCatcherPackageNames() {
        return targetExitCatcherPackageNames;
    }

    public void setTargetExitCatcherPackageNames(String[] targetExitCatcherPackageNames) {
        this.targetExitCatcherPackageNames = targetExitCatcherPackageNames;
    }

    /**
     * A second name for isExecuteType(): both read the same field, and there is no separate setter
     * for this name.
     */
    public boolean isIgnoreAppExist() {
        return isExecuteType;
    }

    public boolean isExecuteType() {
        return isExecuteType;
    }

    public void setExecuteType(boolean isExecuteType) {
        this.isExecuteType = isExecuteType;
    }
    
    public boolean isUseRightBtn() {
        return useRightBtn;
    }

    public void setRightBtnImage(int rightBtnImage) {
        this.rightBtnImage = rightBtnImage;
    }
    
    public int getRightBtnImage() {
        return rightBtnImage;
    }


    public void setUseRightBtn(boolean useRightBtn) {
        this.useRightBtn = useRightBtn;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean isShown) {
        this.isShown = isShown;
    }

    public String getShownDate() {
        return shownDate;
    }

    public void setShownDate(String shownDate) {
        this.shownDate = shownDate;
    }

    public String getClickDate() {
        return clickDate;
    }

    public void setClickDate(String clickDate) {
        this.clickDate = clickDate;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImage_land() {
        return image_land;
    }

    public void setImage_land(String image_land) {
        this.image_land = image_land;
    }

    public ArrayList<String> getImageLandArray() {
        return imageLandArray;
    }

    public void setImageLandArray(ArrayList<String> imageLandArray) {
        this.imageLandArray = imageLandArray;
    }

    public String getImgCheckSum_land() {
        return imgCheckSum_land;
    }

    public void setImgCheckSum_land(String imgCheckSum_land) {
        this.imgCheckSum_land = imgCheckSum_land;
    }

    public ArrayList<String> getImgLandCheckSumArray() {
        return imgLandCheckSumArray;
    }

    public void setImgLandCheckSumArray(ArrayList<String> imgLandCheckSumArray) {
        this.imgLandCheckSumArray = imgLandCheckSumArray;
    }

    public String[] getTargetNotExistPackageNames() {
        return targetNotExistPackageNames;
    }

    public void setTargetNotExistPackageNames(String[] targetNotExistPackageNames) {
        this.targetNotExistPackageNames = targetNotExistPackageNames;
    }

    public int getLogicalTypeExist() {
        return logicalTypeExist;
    }

    public void setLogicalTypeExist(int logicalTypeExist) {
        this.logicalTypeExist = logicalTypeExist;
    }

    public int getLogicalTypeNotExist() {
        return logicalTypeNotExist;
    }

    public void setLogicalTypeNotExist(int logicalTypeNotExist) {
        this.logicalTypeNotExist = logicalTypeNotExist;
    }

    public String getImgXbtn() {
        return imgXbtn;
    }

    public void setImgXbtn(String imgXbtn) {
        this.imgXbtn = imgXbtn;
    }

    public String getImgCheckXBtn() {
        return imgCheckXBtn;
    }

    public void setImgCheckXBtn(String imgCheckXBtn) {
        this.imgCheckXBtn = imgCheckXBtn;
    }

    public int getClickRatio() {
        return clickRatio;
    }

    public void setClickRatio(int clickRatio) {
        this.clickRatio = clickRatio;
    }

    /**
     * The Target-suffixed getters and setters store into the plain gender and ageGroup fields.
     */
    public int getGenderTarget() {
        return gender;
    }

    public void setGenderTarget(int gender) {
        this.gender = gender;
    }

    public int getAgeGroupTarget() {
        return ageGroup;
    }

    public void setAgeGroupTarget(int ageGroup) {
        this.ageGroup = ageGroup;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequencyCount) {
        this.frequency = frequencyCount;
    }

    public int getFrequencyTerm() {
        return frequencyTerm;
    }

    public void setFrequencyTerm(int frequencyTerm) {
        this.frequencyTerm = frequencyTerm;
    }

    public int getFrequencyVideoTerm() {
        return frequencyVideoTerm;
    }

    public void setFrequencyVideoTerm(int frequencyVideoTerm) {
        this.frequencyVideoTerm = frequencyVideoTerm;
    }

    public long getFrequencyVer() {
        return frequencyVer;
    }

    public void setFrequencyVer(long frequencyVer) {
        this.frequencyVer = frequencyVer;
    }

    public String getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(String frequencyType) {
        this.frequencyType = frequencyType;
    }

    public boolean getFrequencyReset() {
        return frequencyReset;
    }

    /**
     * Boolean.parseBoolean yields true only for the word true in any letter case. For example,
     * "TRUE" gives true, while "1", "yes" or null all give false.
     */
    public void setFrequencyReset(String frequencyReset) {
        this.frequencyReset = Boolean.parseBoolean(frequencyReset);
    }

    public void setFrequencyResetForBool(boolean frequencyReset) {
        this.frequencyReset = frequencyReset;
    }

    /**
     * For example, frequency 3 gives true and 0 gives false. Because the field defaults to 0, an
     * ad whose frequency was never set reports none.
     */
    public boolean hasFrequency() {
        if(frequency == 0) {
            return false;
        }
        return true;
    }

    public int getCampId() { return campId; }

    public void setCampId(int campId) {
        this.campId = campId;
    }

    /**
     * The dialog title accessors read and write the title field, which the parcel carries between
     * campId and description.
     */
    public String getDialogTitle() {
        return title;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInfoText() {
        return infoText;
    }

    public void setInfoText(String infoText) {
        this.infoText = infoText;
    }

    public BannerImageDTO getIconImage() {
        return icon;
    }

    public void setIconImage(BannerImageDTO icon) {
        this.icon = icon;
    }

    /**
     * Returns the live dialog list, so changes a caller makes to it also change what writeToParcel
     * later writes.
     */
    public ArrayList<BannerImageDTO> getDialogItem() {
        return dialog;
    }

    public void setDialogItem(ArrayList<BannerImageDTO> dialog) {
        this.dialog = dialog;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean getIsAutoLanding() {
        return isAutoLanding;
    }

    public void setIsAutoLanding(boolean isAutoLanding) {
        this.isAutoLanding = isAutoLanding;
    }

    public String getCollectVersion() {
        return collectVersion;
    }

    public void setCollectVersion(String collectVersion) {
        this.collectVersion = collectVersion;
    }

    public String[] getCollectIndex() {
        return collectIndex;
    }

    public void setCollectIndex(String[] collectIndex) {
        this.collectIndex = collectIndex;
    }

    public String[] getCollectPackageNames() {
        return collectPackages;
    }

    public void setCollectPackageNames(String[] collectPackages) {
        this.collectPackages = collectPackages;
    }

    /**
     * This class writes no file descriptors itself, so it reports no special contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel has no field names, so
     * reading one value out of order shifts every later value and mixes up types. Each list or
     * array is preceded by the explicit count that writeToParcel wrote.
     */
    public AdBasicDTO(Parcel input) {
        id = input.readInt();
        imageId = input.readInt();
        packageName = input.readString();
        type = input.readInt();
        image = input.readString();
        
        int imageSize = input.readInt();
        // The string array is read only when the count is positive, matching writeToParcel, which
        // skips writeStringArray for an empty list. Reading it anyway would consume the next
        // field's bytes as a length.
        if(imageSize > 0) {
        	String[] tmp = new String[imageSize];
        	// readStringArray fills the array it is given and needs that array's length to match
        	// the length writeStringArray recorded. That is why tmp is sized from the explicit
        	// count read just before.
        	input.readStringArray(tmp);
        	// Arrays.asList gives a fixed-size view, so the elements are wrapped in a new
        	// ArrayList that callers can later add to or remove from.
        	imageArray = new ArrayList<String>(Arrays.asList(tmp));
        } else {
        	imageArray = new ArrayList<String>();
        }
        
        int imageLandSize = input.readInt();
        if(imageLandSize > 0) {
        	String[] tmp = new String[imageLandSize];
        	input.readStringArray(tmp);
        	imageLandArray = new ArrayList<String>(Arrays.asList(tmp));
        } else {
        	imageLandArray = new ArrayList<String>();
        }

        int imgCheckSumSize = input.readInt();
        if(imgCheckSumSize > 0) {
            String[] tmp = new String[imgCheckSumSize];
            input.readStringArray(tmp);
            imgCheckSumArray = new ArrayList<String>(Arrays.asList(tmp));
        } else {
            imgCheckSumArray = new ArrayList<String>();
        }

        int imgLandCheckSumSize = input.readInt();
        if(imgLandCheckSumSize > 0) {
            String[] tmp = new String[imgLandCheckSumSize];
            input.readStringArray(tmp);
            imgLandCheckSumArray = new ArrayList<String>(Arrays.asList(tmp));
        } else {
            imgLandCheckSumArray = new ArrayList<String>();
        }

        image_land = input.readString();
        imgCheckSum = input.readString();
        imgCheckSum_land = input.readString();
        marketDirectURL = input.readString();
        // A boolean comes back as true only for the value 1, which matches the 1 or 0 that
        // writeToParcel writes.
        isInstallThisPhone = input.readInt() == 1;
        okCheckSum = input.readInt() == 1;
        url = input.readString();
        tstorePid = input.readString();
        targetOperator = input.readInt();
        
        // On the writing side a count of 0 stands for both a null array and an empty one, so this
        // branch always leaves a non-null array.
        int targetAppSize = input.readInt();
        if(targetAppSize > 0) {
        	targetAppPackageNames = new String[targetAppSize];
            input.readStringArray(targetAppPackageNames);
        } else {
        	targetAppPackageNames = new String[0];
        }
        
        int targetNotExistSize = input.readInt();
        if(targetNotExistSize > 0) {
            targetNotExistPackageNames = new String[targetNotExistSize];
            input.readStringArray(targetNotExistPackageNames);
        } else {
            targetNotExistPackageNames = new String[0];
        }
        
        int targetExitCatcherSize = input.readInt();
        if(targetExitCatcherSize > 0) {
            targetExitCatcherPackageNames = new String[targetExitCatcherSize];
            input.readStringArray(targetExitCatcherPackageNames);
        } else {
            targetExitCatcherPackageNames = new String[0];
        }

        logicalTypeExist = input.readInt();
        logicalTypeNotExist = input.readInt();
        isExecuteType = input.readInt() == 1;
        useRightBtn = input.readInt() == 1;
        rightBtnImage = input.readInt();
        isShown = input.readInt() == 1;
        shownDate = input.readString();
        clickDate = input.readString();
        viewType = input.readInt();
        webViewUrl = input.readString();
        installer = input.readString();
        installDate = input.readLong();
        appName = input.readString();
        isAvailablePopupType = input.readInt() == 1;
        runningTime = input.readLong();
        
        int showImageIdCount = input.readInt();
        if(showImageIdCount > 0) {
            Integer[] tmp = new Integer[showImageIdCount];
            // readArray returns an Object[] whose elements carry their own type tags, so the
            // result is cast element by element into tmp instead of cast as a whole to Integer[].
            // The count and arr.length agree when both come from writeToParcel.
            Object[] arr = input.readArray(Integer[].class.getClassLoader());

            for(int i=0; i<arr.length; i++) {
                tmp[i] = (Integer)arr[i];
            }
            showImageIds = new ArrayList<Integer>(Arrays.asList(tmp));
        } else {
            showImageIds = new ArrayList<Integer>();
        }

        imgXbtn = input.readString();
        imgCheckXBtn = input.readString();

        clickRatio = input.readInt();
        isExecuteToday = input.readInt() == 1;
        contactName = input.readString();
        contactNumber = input.readString();
        reason = input.readInt(); 
        isKeyboard = input.readInt() == 1;
        useXBtn = input.readInt() == 1;
        gender = input.readInt();
        ageGroup = input.readInt();
        frequency = input.readInt();
        frequencyTerm = input.readInt();
        frequencyVideoTerm = input.readInt();
        frequencyVer = input.readLong();
        frequencyType = input.readString();

        // Read back as an int, because writeToParcel stores this boolean as 1 or 0 like the
        // others.
        frequencyReset = input.readInt() == 1;

        campId = input.readInt();
        title = input.readString();
        description = input.readString();
        infoText = input.readString();

        // Reads the icon with BannerImageDTO's class loader so the parcel can build an instance of
        // that type. This read must stay at the same position as writeParcelable(icon, 0) in
        // writeToParcel.
        icon = input.readParcelable(BannerImageDTO.class.getClassLoader());

        int dialogCount = input.readInt();
        if(dialogCount > 0) {
            BannerImageDTO[] tmp = new BannerImageDTO[dialogCount];
            // Follows the same pattern as showImageIds: the elements come back as Object[] and are
            // cast one by one into a typed array before being wrapped in a growable list.
            Object[] arr = input.readArray(BannerImageDTO[].class.getClassLoader());

            for(int i=0; i<arr.length; i++) {
                tmp[i] = (BannerImageDTO) arr[i];
            }
            dialog = new ArrayList<BannerImageDTO>(Arrays.asList(tmp));
        } else {
            dialog = new ArrayList<BannerImageDTO>();
        }

        autoPlay = input.readInt() == 1;
        isAutoLanding = input.readInt() == 1;
        collectVersion = input.readString();
        // Unlike the other arrays, these two are always followed by their elements, even when the
        // count is 0, because writeToParcel always calls writeStringArray for them. Sizing the
        // array from the count lets readStringArray fill it, and a count of 0 yields an empty
        // array.
        collectIndex = new String[input.readInt()];
        input.readStringArray(collectIndex);
        collectPackages = new String[input.readInt()];
        input.readStringArray(collectPackages);
    }
    
    /**
     * Android looks up this static field by name to rebuild instances from a parcel.
     * createFromParcel hands straight to the Parcel constructor, and newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<AdBasicDTO> CREATOR = new Parcelable.Creator<AdBasicDTO>() {

        public AdBasicDTO createFromParcel(Parcel parcel) {
            return new AdBasicDTO(parcel);
        }

        public AdBasicDTO[] newArray(int count) {
            return new AdBasicDTO[count];
        }
    };

    /**
     * Writes every field in the same order the Parcel constructor reads them, so a new field must
     * be added at the same position in both methods. The flags argument is not used, and the icon
     * is always written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(imageId);
        dest.writeString(packageName);
        dest.writeInt(type);
        dest.writeString(image);

        // The size is written first and the elements only when there are any, so the reader can
        // decide from the size alone whether to call readStringArray. toArray copies into tmp
        // because writeStringArray takes an array, not a list.
        int imageSize = imageArray.size();
        dest.writeInt(imageSize);
        if(imageSize > 0) {
        	String[] tmp = new String[imageSize];
        	imageArray.toArray(tmp);
        	dest.writeStringArray(tmp);
        }
        
        int imageLandSize = imageLandArray.size();
        dest.writeInt(imageLandSize);
        if(imageLandSize > 0) {
        	String[] tmp = new String[imageLandSize];
        	imageLandArray.toArray(tmp);
        	dest.writeStringArray(tmp);
        }

        int imgCheckSumSize = imgCheckSumArray.size();
        dest.writeInt(imgCheckSumSize);
        if(imgCheckSumSize > 0) {
            String[] tmp = new String[imgCheckSumSize];
            imgCheckSumArray.toArray(tmp);
            dest.writeStringArray(tmp);
        }

        int imgLandCheckSumSize = imgLandCheckSumArray.size();
        dest.writeInt(imgLandCheckSumSize);
        if(imgLandCheckSumSize > 0) {
            String[] tmp = new String[imgLandCheckSumSize];
            imgLandCheckSumArray.toArray(tmp);
            dest.writeStringArray(tmp);
        }

        dest.writeString(image_land);
        dest.writeString(imgCheckSum);
        dest.writeString(imgCheckSum_land);
        dest.writeString(marketDirectURL);
        // Booleans are written as 1 for true and 0 for false; the reader treats only 1 as true.
        dest.writeInt(isInstallThisPhone ? 1 : 0);
        dest.writeInt(okCheckSum ? 1 : 0);
        
        dest.writeString(url);
        dest.writeString(tstorePid);
        dest.writeInt(targetOperator);
        
        // A null array and an empty array both produce a single 0 with no elements following. As a
        // result, null is not kept across the parcel, and the reader turns it into an empty array.
        if(targetAppPackageNames == null || targetAppPackageNames.length == 0) {
        	dest.writeInt(0);
        } else {
        	dest.writeInt(targetAppPackageNames.length);
            dest.writeStringArray(targetAppPackageNames);
        }
        
        if(targetNotExistPackageNames == null || targetNotExistPackageNames.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(targetNotExistPackageNames.length);
            dest.writeStringArray(targetNotExistPackageNames);
        }
        
        if(targetExitCatcherPackageNames == null || targetExitCatcherPackageNames.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(targetExitCatcherPackageNames.length);
            dest.writeStringArray(targetExitCatcherPackageNames);
        }

        dest.writeInt(logicalTypeExist);
        dest.writeInt(logicalTypeNotExist);
        dest.writeInt(isExecuteType ? 1 : 0);
        dest.writeInt(useRightBtn ? 1 : 0);
        dest.writeInt(rightBtnImage);
        dest.writeInt(isShown ? 1 : 0);
        dest.writeString(shownDate);
        dest.writeString(clickDate);
        dest.writeInt(viewType);
        dest.writeString(webViewUrl);
        dest.writeString(installer);
        dest.writeLong(installDate);
        dest.writeString(appName);
        dest.writeInt(isAvailablePopupType ? 1 : 0);
        dest.writeLong(runningTime);
        
        // Written with writeArray, which tags each element with its type so that readArray in the
        // constructor can rebuild the Integer values.
        int showImageIdCount = showImageIds.size();
        dest.writeInt(showImageIdCount);
        if(showImageIdCount > 0) {
            Integer[] tmp = new Integer[showImageIdCount];
            showImageIds.toArray(tmp);
            dest.writeArray(tmp);
        }

        dest.writeString(imgXbtn);
        dest.writeString(imgCheckXBtn);

        dest.writeInt(clickRatio);
        dest.writeInt(isExecuteToday ? 1 : 0);
        dest.writeString(contactName);
        dest.writeString(contactNumber);
        dest.writeInt(reason);
        dest.writeInt(isKeyboard ? 1 : 0);
        dest.writeInt(useXBtn ? 1 : 0);
        dest.writeInt(gender);
        dest.writeInt(ageGroup);
        dest.writeInt(frequency);
        dest.writeInt(frequencyTerm);
        dest.writeInt(frequencyVideoTerm);
        dest.writeLong(frequencyVer);
        dest.writeString(frequencyType);
        dest.writeInt(frequencyReset ? 1 : 0);

        dest.writeInt(campId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(infoText);
        // writeParcelable records the icon's class name before its contents, which lets
        // readParcelable rebuild it with the right type.
        dest.writeParcelable(icon, 0);

        int dialogCount = dialog.size();
        dest.writeInt(dialogCount);
        // As with showImageIds, the array is written only when the count is positive, which
        // mirrors the conditional read in the constructor.
        if(dialogCount > 0) {
            BannerImageDTO[] tmp = new BannerImageDTO[dialogCount];
            dialog.toArray(tmp);
            dest.writeArray(tmp);
        }

        dest.writeInt(autoPlay ? 1 : 0);
        dest.writeInt(isAutoLanding ? 1 : 0);
        dest.writeString(collectVersion);
        // The length is written here even though writeStringArray also records its own length,
        // because the reader needs it first to size the array it passes to readStringArray.
        dest.writeInt(collectIndex.length);
        dest.writeStringArray(collectIndex);
        dest.writeInt(collectPackages.length);
        dest.writeStringArray(collectPackages);
    }
}
