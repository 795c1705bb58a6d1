/*
 * Plain holder for a node's parent id, own id, shown title, value and icon id, all set once by its
 * constructor.
 */
package com.valtenor.prisaren.jxclient.lips.view;

/**
 * 树的一个节点：省、城市或区县
 */
public class NodeResource {
	protected String parentId;
	protected String curId;
	protected String title;
	protected String value;
	protected int iconId;

	public NodeResource(String parentId, String curId, String title, String value, int iconId) {
		this.parentId = parentId;
		this.curId = curId;
		this.title = title;
		this.value = value;
		this.iconId = iconId;
	}
}
