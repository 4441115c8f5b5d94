/*
 * Runs one banner ad cycle. requestGateway starts a server check, and gatewayCallback parses and
 * validates the config, stores the X-button off count, then has BannerLoader load banners while
 * fixed UI images are preloaded. bannerCallback sends a no-ad report when no unshown available
 * banner exists, then tells the adapter to reload or to report failure. removeUnpreparedBanners
 * and filterNotShownBanners prune the loaded list in place, and attachBannerViews turns one banner
 * into views and rotates show flags between banners. showAd and clickAd report events, count
 * frequency and route clicks; all these read bannerRepository.getResult() and so need a loaded
 * result.
 */
package com.co.garridor.sdk.banner.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.co.garridor.sdk.GarriDorBanner;
import com.co.garridor.sdk.banner.BannerAdapter;
import com.co.garridor.sdk.banner.BannerFactory;
import com.co.garridor.sdk.banner.model.BannerLoader;
import com.co.garridor.sdk.banner.model.dto.AdCounter;
import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.banner.view.BannerDialog;
import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.banner.view.BannerView;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.common.view.AdVideoDialog;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.net.ServerCheckTask;
import com.co.garridor.sdk.task.banner.BannerImageRequester;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SdkValidator;
import com.co.garridor.sdk.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

/**
 * Manages the retrieval and management of banner ads.
 *
 * Handles the gateway check, loading of banners, organizing ads
 * for display, and handling views and clicks.
 */
public class BannerAdManager {

	/**
	 * Debug mode switch
	 */
	private boolean testMode = false;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Banner view adapter
	 */
	private BannerAdapter viewListener;

	/**
	 * Data processing class
	 */
	private BannerLoader bannerRepository;

	/**
	 * Constructor
	 * @param context Context
	 * @param viewListener Banner view adapter
	 */
	public BannerAdManager(Context context, BannerAdapter viewListener) {
		this.context = context;
		this.viewListener = viewListener;
		bannerRepository = new BannerLoader(context);
	}

	/**
	 * Set test mode
	 * @param testMode
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
		// The same flag drives the loader's cache use, so test mode and caching switch together.
		bannerRepository.setUseCache(testMode);
	}

	/**
	 * Check if the result data is missing
	 * @return boolean
	 */
	public boolean isEmpty() {
		// The result stays null until a load has succeeded; attachBannerViews, hasAvailableBanner,
		// showAd and the filters dereference it without this check.
		return bannerRepository.getResult() == null;
	}

	/**
	 * Clear the class resources
	 */
	public void reset() {
		bannerRepository.clearResult();
	}

	/**
	 * Request gateway validation
	 * @param listener Callback listener
	 */
	public void requestGateway(GarriDorBanner.GarriDorBannerListener listener) {
		// The task reports to gatewayCallback, which continues to requestBanners only when
		// validation passes.
		ServerCheckTask task = new ServerCheckTask(context, gatewayCallback);
		if (listener != null) {
			task.setBannerListener(listener);
		}
		try {
			task.request();
		} catch (Exception e) {
			// A failure while starting the request is reported to the adapter as a failed show
			// instead of being thrown.
			viewListener.notifyShowResult(false);
		}
	}

	/**
	 * Gateway response callback
	 */
	ServerCheckTask.ServerCheckListener gatewayCallback = new ServerCheckTask.ServerCheckListener() {
		@Override
		public void onResult(String body, boolean noAdId) {
			AdLogger.logVerbose("onResultGateway");
			AdResponse dto = AdJsonParser.parseAdServiceConfig(body);
			// Validation considers both the parsed config and whether the request had no advertising ID.
			boolean bInit = SdkValidator.validateAdConfig(context,dto, noAdId);
			AdLogger.logDebug("gateway success : " + bInit);
			if(bInit) {
				// The gateway's xBtnOffCount: requests skipped after the X button.
				StorageUtil.putInt(context, "key_xbnt_working_count_from_server", dto.getXBtnOffCount());
				// Banners are loaded only after a valid gateway config has been stored.
				requestBanners();
			} else {
				viewListener.notifyShowResult(false);
			}
		}

		@Override
		public void onError(String message) {
			AdLogger.logError("onError");
			viewListener.notifyShowResult(false);
		}
	};

