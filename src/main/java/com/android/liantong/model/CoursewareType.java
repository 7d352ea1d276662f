/*
 * Plain holder for one courseware category, with an image link and a sort position.
 */
package com.android.liantong.model;

public class CoursewareType 
{
	public String name;
	public String id;
	public String imgUrl;
	public String levelGrade;
	public String flagCourse;
	public int index;
	public int orderBy;//序号用于排序
}
