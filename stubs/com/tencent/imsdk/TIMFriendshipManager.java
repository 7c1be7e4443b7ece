/* Stand-in for the Tencent IM SDK (native, not served here): the logged-in user's profile. */
package com.tencent.imsdk;

import java.util.HashMap;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** keys Tag_Profile_IM_Nick and Tag_Profile_IM_Image */
    public void modifySelfProfile(HashMap<String, Object> profile, TIMCallBack callBack) {
        // Other profile keys are ignored yet still reported as success, unlike the real SDK, which
        // sets those fields too.
        TIMManager manager = TIMManager.getInstance();
        manager.main.post(() -> {
            if (manager.loginUser == null) {
                callBack.onError(6014, "not logged in");
                return;
            }
            TIMUserProfile self = ImServer.profile(manager.loginUser);
            if (profile.get("Tag_Profile_IM_Nick") != null) {
                self.nickName = (String) profile.get("Tag_Profile_IM_Nick");
            }
            if (profile.get("Tag_Profile_IM_Image") != null) {
                self.faceUrl = (String) profile.get("Tag_Profile_IM_Image");
            }
            callBack.onSuccess();
        });
    }
}
