/*
 * Decides whether a course code is allowed: five fixed codes are rejected and every other value
 * passes, including null, because TextUtils.equals never matches null against a literal.
 */
package com.prisavan;

import android.text.TextUtils;

public class CourseCodeFilter {
    public static boolean isCourseCodeAllowed(String courseCode) {

        return !TextUtils.equals("5", courseCode) &&
               !TextUtils.equals("6", courseCode) &&
               !TextUtils.equals("293", courseCode) &&
               !TextUtils.equals("46", courseCode) &&
               !TextUtils.equals("11", courseCode);
    }
}
