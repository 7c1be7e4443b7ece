package useragent;

import android.content.Context;

import com.google.android.exoplayer2.util.Util;

/**
 * 播放器请求使用的 User-Agent
 */
public class UserAgents {

    /**
     * 形如 "应用名/版本号 (Linux;Android 版本) ExoPlayerLib/版本"
     */
    public static String getUserAgent(Context context, String applicationName) {
        return Util.getUserAgent(context, applicationName);
    }
}
