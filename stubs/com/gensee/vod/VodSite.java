/*
 * Stand-in for the Gensee SDK (live-class service, not served here): the replay site. The replay of
 * a room is the one numbered by its InitParam; its size is the length of <gensee.site>/vod/<id>
 * (the site the API stand-in serves). Answers come on the main looper.
 */
package com.gensee.vod;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.InitParam;
import com.gensee.entity.QAMsg;
import com.gensee.entity.VodObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class VodSite {
    public interface OnVodListener {
        void onVodObject(String vodId);

        void onVodDetail(VodObject vodObject);

        void onVodErr(int err);

        void onChatHistory(String vodId, List<ChatMsg> list, int pageIndex, boolean more);

        void onQaHistory(String vodId, List<QAMsg> list, int pageIndex, boolean more);
    }

    /** onVodErr: the replay number is missing / the site did not answer / no such replay */
    private static final int ERR_PARAM = -100;
    private static final int ERR_NETWORK = -104;
    private static final int ERR_NO_VOD = 15;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnVodListener listener;

    public VodSite(Context context) {
    }

    /**
     * The replay site needs no global set-up here; init and release do nothing.
     */
    public static void init(Context context, Object callback) {
    }

    public static void release() {
    }

    public void setVodListener(OnVodListener listener) {
        this.listener = listener;
    }

    public void getVodObject(InitParam param) {
        main.post(() -> {
            if (param == null || param.getNumber() == null || param.getNumber().isEmpty()) {
                listener.onVodErr(ERR_PARAM);
            } else {
                // Answers with the number itself as the replay id, without asking the site; the
                // real Gensee SDK looks the replay up on its server first.
                listener.onVodObject(param.getNumber());
            }
        });
    }

    public void getVodDetail(String vodId) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("gensee.site", "") + "/vod/" + vodId).openConnection();
                int code = conn.getResponseCode();
                long length = conn.getContentLengthLong();
                conn.disconnect();
                main.post(() -> {
                    if (code == 200) {
                        listener.onVodDetail(new VodObject(length));
                    } else {
                        listener.onVodErr(ERR_NO_VOD);
                    }
                });
            } catch (Exception e) {
                main.post(() -> listener.onVodErr(ERR_NETWORK));
            }
        }).start();
    }
}
