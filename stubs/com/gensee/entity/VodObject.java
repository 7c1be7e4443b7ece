/* Stand-in for the Gensee SDK (live-class service, not served here): a replay's details. */
package com.gensee.entity;

public class VodObject {
    private final long storage;

    public VodObject(long storage) {
        this.storage = storage;
    }

    /** size of the replay in bytes */
    public long getStorage() {
        return storage;
    }
}
