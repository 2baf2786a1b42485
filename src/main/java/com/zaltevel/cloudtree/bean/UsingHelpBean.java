/*
 * Holds status, msg and the help list whose title and content UsingHelpAdapter shows in each row.
 */
package com.zaltevel.cloudtree.bean;

import java.io.Serializable;
import java.util.List;

public class UsingHelpBean implements Serializable {

	public int status;
	public String msg;
	public List<Help> help;

	public class Help {
		public int id;
		public String title;
		public String content;
	}
}
