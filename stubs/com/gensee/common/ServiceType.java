/* Stand-in for the Gensee SDK (live-class service, not served here): the kind of room joined. */
package com.gensee.common;

public enum ServiceType {
    WEBCAST, TRAINING
}
