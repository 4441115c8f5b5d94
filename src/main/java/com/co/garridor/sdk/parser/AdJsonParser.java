/*
 * Turns JSON text into the SDK's ad model objects: the service config, the banner list, the
 * interstitial, exit-dialog and scroll-banner configs, and the side ad items. Each public method
 * builds its result object first, fills it key by key inside a try, and returns it even when
 * parsing stops early. A JSONException is logged and leaves the result partly filled. The four
 * methods other than parseAdServiceConfig read the root "ps" string and "pl" array first, then
 * pass them to parseAdItem or parseBannerItem, which copy the per-ad keys into an AdBasicDTO.
 */
package com.co.garridor.sdk.parser;

import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.exit.model.ExitAdData;
import com.co.garridor.sdk.interstitial.data.InterstitialInfo;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.banner.data.BannerInfoHolder;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.HtmlUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static, so calls can come in any order.
 */
public class AdJsonParser {

	/**
	 * Keys left out or set to JSON null keep whatever default AdResponse has, except "ad_service",
	 * which falls back to 0. A value of the wrong type, such as "check_flag":"x", throws, and none
	 * of the keys after it are read.
	 */
	public static AdResponse parseAdServiceConfig(String json) {
		AdResponse res = new AdResponse();
		try {
			JSONObject root = new JSONObject(json);
			
			// Each key is routed to the setter named after it, such as "jar_url" to setJarUrl and
			// "check_flag" to setCheckFlag; "check_begin" and "check_end" go to setStartTime and
			// setEndTime.
			if (hasValue(root, "ad_service")) {
				res.setAdService(root.getInt("ad_service"));
			} else {
				// A missing "ad_service" and "ad_service":null both end up as 0, so callers cannot
				// tell them apart from an explicit 0.
				res.setAdService(0);
			}		

			if (hasValue(root, "jar_url")) {
				res.setJarUrl(root.getString("jar_url"));
			}
			
			if (hasValue(root, "jar_checkSum")) {
				res.setJarCheckSum(root.getString("jar_checkSum"));
			}
			
			if (hasValue(root, "ad_url")) {
				res.setAdUrl(root.getString("ad_url"));
			}
			
			if (hasValue(root, "report_url")) {
				res.setReportUrl(root.getString("report_url"));
			}
			
			if (hasValue(root, "gateway_url")) {
				res.setGatewayUrl(root.getString("gateway_url"));
			}
			
			if (hasValue(root, "check_flag")) {
				res.setCheckFlag(root.getInt("check_flag"));
			}			

			if (hasValue(root, "check_begin")) {
				res.setStartTime(root.getLong("check_begin"));
			}
			
			if (hasValue(root, "check_end")) {
				res.setEndTime(root.getLong("check_end"));
			}
			
			if (hasValue(root, "timeAdActiveCount")) {
				res.setTimeAdActiveCount(root.getInt("timeAdActiveCount"));
			}
			
			if (hasValue(root, "xBtnOffCount")) {
				res.setXBtnOffCount(root.getInt("xBtnOffCount"));
			}
			
			if (hasValue(root, "shit_interval")) {
				res.setShitInterval(root.getInt("shit_interval"));
			}
			
		} catch (JSONException e) {
			// Keys read before the failing one stay set on res. Text that is not valid JSON
			// returns an AdResponse with nothing set by this method.
			AdLogger.logException(e);
		}
		return res;
	}
	
