/*
 * Stand-in for the PEP Earley parser's Rule, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

import java.util.Arrays;
import java.util.Objects;

/**
 * A rule left -> right[0] ... right[n-1].
 */
public class Rule {
	private final Category left;
	private final Category[] right;

	public Rule(Category left, Category... right) {
		this.left = left;
		this.right = right;
	}

	public Category getLeft() {
		return left;
	}

	public Category[] getRight() {
		return right;
	}

	/**
	 * True for a rule whose right side is a single terminal, such as NN -> Befund.
	 */
	public boolean isPreterminal() {
		return right.length == 1 && right[0].isTerminal();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Rule && Objects.equals(((Rule) obj).left, left) && Arrays.equals(((Rule) obj).right, right);
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(left) + Arrays.hashCode(right);
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(left + " ->");
		for (Category c : right) {
			s.append(' ').append(c);
		}
		return s.toString();
	}
}
