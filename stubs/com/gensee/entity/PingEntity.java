/* Stand-in for the Gensee SDK (live-class service, not served here): a network line the live player offers; no members are called. */
package com.gensee.entity;

public class PingEntity {
}
