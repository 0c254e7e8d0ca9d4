/*
 * Stand-in for the PEP Earley parser, which no registry serves; written from this project's
 * callers alone. A plain Earley recognizer whose completed items are then unfolded into every
 * parse tree.
 */
package edu.osu.ling.pep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EarleyParser {
	private final Map<Category, List<Rule>> rulesByLeft = new HashMap<Category, List<Rule>>();
	private String[] tokens;
	/** Rules completed over a span, keyed by their left category and the span. */
	private final Map<Span, List<Rule>> completed = new HashMap<Span, List<Rule>>();
	private final Map<Span, Set<ParseTree>> trees = new HashMap<Span, Set<ParseTree>>();

	private record Item(Rule rule, int dot, int origin) {
		Category next() {
			return dot < rule.getRight().length ? rule.getRight()[dot] : null;
		}
	}

	private record Span(Category category, int begin, int end) {
	}

	public EarleyParser(Grammar grammar) {
		for (Rule rule : grammar.getAllRules()) {
			rulesByLeft.computeIfAbsent(rule.getLeft(), x -> new ArrayList<Rule>()).add(rule);
		}
	}

	/**
	 * Parses the whitespace-separated tokens of the sentence; terminals match tokens by name.
	 */
	public Parse parse(String sentence, Category start) throws PepException {
		if (start == null) {
			throw new PepException("No start category");
		}
		tokens = sentence.trim().isEmpty() ? new String[0] : sentence.trim().split("\\s+");
		completed.clear();
		trees.clear();
		List<List<Item>> chart = new ArrayList<List<Item>>();
		List<Set<Item>> seen = new ArrayList<Set<Item>>();
		for (int i = 0; i <= tokens.length; i++) {
			chart.add(new ArrayList<Item>());
			seen.add(new HashSet<Item>());
		}
		for (Rule rule : rulesByLeft.getOrDefault(start, Collections.emptyList())) {
			add(chart, seen, 0, new Item(rule, 0, 0));
		}
		for (int i = 0; i <= tokens.length; i++) {
			checkInterrupted();
			List<Item> items = chart.get(i);
			for (int k = 0; k < items.size(); k++) {
				Item item = items.get(k);
				Category next = item.next();
				if (next == null) {
					completed.computeIfAbsent(new Span(item.rule().getLeft(), item.origin(), i), x -> new ArrayList<Rule>())
							.add(item.rule());
					List<Item> waiting = chart.get(item.origin());
					for (int w = 0; w < waiting.size(); w++) {
						Item other = waiting.get(w);
						if (item.rule().getLeft().equals(other.next())) {
							add(chart, seen, i, new Item(other.rule(), other.dot() + 1, other.origin()));
						}
					}
				} else if (next.isTerminal()) {
					if (i < tokens.length && tokens[i].equals(next.getName())) {
						add(chart, seen, i + 1, new Item(item.rule(), item.dot() + 1, item.origin()));
					}
				} else {
					for (Rule rule : rulesByLeft.getOrDefault(next, Collections.emptyList())) {
						add(chart, seen, i, new Item(rule, 0, i));
					}
				}
			}
		}
		return new Parse(trees(new Span(start, 0, tokens.length), new HashSet<Span>()));
	}

	/**
	 * A parse on an interrupted thread ends, so that its caller can cancel an overlong one.
	 */
	private static void checkInterrupted() throws PepException {
		if (Thread.currentThread().isInterrupted()) {
			throw new PepException("Parse interrupted");
		}
	}

	private static void add(List<List<Item>> chart, List<Set<Item>> seen, int i, Item item) {
		if (seen.get(i).add(item)) {
			chart.get(i).add(item);
		}
	}

	/**
	 * All trees of the category over the span. A span already on the path is a unary cycle and
	 * yields nothing, so the set stays finite.
	 */
	private Set<ParseTree> trees(Span span, Set<Span> path) throws PepException {
		checkInterrupted();
		Set<ParseTree> result = trees.get(span);
		if (result != null) {
			return result;
		}
		result = new LinkedHashSet<ParseTree>();
		if (!path.add(span)) {
			return result;
		}
		for (Rule rule : completed.getOrDefault(span, Collections.emptyList())) {
			for (List<ParseTree> children : sequences(rule.getRight(), 0, span.begin(), span.end(), path)) {
				result.add(new ParseTree(span.category(), children.toArray(new ParseTree[0])));
			}
		}
		path.remove(span);
		trees.put(span, result);
		return result;
	}

	/**
	 * All ways to cover tokens from..to with the categories right[k..].
	 */
	private List<List<ParseTree>> sequences(Category[] right, int k, int from, int to, Set<Span> path)
			throws PepException {
		List<List<ParseTree>> result = new ArrayList<List<ParseTree>>();
		if (k == right.length) {
			if (from == to) {
				result.add(new ArrayList<ParseTree>());
			}
			return result;
		}
		if (right[k].isTerminal()) {
			if (from < to && tokens[from].equals(right[k].getName())) {
				for (List<ParseTree> rest : sequences(right, k + 1, from + 1, to, path)) {
					rest.add(0, new ParseTree(right[k]));
					result.add(rest);
				}
			}
			return result;
		}
		for (int mid = from; mid <= to; mid++) {
			Span span = new Span(right[k], from, mid);
			if (completed.containsKey(span)) {
				List<List<ParseTree>> rests = sequences(right, k + 1, mid, to, path);
				for (ParseTree first : trees(span, path)) {
					for (List<ParseTree> rest : rests) {
						List<ParseTree> children = new ArrayList<ParseTree>(rest);
						children.add(0, first);
						result.add(children);
					}
				}
			}
		}
		return result;
	}
}
