/*
 * Maps an integer course type to its display label through a fixed switch. Types 1, 2 and 4 to 9
 * have labels, while 3, 0, negative numbers and any other value give an empty string.
 */
package com.prisavan;

public class CourseTypeNames {

    public static String getCourseTypeName(int type) {
        switch (type) {
            case 1:
                return "\u6807\u51c6\u73ed";
            case 2:
                return "VIP\u73ed";
            case 4:
                return "\u57fa\u7840\u73ed";
            case 5:
                return "\u8003\u524d\u4e32\u8bb2\u73ed";
            case 6:
                return "\u65e0\u5fe7\u73ed";
            case 7:
                return "\u76f4\u64ad\u8bfe\u7a0b";
            case 8:
                return "\u8003\u70b9\u7cbe\u8bb2\u73ed";
            case 9:
                return "\u4e60\u9898\u7cbe\u8bb2\u73ed";
            default:
                return "";
        }
    }
}