	/**
	 * Needs "banners" and "integration"; "ps", "pl" and "token" are optional. Each banner entry
	 * becomes a BannerDTO whose basic model comes from parseBannerItem, using the same collect
	 * values for every entry.
	 */
	public static BannerResponse parseBannerResponse(String json) {
		BannerResponse res = new BannerResponse();
		try {
			// collectVersion stays "" and both collect arrays stay null when "ps" or "pl" is
			// absent or empty.
			String collectVersion= "";
			String[] collectIndex = null;
			String[] collectPackageNames = null;
			ArrayList<BannerDTO> bannerList = new ArrayList<BannerDTO>();
			JSONObject root = new JSONObject(json);
			
			if(hasValue(root,"ps")){
				collectVersion = root.getString("ps");
			}
			

			if (hasValue(root,"pl")) {
				// This try is separate so that a bad "pl" does not stop the banners from being
				// parsed. If entry j fails, the slots from j onward stay null, but both arrays
				// keep the full length.
				try {
					JSONArray jArrCI = root.getJSONArray("pl");
					int len = jArrCI.length();

					// An empty "pl" array keeps both arrays null rather than making zero-length
					// arrays.
					if (len > 0) {
						collectIndex = new String[len];
						collectPackageNames = new String[len];
						
						for (int j = 0; j < len; j++) {
							JSONObject jCI = jArrCI.getJSONObject(j);
							
							// The two arrays run in parallel by index. For example,
							// "pl":[{"pi":"a","pp":"b"}] gives collectIndex ["a"] and
							// collectPackageNames ["b"].
							collectIndex[j] = jCI.getString("pi");
							collectPackageNames[j] = jCI.getString("pp");							
						}
					}
					
				} catch (Exception ex) {}
			}
			
			// A missing "banners" throws here before the token or any banner is stored.
			JSONArray ja = root.getJSONArray("banners");
			
			// Uses has instead of hasValue, so a "token" key holding JSON null still reaches
			// getString.
			if (root.has("token")) {
				res.setToken(root.getString("token"));
			}
			
			int bannerItemNum = ja.length();
            for(int i = 0; i < bannerItemNum; ++i) {
                BannerDTO bannerDto = new BannerDTO();

                JSONObject jo = ja.getJSONObject(i);
                
                if (jo.has("showTime")) {
                	bannerDto.setShowTime(jo.getInt("showTime"));
				}
                
                if (jo.has("orderBy")) {
                	bannerDto.setOrderBy(jo.getInt("orderBy"));
				}  
                
            	// parseBannerItem returns null when the entry fails before its wrapper is built,
            	// and that null is stored as the model here.
            	bannerDto.setBannerBasicModel(parseBannerItem(jo, collectVersion, collectIndex, collectPackageNames));
                
                bannerList.add(bannerDto);
            }
            // The list is stored before "integration" is read, so a missing "integration" still
            // leaves the banners in res.
            res.setBannerList(bannerList);
            
			JSONObject integrationData = root.getJSONObject("integration");
			
			if(hasValue(integrationData,"status")){
				// Only the exact string "on" sets ok to true; "ON" or "off" sets false.
				res.setOk(integrationData.getString("status").equals("on"));
			}
			
		} catch (JSONException e) {
			AdLogger.logException(e);
		}
		return res;
	}
	
	/**
	 * "interstitial" and its "interstitialItem" array are required. "showInterval" is stored
	 * through setShowInterval and "orderBy" through setOrderBy. Items are parsed as kind 1.
	 */
	public static InterstitialInfo parseInterstitialConfig(String json) {
		InterstitialInfo res = new InterstitialInfo();
		
		try {
			String collectVersion= "";
			// Unlike the other parsers, these start as zero-length arrays, so without a usable
			// "pl" the items get empty arrays instead of null.
			String[] collectIndex = new String[0];
			String[] collectPackageNames = new String[0];
			ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();
			JSONObject root = new JSONObject(json);
			
			if(hasValue(root,"ps")){
				collectVersion = root.getString("ps");
			}

			if (hasValue(root,"pl")) {
				try {
					JSONArray jArrCI = root.getJSONArray("pl");
					int len = jArrCI.length();

					if (len > 0) {
						collectIndex = new String[len];
						collectPackageNames = new String[len];
						
						for (int j = 0; j < len; j++) {
							JSONObject jCI = jArrCI.getJSONObject(j);
							
							collectIndex[j] = jCI.getString("pi");
							collectPackageNames[j] = jCI.getString("pp");							
						}
					}
					
				} catch (Exception ex) {}
			}
			
			// A missing "interstitial" object or "interstitialItem" array throws here, and res is
			// returned with nothing set.
			JSONObject interstitial = root.getJSONObject("interstitial");
			JSONArray ja = interstitial.getJSONArray("interstitialItem");
			
			if(interstitial.has("showInterval")){
				res.setShowInterval(interstitial.getInt("showInterval"));
			}
			
			if(interstitial.has("orderBy")){
				res.setOrderBy(interstitial.getInt("orderBy"));
			}
			
			// One failing item throws out of this loop, and the items gathered so far are never
			// stored, because setAdList comes after the loop.
			int adItemNum = ja.length();
            for(int i = 0; i < adItemNum; ++i) {
                JSONObject jo = ja.getJSONObject(i);
                adList.add(parseAdItem(1, jo, collectVersion, collectIndex, collectPackageNames));
            }
            res.setAdList(adList);
            
			// Here "integration" sits inside the "interstitial" object, not at the root as in
			// parseBannerResponse.
			JSONObject integrationData = interstitial.getJSONObject("integration");
			
			if(hasValue(integrationData,"status")){
				res.setLoaded(integrationData.getString("status").equals("on"));
			}
            
		} catch (JSONException e) {
			// Only the exception message is logged, while the banner and exit parsers log the
			// whole exception.
			AdLogger.logError(e.getMessage());
		}
		return res;
	}
	
