/* Stand-in for the Getui push SDK (not served here): debug log sink. */
package com.igexin.sdk;

public interface IUserLoggerInterface {
    void log(String message);
}