	/**
	 * Call Data Processing Class
	 */
	 private void requestBanners() {
		AdLogger.logVerbose("start");

		// The load result arrives through bannerCallback; the image preload below starts right
		// away and does not wait for it.
		bannerRepository.loadBanners(bannerCallback);

		// The two arrays are paired by index, so each URL goes with the checksum at the same
		// position.
		new BannerImageRequester(context).requestImages(imageUrls, imageChecksums);
	}

	/**
	 * Images to preload
	 */
	private String[] imageUrls = new String[]{
			"http://img2.adcdn.example/adimage/btn_more_off.png",
			"http://img2.adcdn.example/adimage/btn_more_on.png",
			"http://img2.adcdn.example/adimage/indicator_on.png",
			"http://img2.adcdn.example/adimage/indicator_off.png"
	};

	/**
	 * Preload image checksums
	 */
	private String[] imageChecksums = new String[]{
			"166978E67F62B10AD4B04178440293E2",
			"ABAF7344BC6D99DFE83491E40B73A410",
			"D100329B5553E905A12446020A3FE417",
			"9A466E40C5FCF91BB63F84C3AEDE5926"
	};

	/**
	 * Responses to Data Processing Class
	 */
	CallbackInterface<BannerResponse> bannerCallback = new CallbackInterface<BannerResponse>() {

		@Override
		public void onResult(String result, BannerResponse dto) {
			handleResult(result, dto);
		}

		public void handleResult(String result, BannerResponse dto) {
			try {
				AdLogger.logVerbose("onResult");
				// If dto is null this throws, the exception is only logged, and the null check
				// below still routes to the failure branch.
				final ArrayList<BannerDTO> bannerDtoList = dto.getBannerList();
				// With findHighlight true, viewType 3 banners also count, so the no-ad report goes
				// out only when every banner is shown or unavailable.
				if (findAvailableBanner(bannerDtoList, true) == null) {
					BannerFactory.sendNoAdReport(context, testMode, 2);
				}
			} catch (Exception e) {
				AdLogger.logException(e);
			}

			// Both a literal "OK" result and a non-null response are needed for a reload.
			if ("OK".equals(result) && dto != null) {
				viewListener.reload();
			} else {
				viewListener.notifyShowResult(false);
			}
		}
	};

	/**
	 * Find available banner
	 * @param bannerDtoList
	 * @param findHighlight
	 * @return BannerDTO
	 */
	private BannerDTO findAvailableBanner(final ArrayList<BannerDTO> bannerDtoList, boolean findHighlight) {
		// Returns the first banner that is available and not yet shown, or null if none is; with
		// findHighlight false, viewType 3 banners are skipped as well.
		BannerDTO bannerDto = null;
		for (BannerDTO dto : bannerDtoList) {
			boolean isAvailable = !dto.isShow() && dto.isAvailableBanner();
			if (findHighlight) {
				if (isAvailable){
					bannerDto = dto;
					break;
				}
			} else {
				BannerBasicDTO bannerBasicModel = dto.getBannerBasicModel();
				if (isAvailable && bannerBasicModel.getViewType() != 3){
					bannerDto = dto;
					break;
				}
			}
		}

		return bannerDto;
	}

