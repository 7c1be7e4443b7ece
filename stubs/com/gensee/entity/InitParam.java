/* Stand-in for the Gensee SDK (live-class service, not served here): what a room or replay is opened with. */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	private String domain;
	private String number;
	private String joinPwd;
	private String nickName;
	private ServiceType serviceType;
	private long userId;
	private boolean download;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}
}
