/*
 * Holds the list of subject categories, each with an id and a title. The list field has no setter
 * and starts as null.
 */
package com.prisavan.bean;

import java.util.List;

/**
 * 所有科目分类
 */
public class HomeSelectCourse {
    private List<CourseListBean> courseList;

    public List<CourseListBean> getCourseList() {
        return courseList;
    }

    /**
     * Each entry has setters too, so entries can be built or changed by callers.
     */
    public static class CourseListBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