	/**
	 * Needs "exitDialog" with an "exitDialogItem" array and an "integration" object; items are
	 * parsed as kind 2.
	 */
	public static ExitAdData parseExitDialogConfig(String json) {
		ExitAdData ead = new ExitAdData();
		
		try {
			String collectVersion= "";
			String[] collectIndex = null;
			String[] collectPackageNames = null;
			ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();
			JSONObject root = new JSONObject(json);
			
			if(hasValue(root,"ps")){
				collectVersion = root.getString("ps");
			}

			if (hasValue(root,"pl")) {
				try {
					JSONArray jArrCI = root.getJSONArray("pl");
					int len = jArrCI.length();

					if (len > 0) {
						collectIndex = new String[len];
						collectPackageNames = new String[len];
						
						for (int j = 0; j < len; j++) {
							JSONObject jCI = jArrCI.getJSONObject(j);
							
							collectIndex[j] = jCI.getString("pi");
							collectPackageNames[j] = jCI.getString("pp");							
						}
					}
					
				} catch (Exception ex) {}
			}
			
			// A missing "exitDialog" or "exitDialogItem" throws, and ead comes back with nothing
			// set.
			JSONObject exitAd = root.getJSONObject("exitDialog");
			JSONArray ja = exitAd.getJSONArray("exitDialogItem");
			
			if(exitAd.has("orderBy")){
				// The "orderBy" value is stored through setIndex.
				ead.setIndex(exitAd.getInt("orderBy"));
			}
			
			int adItemNum = ja.length();
            for(int i = 0; i < adItemNum; ++i) {
                JSONObject jo = ja.getJSONObject(i);
                // Kind 2 reads "viewType" and "webViewUrl" but skips the landscape image keys,
                // which kind 1 reads.
                adList.add(parseAdItem(2, jo, collectVersion, collectIndex, collectPackageNames));
            }
            ead.setAds(adList);
            
			// The ads are already stored at this point, so a missing "integration" only leaves the
			// loaded flag unset.
			JSONObject integrationData = exitAd.getJSONObject("integration");
			
			if(hasValue(integrationData,"status")){
				// Loaded is true only for the exact string "on".
				ead.setLoaded(integrationData.getString("status").equals("on"));
			}
            
		} catch (JSONException e) {
			AdLogger.logException(e);
		}
		return ead;
	}
	
	/**
	 * Reads the "scrollBanner" object's "banner" array as kind-1 items. Unlike the interstitial
	 * and exit parsers, it reads no integration status.
	 */
	public static BannerInfoHolder parseScrollBannerConfig(String json) {
		BannerInfoHolder scrollBannerData = new BannerInfoHolder();
		
		try {
			String collectVersion= "";
			String[] collectIndex = null;
			String[] collectPackageNames = null;
			ArrayList<AdBasicDTO> adList = new ArrayList<AdBasicDTO>();
			JSONObject root = new JSONObject(json);
			
			if(hasValue(root,"ps")){
				collectVersion = root.getString("ps");
			}

			if (hasValue(root,"pl")) {
				try {
					JSONArray jArrCI = root.getJSONArray("pl");
					int len = jArrCI.length();

					if (len > 0) {
						collectIndex = new String[len];
						collectPackageNames = new String[len];
						
						for (int j = 0; j < len; j++) {
							JSONObject jCI = jArrCI.getJSONObject(j);
							
							collectIndex[j] = jCI.getString("pi");
							collectPackageNames[j] = jCI.getString("pp");							
						}
					}
					
				} catch (Exception ex) {}
			}
			
			// A missing "scrollBanner" or "banner" throws here, and the holder comes back empty.
			JSONObject scrollBanner = root.getJSONObject("scrollBanner");
			JSONArray ja = scrollBanner.getJSONArray("banner");
			
			if(scrollBanner.has("orderBy")){
				// The "orderBy" value goes to setIndex, as in parseExitDialogConfig.
				scrollBannerData.setIndex(scrollBanner.getInt("orderBy"));
			}
           
			int adItemNum = ja.length();
            for(int i = 0; i < adItemNum; ++i) {
                JSONObject jo = ja.getJSONObject(i);
                // All items share the collect values read from the root.
                adList.add(parseAdItem(1, jo, collectVersion, collectIndex, collectPackageNames));
            }
            scrollBannerData.setBanners(adList);
            
		} catch (JSONException e) {
			// When an item fails, the loop stops and setBanners is never reached, so no banners
			// are stored.
			AdLogger.logError(e.getMessage());
		}
		return scrollBannerData;
	}

