/*
 * Stand-in for the PEP Earley parser's parse result, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

import java.util.Set;

public class Parse {
	private final Set<ParseTree> parseTrees;

	Parse(Set<ParseTree> parseTrees) {
		this.parseTrees = parseTrees;
	}

	/**
	 * Every complete tree of the sentence under the start category; empty if there is none.
	 */
	public Set<ParseTree> getParseTrees() {
		return parseTrees;
	}
}
