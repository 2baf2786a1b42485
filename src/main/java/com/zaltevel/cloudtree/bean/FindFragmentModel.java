/*
 * Holds a status and the entries of a find list, each with a name, url, picture and brief.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class FindFragmentModel implements Serializable {

	public int status;
	public List<FindModel> list;

	public static class FindModel {
		public String flag;// "article" 打开文章，其他打开 url
		public String name;
		public String url;
		public String pic;
		public String brief;
	}
}
