package com.adventnet.security.authorization;

/**
 * A node of the operation tree: an operation, its parent, and whether it has
 * no children.
 */
public class OperationObject {
	/**
	 * All fields start null or false; nothing here requires the parent or the operation to be set.
	 */
	private String parentName;
	private String operationName;
	private boolean leaf;

	public void setParentName(String parent) {
		parentName = parent;
	}

	public String getParentName() {
		return parentName;
	}

	public void setOperationName(String name) {
		operationName = name;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setIsLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public boolean isLeaf() {
		return leaf;
	}
}
