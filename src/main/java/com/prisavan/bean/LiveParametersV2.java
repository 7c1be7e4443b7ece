/*
 * Holds live-room settings read from JSON as text fields, plus a nested ParametersBean for the
 * room connection values. Every field has only a getter, so values arrive by field-level
 * deserialization and stay null when absent.
 */
package com.prisavan.bean;

/**
 * 直播参数（JSON）：state 为 "vod" 时是回放；parameters 为展视直播间参数
 */
public class LiveParametersV2 {
    /**
     * Tested against the string vod to tell replay from live. A missing state is null, so the
     * comparison has to start from the literal.
     */
    private String state;
    private String title;
    private String talkroomid;
    private String livetype;
    private String livesource;
    private String kejiancover;
    private String kejian;
    private String kejianId;
    /**
     * The start and end times are kept as raw strings; they are not parsed or validated here.
     */
    private String liveStartTime;
    private String liveEndTime;
    private ParametersBean parameters;

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getTalkroomid() {
        return talkroomid;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getLivesource() {
        return livesource;
    }

    public String getKejiancover() {
        return kejiancover;
    }

    public String getKejian() {
        return kejian;
    }

    public String getKejianId() {
        return kejianId;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public String getLiveEndTime() {
        return liveEndTime;
    }

    public ParametersBean getParameters() {
        return parameters;
    }

    /**
     * Nested holder for the room connection settings. Like the outer type, it exposes getters
     * only.
     */
    public static class ParametersBean {
        private String domain;
        private String number;
        private String studentClientToken;
        private String replaynumber;
        private String studentToken;
        private String serviceType;
        /**
         * Held as a primitive long, so an absent uid reads 0 rather than null, unlike the string
         * fields around it.
         */
        private long uid;
        private String sdkid;
        private String replaysdkid;

        public String getDomain() {
            return domain;
        }

        public String getNumber() {
            return number;
        }

        public String getStudentClientToken() {
            return studentClientToken;
        }

        public String getReplaynumber() {
            return replaynumber;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public String getServiceType() {
            return serviceType;
        }

        public long getUid() {
            return uid;
        }

        public String getSdkid() {
            return sdkid;
        }

        public String getReplaysdkid() {
            return replaysdkid;
        }
    }
}
