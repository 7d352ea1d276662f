/*
 * Plain holder for a holiday category's name, id, note and description.
 */
package com.android.liantong.model;

public class HolidayType 
{
    public String name;
    public String id;
    public String note;
    public String desc;
}