	/**
	 * Returns an empty list when the text is invalid or "shitItem" is missing, and the items
	 * parsed so far when a later item fails.
	 */
	public static ArrayList<AdItem> parseSideAdItems(String json) {
		ArrayList<AdItem> adItems = new ArrayList<AdItem>();
		
		try {
			String collectVersion= "";
			String[] collectIndex = null;
			String[] collectPackageNames = null;
			JSONObject root = new JSONObject(json);
			
			if(hasValue(root,"ps")){
				collectVersion = root.getString("ps");
			}

			if (hasValue(root,"pl")) {
				try {
					JSONArray jArrCI = root.getJSONArray("pl");
					int len = jArrCI.length();

					if (len > 0) {
						collectIndex = new String[len];
						collectPackageNames = new String[len];
						
						for (int j = 0; j < len; j++) {
							JSONObject jCI = jArrCI.getJSONObject(j);
							
							collectIndex[j] = jCI.getString("pi");
							collectPackageNames[j] = jCI.getString("pp");							
						}
					}
					
				} catch (Exception ex) {}
			}
			
			// "shitItem" is required; without it the method returns the empty list.
			JSONArray ja = root.getJSONArray("shitItem");
			
			// Items are added one by one, so everything before a failing item stays in adItems.
			for(int i = 0; i < ja.length(); ++i) {
		        AdItem adItem = new AdItem();
		        
		        JSONObject jo = ja.getJSONObject(i);
		        // These four keys are read without hasValue, so an item missing any of them throws
		        // and ends the loop.
		        adItem.setShitType(jo.getInt("shitType"));
		        adItem.setShowTime(jo.getInt("showTime"));
		        // The AdItem gets the raw "url"; the nested ad built below gets the HTML-unescaped
		        // copy from parseAdItem.
		        adItem.setUrl(jo.getString("url"));
		        adItem.setMarketDirectUrl(jo.getString("marketDirectURL"));
		        
		        // The same JSON object also fills the nested AdBasicDTO, so shared keys such as
		        // "url" and "marketDirectURL" are read twice.
		        adItem.setAd(parseAdItem(1, jo, collectVersion, collectIndex, collectPackageNames));
		        
		        adItems.add(adItem);
		    }
		} catch (JSONException e) {
			AdLogger.logError(e.getMessage());
		}
		return adItems;
	}
	
