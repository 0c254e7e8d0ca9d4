package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import edu.osu.ling.pep.Category;
import edu.osu.ling.pep.EarleyParser;
import edu.osu.ling.pep.Grammar;
import edu.osu.ling.pep.ParseTree;
import edu.osu.ling.pep.PepException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;

public class EchoParser extends AMedicalDocumentParser {
	static Pattern leftBrace = Pattern.compile("\\(");
	private Grammar grammar;
	private Category startSymbol;
	int parseTreeCount;
	int parsedCount;
	private TerminalCreator tCreator;
	File grammarFile;

	/**
	 * This constructor looks up the grammar and the lexica inside the given directory.
	 */

	public EchoParser (File unZipIt) {
		File grammarDir = searchForFile("grammar", unZipIt);
		File typeDir = searchForFile("kuTrain", grammarDir);
		grammarFile = searchForFile("grammar.txt", typeDir);
		File lexicaDir = searchForFile("lexica", unZipIt);
		tCreator = new TerminalCreator(lexicaDir.getAbsolutePath() + File.separator + "kuTrain");
	}

	private File searchForFile(String name, File dir) {
		File[] fileList = dir.listFiles();
		if (fileList != null) {
			for (File file : fileList) {
				String fileName = file.getName();
				if (fileName.contains(name)) {
					return file;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * This constructor uses the default grammar and terminal path
	 */
	public EchoParser () {
		grammarFile = new File("grammar/kuTrain/grammar.txt");
		tCreator = new TerminalCreator("lexica/kuTrain");
	}

	/**
	 * Loads the grammar from the grammar.txt file and sets the start symbol.
	 */
	@Override
	public void init() {
		GrammarHandler handler = new GrammarHandler(grammarFile);
		grammar = handler.getGrammar();
		startSymbol = new Category("S");
	}

	/**
	 * Parse a word sequence to return a parse tree.
	 * 
	 * @param words
	 *            Word sequence
	 * @param terminale
	 *            Set of specified terminals.
	 * @return Smallest parse tree, or null if none was found
	 */
	@Override
	public ParseTree parseToTree(String[] words, Grammar terminale) {
		if (words.length == 0) {
			return null;
		}

		WrapParse wrap = new WrapParse();
		String sentence = String.join(" ", words);

		// The per-sentence terminal grammar receives all main grammar rules, so the passed
		// terminale object is itself extended.
		GrammarHandler tHandler = new GrammarHandler(terminale);
		tHandler.addRules(grammar.getAllRules());

		RunnableParse runnable = new RunnableParse(wrap, sentence, tHandler.getGrammar());

		Thread myThread = new Thread(runnable);
		myThread.start();

		try {
			// Waits at most 1500 ms for the worker thread.
			myThread.join(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
			System.err.println("Timeout while parsing.");
		}

		// A parse still running after the wait is stopped, or from Java 20 on, where threads cannot
		// be stopped, interrupted. Its trees are never set, so this call returns null.
		if (myThread.isAlive()) {
			try {
				myThread.stop();
			} catch (UnsupportedOperationException e) {
				myThread.interrupt();
			}
		}

		if (wrap.getTrees() != null) {
			ArrayList<ParseTree> trees = new ArrayList<ParseTree>(wrap.getTrees());

			Collections.sort(trees, TREE_SIZE_COMPARATOR);

			if (!trees.isEmpty()) {
				// The counters grow only when at least one tree was found.
				++parsedCount;
				parseTreeCount += trees.size();
				return trees.get(0);
			}
		}

		return null;
	}

	/**
	 * Parse annotation and add the resulting annotations to the CAS.
	 * 
	 * @param sentence
	 *            Starting annotation
	 * @param cas
	 *            CAS object
	 */
	@Override
	public void parseAndAnnotateAnnotationFS(AnnotationFS sentence, CAS cas) {
		Util_impl util = new Util_impl(cas);
		ParseTree tree = parseAnnotationFSToTree(sentence);
		Annotator annotator = new Annotator(cas, util);
		List<AnnotationFS> annotations = annotator.annotate(tree, sentence);
		annotations.stream().forEach(x -> cas.addFsToIndexes(x));
	}

	/**
	 * Transform annotation into a parse tree.
	 * 
	 * @param sentence
	 *            Starting annotation
	 * @return Parse tree
	 */
	public ParseTree parseAnnotationFSToTree(AnnotationFS sentence) {
		CAS cas = sentence.getCAS();
		Util_impl util = new Util_impl(cas);

		List<AnnotationFS> covered = util.getCovered(sentence, util.getPOSType());

		// Only the words before the second-to-last token containing "(" are parsed. For tokens a b
		// ( c ) d ( e ) the matches are at 2 and 6, so only a b is kept. With fewer than two such
		// tokens every word is parsed.
		int lastWordIndex = getBracketIndex(covered);
		String[] words = new String[lastWordIndex];
		String[] tags = new String[lastWordIndex];

		for (int i = 0; i < lastWordIndex; i++) {
			words[i] = covered.get(i).getCoveredText();
			tags[i] = covered.get(i).getFeatureValueAsString(util.getPOSTagFeature());
		}

		if (words.length > 0) {
			Grammar terminals = tCreator.createTerminalsFromAnnotationFS(sentence);
			return parseToTree(words, terminals);
		}
		return null;
	}

	/**
	 * Carries the worker thread's result back to the caller. Trees stay null after a timeout or a
	 * PepException.
	 */
	class WrapParse {

		private Set<ParseTree> trees;

		WrapParse(Set<ParseTree> trees) {
			this.trees = trees;
		}

		WrapParse() {
			this.trees = null;
		}

		public void setTrees(Set<ParseTree> parseTrees) {
			trees = parseTrees;
		}

		public Set<ParseTree> getTrees() {
			return trees;
		}

	}

	/**
	 * Reads the outer startSymbol, so init must have run before any parse.
	 */
	class RunnableParse implements Runnable {

		private WrapParse wrap;
		private String sentence;
		private Grammar grammar;

		public RunnableParse(WrapParse wrap, String sentence, Grammar grammar) {
			this.wrap = wrap;
			this.sentence = sentence;
			this.grammar = grammar;
		}

		@Override
		public void run() {
			try {
				EarleyParser earley = new EarleyParser(grammar);
				Set<ParseTree> parseTrees = earley.parse(sentence, startSymbol).getParseTrees();
				wrap.setTrees(parseTrees);
			} catch (PepException e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Walks from the end and returns the index of the second token containing "(" that it meets,
	 * or the number of tokens if there is none.
	 */
	private static int getBracketIndex(List<AnnotationFS> covered) {
		int countLeftBrace = 0;
		int lastWordIndex = covered.size();

		for (int i = covered.size() - 1; i >= 0; i--) {
			String s = covered.get(i).getCoveredText();
			if (leftBrace.matcher(s).find()) {
				if (++countLeftBrace == 2) {
					lastWordIndex = i;
					break;
				}
			}
		}
		return lastWordIndex;
	}

	/**
	 * Orders trees by the number of "[" characters in their string form, so the tree with the
	 * fewest brackets sorts first and is the one parseToTree returns.
	 */
	private final static Comparator<ParseTree> TREE_SIZE_COMPARATOR = new Comparator<ParseTree>() {
		@Override
		public int compare(ParseTree o1, ParseTree o2) {
			String s1 = o1.toString();
			int c1 = (s1.length() - s1.replace("[", "").length());
			String s2 = o2.toString();
			int c2 = (s2.length() - s2.replace("[", "").length());
			return Integer.compare(c1, c2);
		}
	};
}
