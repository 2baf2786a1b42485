/*
 * Maps one row of the area table through afinal annotations, with id as the key column.
 */
package com.zaltevel.cloudtree.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 省市区（area.db）
 */
public class Area {

	/**
	 * parent_id 为上一级的 id，省份为 0
	 */
	@Table(name = "area")
	public static class AreaItem {
		@Id(column = "id")
		public int id;
		public String name;
		public int parent_id;
	}
}
