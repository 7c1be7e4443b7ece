/* Stand-in for the Gensee SDK (live-class service, not served here): an entity the players report; no members are called. */
package com.gensee.entity;

public class LiveInfo {
}
