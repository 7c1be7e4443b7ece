/* Stand-in for the Tencent IM SDK (native, not served here): new-message listener. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** @return true when the listener consumed the messages */
    boolean onNewMessages(List<TIMMessage> msgs);
}
