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

	public static class CourseListBean {
		private String id;
		private String title;
	}
}
