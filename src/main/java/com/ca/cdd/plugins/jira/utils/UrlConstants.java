/*
 * String pieces for building Jira REST API version 2 paths. Each is a compile-time constant, so a
 * change to one value reaches every caller that uses it.
 */
package com.ca.cdd.plugins.jira.utils;

public class UrlConstants {
	/**
	 * This base path has no leading or trailing slash, so joining it to a host URL or to a segment
	 * such as ISSUE needs FORWARD_SLASH between them.
	 */
	public static final String JIRA_API = "rest/api/2";
	public static final String FORWARD_SLASH = "/";
	public static final String ISSUE = "issue";
	public static final String FIELDS = "fields";
	public static final String PROJECT = "project";
	public static final String  PROJECTS = "projects";
	public static final String  PRIORITY = "priority";
	public static final String  STATUS = "status";
	public static final String  PAGE = "page";
	public static final String  PICKER = "picker";
	public static final String  ISSUE_TYPE = "issuetype";
	public static final String	COMMENT = "comment";
	public static final String  CREATE_META = "createmeta";
	public static final String  ISSUE_TYPES = "issuetypes";
	public static final String  USER = "user";
	public static final String  SEARCH = "search";
	public static final String  ASSIGNABLE = "assignable";
	public static final String	TRANSITIONS = "transitions";
	public static final String  VERSIONS = "versions";
	public static final String	STATUSES = "statuses";
	public static final String	ROLE = "role";
	/**
	 * EXPAND and NAMES are plain words like the path segments above; nothing here adds the
	 * question mark or equals sign a query would need.
	 */
	public static final String EXPAND = "expand";
	public static final String NAMES = "names";
}
