package parser;

import edu.osu.ling.pep.Grammar;
import edu.osu.ling.pep.ParseTree;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;

/**
 * Base of the document parsers: load the grammar, parse a word sequence, annotate a sentence.
 */
public abstract class AMedicalDocumentParser {

	public abstract void init();

	public abstract ParseTree parseToTree(String[] words, Grammar terminale);

	public abstract void parseAndAnnotateAnnotationFS(AnnotationFS sentence, CAS cas);
}