	/**
	 * Organize and display banner views
	 */
	public AdCounter attachBannerViews(BannerSize bannerSize) {
		AdLogger.logVerbose("attachBannerViews");
		int viewCount = 0;
		final AdCounter counter = new AdCounter();

		// getResult() must be non-null here; an empty or null list returns a counter with no
		// views.
		final ArrayList<BannerDTO> bannerDtoList = bannerRepository.getResult().getBannerList();
		if(bannerDtoList == null || bannerDtoList.isEmpty()) {
			AdLogger.logError("no ad - BannerDTO is 0");
			return counter;
		}

		final BannerDTO bannerDto = findAvailableBanner(bannerDtoList, true);
		if (bannerDto == null) {
			AdLogger.logError("no available ad");
			return counter;
		}

		// The chosen banner's show time becomes the counter's maximum.
		counter.setMaxCount(bannerDto.getShowTime());

		final ArrayList<AdBasicDTO> imageList = getAdList(bannerDto);
		// orderBy 1 randomizes the order of the banner's image ads before they are added.
		if(bannerDto.getOrderBy() == 1) {
			shuffleAds(imageList);
		}
		for (AdBasicDTO adDto : imageList) {
			viewCount++;
			// viewType 3 ads are added with the requested size; all other types are added plainly,
			// one per image.
			if(adDto.getViewType() != 3) {
				viewListener.addBanner(adDto);
			} else {
				counter.setClickCount(adDto.getViewType());
				viewListener.addBannerWithSize(adDto, bannerSize);
			}
		}

		AdLogger.logDebug("attachCount : " + viewCount);
		if(viewCount > 0) {
			// Click handling and the show flag are set only when at least one view was added.
			viewListener.attachClickListener();

			// Marking the banner shown makes the next call pick the next available banner.
			bannerDto.setShow(true);

			int setShowTrueCount = 0;
			int availableCount = 0;
			// Counts available banners and those among them already shown; unavailable banners are
			// ignored in both counts.
			for (BannerDTO dto : bannerDtoList) {
				boolean isAvailableBanner = dto.isAvailableBanner();
				if (isAvailableBanner) {
					availableCount++;
				}

				boolean isAvailableAndShown = isAvailableBanner && dto.isShow();
				if (isAvailableAndShown) {
					setShowTrueCount++;
				}
			}
			// When every available banner has been shown, all flags are cleared so the rotation
			// restarts. Example: with available banners A, B and C, calls show A, then B, then C;
			// after C the counts are 3 and 3, flags reset, and the next call shows A again.
			if(setShowTrueCount == availableCount) {
				AdLogger.logVerbose("init all setshow flag to false");
				for(BannerDTO dto : bannerDtoList) {
					dto.setShow(false);
				}
			}

		}

		AdLogger.logDebug("attachCount : " + viewCount);
		counter.setViewCount(viewCount);
		return counter;
	}

	/**
	 * Check if available banner exists.
	 * @return boolean
	 */
	public boolean hasAvailableBanner() {
		// Only a null list is checked here; a null result still throws.
		if (bannerRepository.getResult().getBannerList() == null) {
			return false;
		}
		// Passing false leaves out viewType 3 banners, so only non-highlight banners count.
		return findAvailableBanner(bannerRepository.getResult().getBannerList(), false) != null;
	}

