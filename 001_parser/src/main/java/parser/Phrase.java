/*
 * Wraps a parse tree node with a left/right index span, a layer number and a link to its parent
 * Phrase, so phrases form a chain up toward the root. Both indices start at -1 and take real
 * values only through the setters; the layer starts at 0.
 */
package parser;

import edu.osu.ling.pep.ParseTree;

public class Phrase {
	
	private ParseTree tree;
	private int leftIndex;
	private int rightIndex;
	private int layer = 0;
	private Phrase parent;
	
	Phrase(ParseTree tree, Phrase parent) {
		this.tree = tree;
		this.leftIndex = -1;
		this.rightIndex = -1;
		this.parent = parent;
	}
	
	Phrase(ParseTree tree, int leftIndex, Phrase parent) {
		this.tree = tree;
		this.leftIndex = leftIndex;
		this.rightIndex = -1;
		this.parent = parent;
	}
	
	public Phrase getParent() {
		return parent;
	}
	public void setParent(Phrase parent) {
		this.parent = parent;
	}
	/**
	 * Prints the parent through its own toString, so the output nests every ancestor up to the one
	 * whose parent is null.
	 */
	public String toString() {
		return "Phrase [treeNode=" + tree.getNode() + ", leftIndex=" + leftIndex + ", rightIndex=" + rightIndex
				+ ", layer=" + layer + ", parent=" + parent + "]";
	}
	public int getLeftIndex() {
		return leftIndex;
	}
	public void setLeftIndex(int leftIndex) {
		this.leftIndex = leftIndex;
	}
	public int getRightIndex() {
		return rightIndex;
	}
	public void setRightIndex(int rightIndex) {
		this.rightIndex = rightIndex;
	}
	public ParseTree getTree() {
		return tree;
	}

	public int getLayer() {
		return layer;
	}
	public void setLayer(int layer) {
		this.layer = layer;
	}


}