	/**
	 * adKind 1 reads the view type, the landscape images and the web view URL; kind 2
	 * reads only the view type and the web view URL; any other value reads neither. A
	 * JSONException leaves the DTO partly filled, and the collect fields stay unset because they
	 * are assigned last.
	 */
	private static AdBasicDTO parseAdItem(int adKind, JSONObject jo, String collectVersion, String[] collectIndex, String[] collectPackageNames) {
		// Most keys are optional and read through hasValue; the "imagesHz" and "imagesVt" entries
		// need "checkSum" whenever they have "image", and "iconImage" must be an object.
		AdBasicDTO ad = new AdBasicDTO();
		try {
			if (hasValue(jo, "id")) {
				ad.setId(jo.getInt("id"));
			}

			if (hasValue(jo, "type")) {
				ad.setType(jo.getInt("type"));
			}

			if (hasValue(jo, "packageName")) {
				ad.setPackageName(jo.getString("packageName"));
			}

			if (hasValue(jo, "image")) {
				ad.setImage(jo.getString("image"));
			}

			if (hasValue(jo, "checkSum")) {
				ad.setImgCheckSum(jo.getString("checkSum"));
			}

			if (hasValue(jo, "url")) {
				String tempUrl = jo.getString("url");
				try {
					// If unescaping throws, the raw string from the JSON is kept.
					tempUrl = HtmlUtil.unescape(tempUrl);
				} catch (Exception e) {}
				
				ad.setUrl(tempUrl);
			}

			if (hasValue(jo, "marketDirectURL")) {
				ad.setMarketDirectURL(jo.getString("marketDirectURL"));
			}

			if (hasValue(jo, "tstorePID")) {
				ad.setTstorePid(jo.getString("tstorePID"));
			}

			if (hasValue(jo, "targetNetworkProvider")) {
				ad.setTargetOperator(jo.getInt("targetNetworkProvider"));
			}

			if (hasValue(jo, "targetAppPackageName")) {
				// The string is split on commas. "a,b" gives ["a","b"], and "a," gives ["a"]
				// because split drops trailing empty parts. "" gives [""], and ",a" gives
				// ["","a"]; both are stored as null because only the first element is checked.
				String tempTarget = jo.getString("targetAppPackageName");
				try {
					String[] arrTarget = tempTarget.split(",");
					
					if (arrTarget == null || arrTarget.length == 0) {
						ad.setTargetAppPackageNames(null);
					} else if ("".equals(arrTarget[0])) {
						ad.setTargetAppPackageNames(null);
					} else {
						ad.setTargetAppPackageNames(arrTarget);
					}
					
				} catch(Exception e) {
					ad.setTargetAppPackageNames(null);
				}
			}

			if (hasValue(jo, "targetNotExistPackageName")) {
				// Same comma rule as "targetAppPackageName", but the result goes to the not-exist
				// list.
				String tempTarget = jo.getString("targetNotExistPackageName");
				try {
					String[] arrTarget = tempTarget.split(",");
					
					if (arrTarget == null || arrTarget.length == 0) {
						ad.setTargetNotExistPackageNames(null);
					} else if ("".equals(arrTarget[0])) {
						ad.setTargetNotExistPackageNames(null);
					} else {
						ad.setTargetNotExistPackageNames(arrTarget);
					}
					
				} catch(Exception e) {
                    ad.setTargetAppPackageNames(null);
                }
			}

			if (hasValue(jo, "logicalTypeExist")) {
				ad.setLogicalTypeExist(jo.getInt("logicalTypeExist"));
			}

			if (hasValue(jo, "logicalTypeNotExist")) {
				ad.setLogicalTypeNotExist(jo.getInt("logicalTypeNotExist"));
			}

			if (hasValue(jo, "ignoreAppExist")) {
				// Only 1 sets the execute type to true; 0 and every other value, such as 2 or -1,
				// set false.
				int ignoreAppExist = jo.getInt("ignoreAppExist");
				if(ignoreAppExist == 0){
					ad.setExecuteType(false);
				}else if(ignoreAppExist == 1){
					ad.setExecuteType(true);
				}else{
					ad.setExecuteType(false);
				}
				
			}
			
			if (hasValue(jo, "appName")) {
				ad.setAppName(jo.getString("appName"));
			}
			
			// Kind 1 comes from the interstitial, scroll-banner and side-item parsers, and kind 2
			// from the exit-dialog parser.
			if(adKind == 1) {
				if (hasValue(jo, "viewType")) {
					int viewType = jo.getInt("viewType");
					
					// A view type of 0 is stored as 1; any other value, such as 3, is stored as it
					// is.
					if (viewType == 0) {viewType = 1;}
					
					ad.setViewType(viewType);
				}
				
				if (hasValue(jo, "image2")) {
					ad.setImage_land(jo.getString("image2"));
				}
				
				if (hasValue(jo, "checkSum2")) {
					ad.setImgCheckSum_land(jo.getString("checkSum2"));
				}
				
				// The image and checksum lists stay the same length and are matched by index.
				// Entries without "image" are skipped, and an entry with "image" but no "checkSum"
				// throws, which ends the whole item.
				if (hasValue(jo, "imagesHz")) {
					ArrayList<String> sArrImages = new ArrayList<String>();
					ArrayList<String> sArrCheckSums = new ArrayList<String>();
							
					JSONArray jArrImagesHz = jo.getJSONArray("imagesHz");
					
					for(int j = 0; j < jArrImagesHz.length(); ++j) {
						JSONObject _jo = jArrImagesHz.getJSONObject(j);
						
						if (_jo.has("image")) {
							sArrImages.add(_jo.getString("image"));
							sArrCheckSums.add(_jo.getString("checkSum"));
						}
					}
					
					ad.setImageLandArray(sArrImages);
					ad.setImgLandCheckSumArray(sArrCheckSums);
				}
				
				if (hasValue(jo, "webViewUrl")) {
					ad.setWebViewUrl(jo.getString("webViewUrl"));
				}			
			} else if(adKind == 2) {
				if (hasValue(jo, "viewType")) {
					int viewType = jo.getInt("viewType");
					
					if (viewType == 0) {viewType = 1;}
					
					ad.setViewType(viewType);
				}
				
				if (hasValue(jo, "webViewUrl")) {
					ad.setWebViewUrl(jo.getString("webViewUrl"));
				}
			}
			
			// This sits outside the kind branch, so the portrait images are read for every kind,
			// including values other than 1 and 2.
			if (hasValue(jo, "imagesVt")) {
				ArrayList<String> sArrImages = new ArrayList<String>();
				ArrayList<String> sArrCheckSums = new ArrayList<String>();
						
				JSONArray jArrImagesVt = jo.getJSONArray("imagesVt");
				
				for(int j = 0; j < jArrImagesVt.length(); ++j) {
					JSONObject _jo = jArrImagesVt.getJSONObject(j);
					
					// Same skipping rule as "imagesHz": entries without "image" add nothing to
					// either list.
					if (_jo.has("image")) {
						sArrImages.add(_jo.getString("image"));
						sArrCheckSums.add(_jo.getString("checkSum"));
					}
				}
				
				ad.setImageArray(sArrImages);
				ad.setImgCheckSumArray(sArrCheckSums);
			}
			
			if (hasValue(jo, "contactNumber")) {
				ad.setContactNumber(jo.getString("contactNumber"));
			}
			
			if (hasValue(jo, "contactName")) {
				ad.setContactName(jo.getString("contactName"));
			}
			
			if (hasValue(jo, "age")) {
				ad.setAgeGroupTarget(jo.getInt("age"));
			}
			
			if (hasValue(jo, "gender")) {
				ad.setGenderTarget(jo.getInt("gender"));
			}
			
			if (hasValue(jo, "frequency")) {
				ad.setFrequency(jo.getInt("frequency"));
			}
			
			// "frequency_time" wins when it is non-zero. "frequency_term" is used only when the
			// time is absent or 0, and is multiplied by 24. For example, {"frequency_term":3}
			// gives 72, and {"frequency_time":5,"frequency_term":3} gives 5.
			int tempTerm = 0;
			
			if (hasValue(jo, "frequency_time")) {
				tempTerm = jo.getInt("frequency_time");
			}
			
			if (hasValue(jo, "frequency_term") && tempTerm == 0) {
				tempTerm = jo.getInt("frequency_term") * 24;
			}
			
			// Set on every pass that gets this far, as 0 when neither key is present.
			ad.setFrequencyTerm(tempTerm);
			
			if (hasValue(jo, "frequency_video_term")) {
				ad.setFrequencyVideoTerm(jo.getInt("frequency_video_term"));
			}
			
			if (hasValue(jo, "frequency_version")) {
				ad.setFrequencyVer(jo.getLong("frequency_version"));
			}
			
			if (hasValue(jo, "frequency_type")) {
				ad.setFrequencyType(jo.getString("frequency_type"));
			}
			
			if (hasValue(jo, "frequency_reset")) {
				ad.setFrequencyReset(jo.getString("frequency_reset"));
			}
			
			if (hasValue(jo, "campaign_idx")) {
				ad.setCampId(jo.getInt("campaign_idx"));
			}
			
			if (hasValue(jo, "dialog_title")) {
				ad.setDialogTitle(jo.getString("dialog_title"));
			}
			
			if (hasValue(jo, "description")) {
				ad.setDescription(jo.getString("description"));
			}
			
			if (hasValue(jo, "info_text")) {
				ad.setInfoText(jo.getString("info_text"));
			}
			
			// "iconImage" must be a JSON object; any other type throws and stops the parse here.
			if (hasValue(jo, "iconImage")) {
		        BannerImageDTO bannerImage = new BannerImageDTO();
		        
		        JSONObject _jo = jo.getJSONObject("iconImage");
		        
		        if (hasValue(_jo, "imageId")) {
		        	bannerImage.setImageId(_jo.getInt("imageId"));
				}
		        
		        if (hasValue(_jo, "image")) {
		        	bannerImage.setImage(_jo.getString("image"));
				}
		        
		        if (hasValue(_jo, "checkSum")) {
		        	bannerImage.setImgCheckSum(_jo.getString("checkSum"));
				}
		        
		        ad.setIconImage(bannerImage);
			}
			
			if (hasValue(jo, "autoplay")) {
				// Only the exact string "Y" enables autoplay; "y" or "N" disable it.
				ad.setAutoPlay(jo.getString("autoplay").equals("Y") ? true : false);
			}
			
			if (hasValue(jo, "fc")) {
				// Only the integer 1 turns on auto landing.
				ad.setIsAutoLanding(jo.getInt("fc") == 1 ? true : false);
			}
			
			// These are assigned last, so any earlier JSONException leaves them unset on the
			// returned DTO.
			ad.setCollectVersion(collectVersion);
			ad.setCollectIndex(collectIndex);
			ad.setCollectPackageNames(collectPackageNames);
		
		} catch (JSONException e) {
			AdLogger.logError(e.getMessage());
		}
		return ad;
	}
	