	/**
	 * Get banner image.
	 * @return Bitmap
	 */
	public Bitmap getBannerImage() {
		// Returns the first image of the first banner whose images are all prepared and whose
		// viewType is not 3; null if there is none or anything throws.
		Bitmap bitmap = null;
		try {
			AdBitmapLoader loader = new AdBitmapLoader(context);
			for (BannerDTO dto : bannerRepository.getResult().getBannerList()) {
				BannerBasicDTO model = dto.getBannerBasicModel();
				if (model.isPrepareImageAll() && model.getViewType() != 3) {
					bitmap = loader.loadBitmap(model.getImageList().get(0).getImage());
					break;
				}
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
		return bitmap;
	}

	/**
	 * Ad display processing
	 * @param bannerView
	 * @param showImageIds
	 * @param time
	 */
	public void showAd(BannerView bannerView, ArrayList<Integer> showImageIds, long time) {
		try {
			AdBasicDTO adDto = bannerView.getData();
			// The shown image ids are attached to the ad before the event report is sent.
			adDto.setShowImageIds(showImageIds);

			AdEventReporter.reportAdEventWithTime(context,adDto, bannerRepository.getResult().getToken(),time);

			AdLogger.logDebug("show ad id : " + adDto.getId());
			// viewType 3 ads are left out of view frequency counting; clickAd does the same for
			// clicks.
			if(adDto.getViewType() != 3) {
				AdEligibilityChecker.getInstance().incrementFrequency(context,adDto, "view");
			}
			if (adDto.getIsAutoLanding()) {
				// Auto-landing ads are clicked as soon as they are shown, and passing true sends
				// the forced report for that click.
				clickAd(bannerView, true);
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Process ad click action
	 * @param bannerView    BannerView
	 * @param isAutoLanding Auto landing flag
	 */
	public void clickAd(BannerView bannerView, boolean isAutoLanding) {
		try {
			AdBasicDTO data = bannerView.getData();

			AdLogger.logDebug("click ad id : " + data.getId());
			if (data.getViewType() != 3) {
				AdEligibilityChecker.getInstance().incrementFrequency(context,data, "click");
			}

			String token = bannerRepository.getResult().getToken();
			// An auto-landing click goes through the forced report; a user click goes through the
			// normal one.
			if (isAutoLanding) {
				AdEventReporter.reportAdEventForced(context,data, token);
			} else {
				AdEventReporter.reportAdEvent(context,data, token);
			}

			if (data.getViewType() == 4) {
				/**
				 * Show the ad in an in-app dialog - Banner
				 */
				Context parentContext = ((View) bannerView.getView().getParent().getParent().getParent()).getContext();
				Activity activity = null;
				if(parentContext instanceof Activity) {
					AdLogger.logVerbose("parent parent parent getContext is activity");
					activity = (Activity)parentContext;
				}
				BannerDialog dialog = new BannerDialog(activity, token, data);
				dialog.show();
			} else if (data.getViewType() == 5) {
				Context parentContext = ((View) bannerView.getView().getParent().getParent().getParent()).getContext();
				Activity activity = null;
				if(parentContext instanceof Activity) {
					AdLogger.logVerbose("parent parent parent getContext is activity");
					activity = (Activity)parentContext;
				}
				// viewType 5 resolves the Activity the same way as viewType 4 but opens a video
				// dialog.
				AdVideoDialog dialog = new AdVideoDialog(activity, token, data);
				dialog.show();
			} else {
				// Every other view type is handled without a dialog.
				handleAdAction(data);
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Process ad action
	 * @param data Ad data
	 */
	private void handleAdAction(AdBasicDTO data) {
		try {
			String number = data.getContactNumber();
			// A contact number takes precedence: it opens the dialer, and the launcher action is
			// not run.
			if (!TextUtils.isEmpty(number)) {
				// Handle phone number
				Intent i = new Intent();
				i.setAction(Intent.ACTION_DIAL);
				i.setData(Uri.parse("tel:" + number));
				SystemUtil.setNewTaskFlags(i);
				context.startActivity(i);
			} else {
				// Handle ad action through launcher
				AdActionLauncher.runAdAction(context, data);
				if(data.getType() == 3){
					// For type 3 ads the adapter is also told of a right-button click after the
					// launcher action runs.
					viewListener.onRightButtonClick(data);
				}
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Remove banners whose images haven't been downloaded yet
	 */
	public void removeUnpreparedBanners() {
		AdLogger.logVerbose("removeNotableItem");
		try {
			// Removing through the iterator lets the list shrink in place during the loop without
			// a ConcurrentModificationException.
			final Iterator<BannerDTO> iterator = bannerRepository.getResult().getBannerList().iterator();
			while (iterator.hasNext()) {
				final BannerDTO dto = iterator.next();
				AdLogger.logVerbose("is able : " + dto.getBannerBasicModel().isPrepareImageAll());
				if (!dto.getBannerBasicModel().isPrepareImageAll()) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The stored value is a JSON object from banner id to a yyyyMMdd day. A banner is removed
	 * while today is on or before that day; once the day has passed, the entry is dropped and the
	 * JSON is saved again. Comparing the days as integers works because the digits run from year
	 * to day, so a later day is always a larger number.
	 */
	public void filterNotShownBanners(Context context, String key) {
		String notShowString = StorageUtil.getString(context, key);
		if(!TextUtils.isEmpty(notShowString)) {
			try {
				AdLogger.logDebug("notShow ids : " + notShowString);
				JSONObject json = new JSONObject(notShowString);

				final Iterator<BannerDTO> iterator = bannerRepository.getResult().getBannerList().iterator();
				while (iterator.hasNext()) {
					final String id = String.valueOf(iterator.next().getBannerBasicModel().getId());
					if(json.has(id)) {
						String dday = json.getString(id);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						String today = sdf.format(new Date());
						int dDayInt = Integer.parseInt(dday);
						int todayInt = Integer.parseInt(today);

						AdLogger.logDebug("notShow id : " + id);
						AdLogger.logDebug("dday : " + dDayInt);
						AdLogger.logDebug("today : " + todayInt);

						if(todayInt <= dDayInt) {
							iterator.remove();
						} else {
							json.remove(id);
							// Storage is rewritten after each expired entry, so entries already
							// dropped stay dropped even if a later step throws.
							StorageUtil.putString(context, key, json.toString());
						}
					}
				}
			} catch (Exception e){

			}
		}
	}

	/**
	 * advance banner Shuffle
	 */
	private void shuffleAds(final ArrayList<AdBasicDTO> ads) {
		try {
			// The shuffle works on the list in place, seeded from the current nanosecond clock.
			Collections.shuffle(ads, new Random(System.nanoTime()));
		} catch (UnsupportedOperationException e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Convert BannerDTO to AdBasicDTO list
	 * @param bannerDto BannerDTO
	 * @return ArrayList<AdBasicDTO>
	 */
	private ArrayList<AdBasicDTO> getAdList(final BannerDTO bannerDto){
		// Returns an empty list if anything throws, and attachBannerViews then adds no views.
		ArrayList<AdBasicDTO> imageAds = new ArrayList<AdBasicDTO>();
		try {
			final BannerBasicDTO data = bannerDto.getBannerBasicModel();
			// "isShowXbtn" is parsed onto the wrapper; the views read it from the ad.
			data.getAdBasicDTO().setUseXBtn(data.isShowXbtn());
			// Non-viewType 3 banners give one ad copy per image; viewType 3 gives the banner's
			// single ad object itself, not a copy.
			if(data.getViewType() != 3) {
				for (BannerImageDTO imageModel : data.getImageList()) {
					imageAds.add(buildAdBasicDTO(bannerDto, imageModel));
				}
			} else {
				imageAds.add(bannerDto.getBannerBasicModel().getAdBasicDTO());
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
		return imageAds;
	}

	/**
	 * AdBasicDTO
	 * @param bannerDto
	 * @param imageModel
	 * @return AdBasicDTO
	 */
	private AdBasicDTO buildAdBasicDTO(final BannerDTO bannerDto, final BannerImageDTO imageModel){
		AdBasicDTO adDto;
		// Each image gets its own copy of the banner's ad, so each view shows and reports its image.
		adDto = bannerDto.getBannerBasicModel().getAdBasicDTO().copy();
		// The copy takes the image's id, image and checksum, leaving the other ad fields as
		// copied.
		adDto.setImageId(imageModel.getImageId());
		adDto.setImage(imageModel.getImage());
		adDto.setImgCheckSum(imageModel.getImgCheckSum());
		return adDto;
	}
}
