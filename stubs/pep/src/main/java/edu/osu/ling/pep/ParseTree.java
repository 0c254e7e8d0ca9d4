/*
 * Stand-in for the PEP Earley parser's ParseTree, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

import java.util.Arrays;
import java.util.Objects;

/**
 * A node of a parse tree. Leaves are terminal categories, one per token.
 */
public class ParseTree {
	private final Category node;
	private final ParseTree[] children;

	public ParseTree(Category node, ParseTree... children) {
		this.node = node;
		this.children = children;
	}

	public Category getNode() {
		return node;
	}

	public ParseTree[] getChildren() {
		return children;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ParseTree && Objects.equals(((ParseTree) obj).node, node)
				&& Arrays.equals(((ParseTree) obj).children, children);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(node) + Arrays.hashCode(children);
	}

	/**
	 * A leaf prints as its token, a non-terminal node as "[NAME child ...]".
	 */
	@Override
	public String toString() {
		if (node.isTerminal()) {
			return node.getName();
		}
		StringBuilder s = new StringBuilder("[" + node.getName());
		for (ParseTree child : children) {
			s.append(' ').append(child);
		}
		return s.append(']').toString();
	}
}
