/*
 * Builds the signed query for ad requests, checks a task parsed from a response, and starts
 * downloads. buildRequestUrl reads the stored URL prefix, app id, secret key, user id and device
 * id, then appends a timestamp, a digest verifier and emulator flags; AdBannerView adds the size
 * and type afterwards. findValidAd decodes a response, parses an AdTask, reports its server time,
 * and accepts the task only if its content, download URL and package name are all non-empty.
 * startDownloadTask runs a DownloadTask with an optional error message and handler.
 */
package com.sydedor.AdPublisher.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sydedor.AdPublisher.Digests;
import com.sydedor.AdPublisher.task.AdTask;
import com.sydedor.AdPublisher.task.AdTaskManager;
import com.sydedor.AdPublisher.service.AdsService;
import com.sydedor.AdPublisher.utils.ConfigPreferences;
import com.sydedor.AdPublisher.utils.DownloadTask;
import com.sydedor.AdPublisher.utils.SystemUtils;

public class AdRequestHelper {

    /** 构造请求广告参数的url */
    public static String buildRequestUrl(Context context) {
        String url = ConfigPreferences.getInstance(context).getString("dtn_sdk_key_url_param", "");
        String appid = ConfigPreferences.getInstance(context).getString("dtn_sdk_key_app_id", "");
        String userId =
                ConfigPreferences.getInstance(context).getString("dtn_sdk_key_client_user_id", "");
        String deviceid =
                ConfigPreferences.getInstance(context).getString("dtn_sdk_key_device_id", "");
        // 此处为应用的secretKey
        String secretKey =
                ConfigPreferences.getInstance(context).getString("dtn_sdk_key_secret_key", "");

        // 时间戳取当前时间
        String timestamp = String.valueOf(System.currentTimeMillis());
        // 验证码
        String verifier = Digests.digest(appid + secretKey + timestamp + deviceid + userId);

        // The verifier covers appid, secretKey, timestamp, deviceid and userId joined in that
        // order, so changing the order or any value changes the digest. Each parameter ends with
        // "&" so that callers can append more directly.
        url += "timestamp=" + timestamp + "&";
        url += "verifier=" + verifier + "&";
        url += "em=" + SystemUtils.getEmulatorFlags() + "&";
        // Only spaces are escaped here; other characters pass through unchanged.
        url = url.replaceAll(" ", "%20");
        return url;
    }
    
    public static AdTask findValidAd(Context context, String urlResp) {
        urlResp = SystemUtils.decode(urlResp);
        AdTask task = AdTaskManager.getInstance(context).parseTask(urlResp);
        if(task != null) {
            // 上报服务器时间
            AdsService.callServiceNewTaskGet(context, task.getServerTime());
            // The server time has already been reported by this point, so it is sent even for a
            // task that these checks then reject.
            if (TextUtils.isEmpty(task.getContent())) {
                // 广告内容为空,则放弃本次广告展示
                return null;
            }
            if (TextUtils.isEmpty(task.getDownloadUrl())) {
                // 应用下载地址为空,放弃本次广告展示
                return null;
            }
            if (TextUtils.isEmpty(task.getPackageName())) {
                // 应用包名为空,放弃本次广告展示
                return null;
            }
            return task;
        } else {
            return null;
        }
    }
    
    public static void startDownloadTask(Context context, String url, String packageName, String name, String msg, Handler handler) {
        DownloadTask task = new DownloadTask(context, url, packageName, name);
        
        if(!TextUtils.isEmpty(msg)) {
            task.setErrorMessage(msg);
        }
        
        if(handler != null) {
            task.setHandler(handler);
        }

        // The URL is given both to the constructor and to execute.
        task.execute(url);
    }
}
