/* Stand-in for the Gensee SDK (live-class service, not served here): a user the live player reports; no members are called. */
package com.gensee.routine;

public class UserInfo {
}
