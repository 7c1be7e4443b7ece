/* Stand-in for the Gensee SDK (live-class service, not served here): what a room or replay is opened with; the stand-in site reads only the number. */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
    private String number;

    public void setDomain(String domain) {
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setJoinPwd(String joinPwd) {
    }

    public void setNickName(String nickName) {
    }

    public void setServiceType(ServiceType serviceType) {
    }

    public void setUserId(long userId) {
    }

    public void setDownload(boolean download) {
    }
}
