/* Stand-in for the Gensee SDK (live-class service, not served here): a message/document entity the player reports; no members are called. */
package com.gensee.entity;

public class BroadCastMsg {
}
