/*
 * Stand-in for the Gensee SDK (live-class service, not served here): the live player. It renders
 * nothing; join answers on the main looper with onJoin(6) then onVideoBegin, or onErr(-1) without
 * parameters. leave and release fire nothing; audioSet/videoSet do nothing, as nothing plays.
 */
package com.gensee.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gensee.entity.InitParam;

public class Player {
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnPlayListener listener;

    public void join(Context context, InitParam param, OnPlayListener l) {
        listener = l;
        main.post(() -> {
            if (listener != l) {
                return;
            }
            if (param == null || param.getNumber() == null) {
                l.onErr(-1);
                return;
            }
            l.onJoin(6);
            l.onVideoBegin();
        });
    }

    public void leave() {
        listener = null;
    }

    public void release(Context context) {
        listener = null;
    }

    /** closes (true) or opens the sound */
    public void audioSet(boolean close) {
    }

    /** closes (true) or opens the picture */
    public void videoSet(boolean close) {
    }
}
