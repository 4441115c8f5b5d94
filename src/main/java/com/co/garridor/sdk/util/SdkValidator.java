package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.co.garridor.sdk.model.AdResponse;

public class SdkValidator {

	public static final String[] requiredPermissions = new String[] {
			"android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE",
	};
	
	/**
	 * This returns the first required permission that is not granted, or "OK" when all of them are
	 * granted.
	 */
	public static String checkPermissions(Context ctx) {
		
		for (int i = 0; i < requiredPermissions.length; i++) {
			String permission = requiredPermissions[i];
			if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return permission;
			}
		}
		return "OK"; 
	}
	
	/**
	 * The config passes only when its adService is 1 and its checkFlag is not 1. A checkFlag of 1 marks a
	 * server check period, whose start and end are saved. Otherwise they are cleared to 0. noAdId
	 * (ServerCheckTask's flag: no advertising ID was stored) picks which cause a refusal logs.
	 */
	public static boolean validateAdConfig(Context ctx, AdResponse config, boolean noAdId) {
		if(config == null) return false;
		
		boolean hasError = false;
		boolean errorServer = false;
		
		if(config.getAdService() != 1) {
			hasError = true;
			
			if(noAdId) {
				Log.e("GarriDor", "Google Advertising ID를 확인할 수 없습니다. 사용자메뉴얼의 프로젝트 설정(Google-play-services_lib)을 참고해 주세요.");
			}
			else {
				int appKey = SystemUtil.getAppKey(ctx);
				Log.e("GarriDor", "AndroidManifest.xml 에설정된 GarriDor_AppKey:("+appKey+")는  키가 올바르지 않거나  승인되지 않은 키 입니다.");
			}
		}
		
		// 서버 체크 기간 정보 저장
		if(config.getCheckFlag() == 1) 
		{
			errorServer = true;
			StorageUtil.putBoolean(ctx, "key_is_server_check_period", true);
			StorageUtil.putLong(ctx, "key_server_check_start", config.getStartTime());
			StorageUtil.putLong(ctx, "key_server_check_end", config.getEndTime());
		}
		else 
		{
			StorageUtil.putBoolean(ctx, "key_is_server_check_period", false);
			StorageUtil.putLong(ctx, "key_server_check_start", 0);
			StorageUtil.putLong(ctx, "key_server_check_end", 0);
		}

		return !hasError && !errorServer;
	}
}
