/*
 * Stand-in for the PEP Earley parser's Grammar, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A named set of rules, kept in the order they were added.
 */
public class Grammar {
	private final String name;
	private final Set<Rule> rules = new LinkedHashSet<Rule>();

	public Grammar(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	public Set<Rule> getAllRules() {
		return rules;
	}
}
