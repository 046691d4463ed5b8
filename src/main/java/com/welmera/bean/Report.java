/*
 * Bare holder: fields start null and false until callers set them.
 */
package com.welmera.bean;

/**
 * A report reason row for ReportAdapter: its id, its text and whether it is ticked.
 */
public class Report {
    public String id;
    public String name;
    public boolean ischecked;
}
