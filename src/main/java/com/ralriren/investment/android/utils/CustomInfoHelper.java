/*
 * Reads build and channel details from the app's manifest meta-data in init and keeps them in
 * static fields, which the getters, the version-type checks and infoToString read. init must run
 * before those readers; until then they return the initial values. If the package lookup fails, no
 * meta-data field is updated.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralriren.investment.android.common.AppHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CustomInfoHelper {
	private static final String TAG = CustomInfoHelper.class.getSimpleName();

	/**
	 * 版本类型
	 */
	private static String sVersionType = "";
	/**
	 * 构建时间
	 */
	private static String sAppBuildTime = "";
	/**
	 * 包来源
	 */
	private static String sPackageFrom = "";
	/**
	 * 提交ID
	 */
	private static String sAppCommitId = "";
	/**
	 * 当前分支
	 */
	private static String sAppBranch = "";
	/**
	 * 友盟渠道
	 */
	private static String sUMengChannel = "";

	private CustomInfoHelper() {}

	/**
	 * 初始化常用信息
	 */
	public static void init(Context context){
		PackageManager packageManager = context.getPackageManager();
		String appBuildTimeOrigin="";
		try{
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			sUMengChannel = getMetaDataField(info, "UMENG_CHANNEL");
			sVersionType = getMetaDataField(info, "VERSION_TYPE");
			sAppCommitId = getMetaDataField(info, "COMMIT_ID");
			sPackageFrom = getMetaDataField(info, "PACKAGE_FROM");
			sAppBranch = getMetaDataField(info, "BRANCH");
			appBuildTimeOrigin = getMetaDataField(info, "BUILD_TIME");
		}catch (PackageManager.NameNotFoundException ignored){
		}

		// Converts BUILD_TIME from yyyyMMdd_HHmmss to yyyy-MM-dd HH:mm:ss. If parsing fails, the
		// ParseException is swallowed and sAppBuildTime keeps its earlier value.
		SimpleDateFormat dateFormat = AppHelper.getSdf("yyyyMMdd_HHmmss");
		SimpleDateFormat dateFormatTarget = AppHelper.getSdf("yyyy-MM-dd HH:mm:ss");
		try {
			sAppBuildTime = dateFormatTarget.format(dateFormat.parse(appBuildTimeOrigin));
		} catch (ParseException ignored) {
		}
	}

	public static String getVersionType() {
		return sVersionType;
	}

	public static String getAppBuildTime() {
		return sAppBuildTime;
	}

	public static String getPackageFrom() {
		return sPackageFrom;
	}

	public static String getAppCommitId() {
		return sAppCommitId;
	}

	public static String getAppBranch() {
		return sAppBranch;
	}

	public static String getUMengChannel() {
		return sUMengChannel;
	}

	public static boolean isDebugVersion(){
		// Compares VERSION_TYPE ignoring case. An absent key, stored as the text "null", matches
		// neither this check nor isTestVersion.
		return "debug".equalsIgnoreCase(sVersionType);
	}

	public static boolean isTestVersion(){
		return "test".equalsIgnoreCase(sVersionType);
	}

	private static String getMetaDataField(ApplicationInfo applicationInfo, String field){
		// String.valueOf(Object) turns a missing key into the text "null" rather than a null
		// reference.
		return String.valueOf(applicationInfo.metaData.get(field));
	}

	public static String infoToString() {
		return "GeneralInfoHelper{" +
				"versionType=" + sVersionType +
				", appBuildTime=" + sAppBuildTime +
				", packageFrom=" + sPackageFrom +
				", appCommitId=" + sAppCommitId +
				", branch=" + sAppBranch +
				", UMengChannel=" + sUMengChannel +
				'}';
	}
}