	/**
	 * Builds an AdBasicDTO like parseAdItem does, with no kind switch, plus right-button and
	 * dialog-image keys, then wraps it in a BannerBasicDTO that also holds the X-button flag, the
	 * banner images and the close targets. Returns null if parsing fails before the wrapper is
	 * created.
	 */
	private static BannerBasicDTO parseBannerItem(JSONObject jo, String collectVersion, String[] collectIndex, String[] collectPackageNames) {
		AdBasicDTO adDTO = new AdBasicDTO();
		// Stays null until every AdBasicDTO key has been read, so an early JSONException makes the
		// method return null.
		BannerBasicDTO banner = null;
		try {
			if (hasValue(jo, "id")) {
				adDTO.setId(jo.getInt("id"));
			}
			
			if (hasValue(jo, "type")) {
				adDTO.setType(jo.getInt("type"));
			}
			
			if (hasValue(jo, "packageName")) {
				adDTO.setPackageName(jo.getString("packageName"));
			}
			
			if (hasValue(jo, "url")) {
				String tempUrl = jo.getString("url");
				try {
					tempUrl = HtmlUtil.unescape(tempUrl);
				} catch (Exception e) {}
				
				adDTO.setUrl(tempUrl);
			}
			
			if (hasValue(jo, "marketDirectURL")) {
				adDTO.setMarketDirectURL(jo.getString("marketDirectURL"));
			}

			if (hasValue(jo, "tstorePID")) {
				adDTO.setTstorePid(jo.getString("tstorePID"));
			}

			if (hasValue(jo, "targetNetworkProvider")) {
				adDTO.setTargetOperator(jo.getInt("targetNetworkProvider"));
			}

			if (hasValue(jo, "targetAppPackageName")) {
				String tempTarget = jo.getString("targetAppPackageName");
				try {
					String[] arrTarget = tempTarget.split(",");
					
					if (arrTarget == null || arrTarget.length == 0) {
						adDTO.setTargetAppPackageNames(null);
					} else if ("".equals(arrTarget[0])) {
						adDTO.setTargetAppPackageNames(null);
					} else {
						adDTO.setTargetAppPackageNames(arrTarget);
					}
					
				} catch(Exception e) {
					adDTO.setTargetAppPackageNames(null);
				}
			}

			if (hasValue(jo, "targetNotExistPackageName")) {
				String tempTarget = jo.getString("targetNotExistPackageName");
				try {
					String[] arrTarget = tempTarget.split(",");
					
					if (arrTarget == null || arrTarget.length == 0) {
						adDTO.setTargetNotExistPackageNames(null);
					} else if ("".equals(arrTarget[0])) {
						adDTO.setTargetNotExistPackageNames(null);
					} else {
						adDTO.setTargetNotExistPackageNames(arrTarget);
					}
					
				} catch(Exception e) {
                    adDTO.setTargetAppPackageNames(null);
                }
			}

			if (hasValue(jo, "logicalTypeExist")) {
				adDTO.setLogicalTypeExist(jo.getInt("logicalTypeExist"));
			}

			if (hasValue(jo, "logicalTypeNotExist")) {
				adDTO.setLogicalTypeNotExist(jo.getInt("logicalTypeNotExist"));
			}

			if (hasValue(jo, "ignoreAppExist")) {
				int ignoreAppExist = jo.getInt("ignoreAppExist");
				
				if(ignoreAppExist == 0){
					adDTO.setExecuteType(false);
				}else if(ignoreAppExist == 1){
					adDTO.setExecuteType(true);
				}else{
					adDTO.setExecuteType(false);
				}
				
			}
			
			if (hasValue(jo, "useRightBtn")) {
				// Only 1 turns the right button on; any other integer turns it off.
				int useRightBtn = jo.getInt("useRightBtn");
				
				if (useRightBtn == 1) {
					adDTO.setUseRightBtn(true);
				} else {
					adDTO.setUseRightBtn(false);
				}
			}
			
			if (hasValue(jo, "right_btn_type")) {
				adDTO.setRightBtnImage(jo.getInt("right_btn_type"));
			}
			
			// Read for every banner, with the same rule of 0 becoming 1.
			if (hasValue(jo, "viewType")) {
				int viewType = jo.getInt("viewType");
				
				if (viewType == 0) {viewType = 1;}
				
				adDTO.setViewType(viewType);
			}
			
			if (hasValue(jo, "webViewUrl")) {
				adDTO.setWebViewUrl(jo.getString("webViewUrl"));
			}
			
			if (hasValue(jo, "appName")) {
				adDTO.setAppName(jo.getString("appName"));
			}
			
			if (hasValue(jo, "contactNumber")) {
				adDTO.setContactNumber(jo.getString("contactNumber"));
			}
			
			if (hasValue(jo, "contactName")) {
				adDTO.setContactName(jo.getString("contactName"));
			}
			
			if (hasValue(jo, "age")) {
				adDTO.setAgeGroupTarget(jo.getInt("age"));
			}
			
			if (hasValue(jo, "gender")) {
				adDTO.setGenderTarget(jo.getInt("gender"));
			}
			
			if (hasValue(jo, "frequency")) {
				adDTO.setFrequency(jo.getInt("frequency"));
			}
			
			int tempTerm = 0;
			
			if (hasValue(jo, "frequency_time")) {
				tempTerm = jo.getInt("frequency_time");
			}
			
			if (hasValue(jo, "frequency_term") && tempTerm == 0) {
				tempTerm = jo.getInt("frequency_term") * 24;
			}
			
			adDTO.setFrequencyTerm(tempTerm);
			
			if (hasValue(jo, "frequency_video_term")) {
				adDTO.setFrequencyVideoTerm(jo.getInt("frequency_video_term"));
			}
			
			if (hasValue(jo, "frequency_version")) {
				adDTO.setFrequencyVer(jo.getLong("frequency_version"));
			}
			
			if (hasValue(jo, "frequency_type")) {
				adDTO.setFrequencyType(jo.getString("frequency_type"));
			}
			
			if (hasValue(jo, "frequency_reset")) {
				adDTO.setFrequencyReset(jo.getString("frequency_reset"));
			}
			
			if (hasValue(jo, "campaign_idx")) {
				adDTO.setCampId(jo.getInt("campaign_idx"));
			}
			
			if (hasValue(jo, "dialog_title")) {
				adDTO.setDialogTitle(jo.getString("dialog_title"));
			}
			
			if (hasValue(jo, "description")) {
				adDTO.setDescription(jo.getString("description"));
			}
			
			if (hasValue(jo, "info_text")) {
				adDTO.setInfoText(jo.getString("info_text"));
			}
			
			if (hasValue(jo, "iconImage")) {
		        BannerImageDTO bannerImage = new BannerImageDTO();
		        
		        JSONObject _jo = jo.getJSONObject("iconImage");
		        
		        if (hasValue(_jo, "imageId")) {
		        	bannerImage.setImageId(_jo.getInt("imageId"));
				}
		        
		        if (hasValue(_jo, "image")) {
		        	bannerImage.setImage(_jo.getString("image"));
				}
		        
		        if (hasValue(_jo, "checkSum")) {
		        	bannerImage.setImgCheckSum(_jo.getString("checkSum"));
				}
		        
		        adDTO.setIconImage(bannerImage);
			}
			
			if (hasValue(jo, "autoplay")) {
				adDTO.setAutoPlay(jo.getString("autoplay").equals("Y") ? true : false);
			}
			
			// Each "dialogItem" entry becomes a BannerImageDTO, even one with none of the three
			// keys, so the list length always matches the array length.
			if (hasValue(jo, "dialogItem")) {
				ArrayList<BannerImageDTO> dialogImages = new ArrayList<BannerImageDTO>();
				JSONArray jArr = jo.getJSONArray("dialogItem");
				int len = jArr.length();
				
				for (int j = 0; j < len; ++j) {
					BannerImageDTO dialogImage = new BannerImageDTO();
					
					JSONObject _jo = jArr.getJSONObject(j);
					
					if (hasValue(_jo, "imageId")) {
						dialogImage.setImageId(_jo.getInt("imageId"));
					}
					
					if (hasValue(_jo, "image")) {
						dialogImage.setImage(_jo.getString("image"));
					}
					
					if (hasValue(_jo, "checkSum")) {
						dialogImage.setImgCheckSum(_jo.getString("checkSum"));
					}
					
					dialogImages.add(dialogImage);
				}
				
				adDTO.setDialogItem(dialogImages);
			}
			
			if (hasValue(jo, "fc")) {
				adDTO.setIsAutoLanding(jo.getInt("fc") == 1 ? true : false);
			}
			
			adDTO.setCollectVersion(collectVersion);
			adDTO.setCollectIndex(collectIndex);
			adDTO.setCollectPackageNames(collectPackageNames);
			
			// Created only after all the collect values are set, so a returned banner always holds
			// a complete AdBasicDTO.
			banner = new BannerBasicDTO(adDTO);
			
			if (hasValue(jo, "isShowXbtn")) {
				int isShowXbtn = jo.getInt("isShowXbtn");
				
				// Only 1 shows the X button; any other value hides it.
				if (isShowXbtn == 1) {
					banner.setShowXbtn(true);
				} else {
					banner.setShowXbtn(false);
				}
			}
			
			ArrayList<BannerImageDTO> bannerImages = new ArrayList<BannerImageDTO>();
			// "bannerItem" is required. If it is missing, the banner built above is still
			// returned, but without an image list or close targets.
			JSONArray jArrBA = jo.getJSONArray("bannerItem");		
			int len = jArrBA.length();
			
            for(int i = 0; i < len; ++i) {
            	BannerImageDTO bannerImage = new BannerImageDTO();
                
                JSONObject _jo = jArrBA.getJSONObject(i);
                
                if (hasValue(_jo, "imageId")) {
                	bannerImage.setImageId(_jo.getInt("imageId"));
				}
                
                if (hasValue(_jo, "image")) {
                	bannerImage.setImage(_jo.getString("image"));
				}
                
                if (hasValue(_jo, "checkSum")) {
                	bannerImage.setImgCheckSum(_jo.getString("checkSum"));
				}
                
                // Each entry is added even when it has no "image", so positions match the JSON
                // array.
                bannerImages.add(bannerImage);
            }
            
            banner.setImageList(bannerImages);
            
            // Uses the same comma rule as the target package names: an empty string, or one
            // starting with a comma, stores null.
            if (hasValue(jo, "close_package")) {
				String tempTarget = jo.getString("close_package");
				try {
					String[] arrTarget = tempTarget.split(",");
					
					if (arrTarget == null || arrTarget.length == 0) {
						banner.setCloseTarget(null);
					} else if ("".equals(arrTarget[0])) {
						banner.setCloseTarget(null);
					} else {
						banner.setCloseTarget(arrTarget);
					}
					
				} catch(Exception e) {
					banner.setCloseTarget(null);
				}
			}
            
		} catch (JSONException e) {
			// The banner is returned as it stood when the exception was thrown, or null if it had
			// not been created yet.
			AdLogger.logError(e.getMessage());
		}
		
		return banner;
	}

	// True only when the key is present and not JSON null
	private static boolean hasValue(JSONObject jo, String key) {
		return jo.has(key) && !jo.isNull(key);
	}
}
