/*
 * Stand-in for the PEP Earley parser's Category, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

import java.util.Objects;

/**
 * A grammar category. Terminal categories match a token of the same name.
 */
public class Category {
	private final String name;
	private final boolean terminal;

	public Category(String name) {
		this(name, false);
	}

	public Category(String name, boolean terminal) {
		this.name = name;
		this.terminal = terminal;
	}

	public String getName() {
		return name;
	}

	public boolean isTerminal() {
		return terminal;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Category && ((Category) obj).terminal == terminal && Objects.equals(((Category) obj).name, name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, terminal);
	}

	@Override
	public String toString() {
		return name;
	}
}
