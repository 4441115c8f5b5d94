/*
 * Holds mutable static SDK settings and builds the ad-server endpoint URLs. Each URL getter reads
 * a base URL stored under a key (key_gateway_url, key_ad_url or key_report_url) via StorageUtil.
 * For most of them it appends a fixed path to that base and falls back to a built-in default when
 * the stored value is null or empty. buildYoutubePlayerHtml produces a standalone HTML page that
 * embeds a muted YouTube IFrame player and reports player events to the host through a
 * window.GarriDor JavaScript object.
 */
package com.co.garridor.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.StorageUtil;

/**
 * Shared SDK flags, cache paths and server URLs.
 */
public class AdUrls {
    // / ad flag
    public static boolean enabled = true;

    // / retry delay
    public static int retryDelayMs = 1500;

    // / timeout
    public static int timeoutMs = 1500;

    // / verbose log
    public static boolean verbose = false;

    // / debugging mode
    public static boolean debugFlag = false;

    // / req count
    public static int count = 0;

    // / Priority Key
    public static String priorityKey = "priority";

    // / ad root path
    public static String adDataPath = "Android/data/com.shallewad/";

    // / ad cache root path
    public static String adInfoPath = "Android/data/com.shallewad.info/";

    // / ad cache img path
    public static String imgNoMediaPath = "Android/data/com.shallewad.info/img/.nomedia";

    /**
     * Unlike the other getters, a stored gateway value is returned as-is with no path appended.
     */
    public static String getGatewayUrl(Context context) {
        String url = StorageUtil.getString(context, "key_gateway_url");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        return "http://gateway.adnetwork.example:10800/2.0/json/gateway";
    }

    /**
     * The suffix is concatenated with no separator, so the stored base must end with a slash. A
     * base ending in "/" gives base + "json/interstitialInfo", while one without it would merge
     * the last path segment with "json".
     */
    public static String getInterstitialUrl(Context context) {
        String url = StorageUtil.getString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/interstitialInfo";
        }
        return "http://203.0.113.10:9800/json/interstitialInfo";
    }

    /**
     * Used by ScrollBannerLoader.load. The stored key_ad_url base takes precedence over the
     * default whenever it is non-empty.
     */
    public static String getScrollBannerUrl(Context context) {
        String url = StorageUtil.getString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/scrollBanner";
        }
        return "http://203.0.113.10:9800/json/scrollBanner";
    }

    public static String getBannerInfoUrl(Context context) {
        String url = StorageUtil.getString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/bannerInfo";
        }
        return "http://203.0.113.10:9800/json/bannerInfo";
    }

    public static String getExtraInfoUrl(Context context) {
        String url = StorageUtil.getString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/shitInfo";
        }
        return "http://203.0.113.10:9800/json/shitInfo";
    }

    public static String getClosePopUrl(Context context) {
        String url = StorageUtil.getString(context, "key_ad_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/closePop";
        }
        return "http://203.0.113.10:9800/json/closePop";
    }

    /**
     * The report getters read key_report_url rather than key_ad_url, so report traffic can point
     * at a different host from ad traffic.
     */
    public static String getClickReportUrl(Context context) {
        String url = StorageUtil.getString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url+ "json/report/click";
        }
        return "http://203.0.113.10:9800/json/report/click";
    }

    public static String getRequestReportUrl(Context context) {
        String url = StorageUtil.getString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/request";
        }
        return "http://203.0.113.10:9800/json/report/request";
    }

    /**
     * Appends "device/update", not a path under "json/" like the other report getters.
     */
    public static  String getDeviceUpdateUrl(Context context) {
        String url = StorageUtil.getString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "device/update";
        }
        return "http://203.0.113.10:9800/device/update";
    }

    public static String getInstallReportUrl(Context context) {
        String url = StorageUtil.getString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/install";
        }
        return "http://203.0.113.10:9800/json/report/install";
    }

    public static String getShowReportUrl(Context context) {
        String url = StorageUtil.getString(context, "key_report_url");
        if (!TextUtils.isEmpty(url)) {
            return url + "json/report/show";
        }
        return "http://203.0.113.10:9800/json/report/show";
    }

    /**
     * Builds the page as one string with no line breaks. The catch only logs, so on an exception
     * the partly built text is returned.
     */
    public static String buildYoutubePlayerHtml(String videoId, boolean isAutoPlay) {
        StringBuilder result = new StringBuilder();

        try {
            result.append("<html>");
            result.append("<head>");
            result.append("<script>");
            result.append("var player;");

            // Load the IFrame Player API code asynchronously.
            result.append("if(document.getElementById('iframe_api') === null){");
            result.append("var tag = document.createElement('script');");
            result.append("tag.src = \"https://www.youtube.com/iframe_api\";");
            result.append("var firstScriptTag = document.getElementsByTagName('script')[0];");
            result.append("firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);");
            result.append("} else {");
            // In the other branch the YouTube API itself calls the global onYouTubeIframeAPIReady
            // once its script loads, which is why that function name must not change.
            result.append("onYouTubeIframeAPIReady();");
            result.append("}");

            // Replace the 'player' element with an <iframe> and
            // YouTube player after the API code downloads.
            result.append("function onYouTubeIframeAPIReady() {");
            result.append("player = new YT.Player('player', {");
            result.append("height: '100%',");
            result.append("width: '100%',");
            // The id is escaped because it is placed inside a single-quoted JavaScript literal
            // within an inline script.
            result.append("videoId: '" + escapeJsString(videoId) + "',");
            result.append("playerVars: {");
            result.append("controls : 0,");
            result.append("showinfo : 0,");
            result.append("rel : 0,");
            result.append("modestbranding: 1,");
            result.append("disablekb: 1,");
            result.append("autohide : 1");
            result.append("},");
            result.append("events: {");
            result.append("'onStateChange': onPlayerStateChange,");
            result.append("'onReady': onPlayerReady,");
            result.append("'onError': onError");
            result.append("}");
            result.append("});");
            result.append("}");

            result.append("function onPlayerStateChange(event) {");
            // Forwards each player state code to the host. This and checkTime require the WebView
            // to expose a JavaScript object named GarriDor.
            result.append("window.GarriDor.stateChange(event.data)");
            result.append("}");

            result.append("function onPlayerReady(event) {");
            // The video is always muted on ready. Playback starts only if isAutoPlay was true when
            // the page was built.
            result.append("if(player) { event.target.mute();");
            if (isAutoPlay) result.append("event.target.playVideo();");
            result.append("}}");

            result.append("function onError(event) {");
            result.append("console.log(JSON.stringify(event))");
            result.append("}");

            // Reports the current playback time to the host and then pauses the video.
            result.append("function getPlayTime() {");
            result.append("var time = player.getCurrentTime();");
            result.append("window.GarriDor.checkTime(time);");
            result.append("player.pauseVideo();");
            result.append("}");

            result.append("function setMute() {");
            result.append("if(player) player.mute();");
            result.append("}");

            result.append("function setUnMute() {");
            result.append("if(player) player.unMute();");
            result.append("}");

            result.append("function play() {");
            result.append("if(player) player.playVideo();");
            result.append("}");

            result.append("function pause() {");
            result.append("if(player) player.pauseVideo();");
            result.append("}");

            result.append("</script>");
            result.append("</head>");
            result.append("<body style=\"margin : 0;\">");

            // The <iframe> (and video player) will replace this <div> tag.
            result.append("<div id='player' style=\"width=100%; height=100%;\">");
            result.append("</div>");

            result.append("</body>");
            result.append("</html>");

        } catch (Exception e) {
            AdLogger.logException(e);
        }

        return result.toString();
    }

    // Escapes a value for use inside a single-quoted JavaScript string in an inline script
    private static String escapeJsString(String value) {
        // A null id yields the text null, which between the surrounding quotes becomes the literal
        // video id 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are escaped first so the backslashes added for quotes are not doubled. For
        // example, a'b becomes a\'b. Turning "<" into \x3c keeps a "</script>" inside the id from
        // ending the inline script block.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
    }
}
