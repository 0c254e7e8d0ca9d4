/*
 * Builds a grammar of terminal rules for one sentence at a time. The constructor loads tag/word
 * pairs from every file in a lexicon directory; createTerminalsFromAnnotationFS then reads the
 * sentence's POS annotations, rewrites their tags, and emits one rule tag → word for each lexicon
 * entry plus each sentence token whose text is not in the lexicon. Lexicon entries thus override
 * the tagger for known words. Tokens from the second-to-last token containing "(" onward never
 * become terminals.
 */
package parser;

import de.daltalia.mkrug.kall.typesystemutil.Util_impl;

import edu.osu.ling.pep.Category;
import edu.osu.ling.pep.Grammar;
import edu.osu.ling.pep.Rule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.uima.cas.CAS;
import org.apache.uima.cas.text.AnnotationFS;

public class TerminalCreator {
	private ArrayList<HelperTerminal> lexica;
	/**
	 * Used with find(), so any token that contains "(" anywhere counts.
	 */
	private static Pattern leftBrace = Pattern.compile("\\(");
	private static Pattern hyphen = Pattern.compile("-$");//Wenn \" ^ \" am Anfang, dann Einfügen am Anfang / bei $ ist es am Ende
	/**
	 * Used with matches(), so only a token that starts with a number matches.
	 */
	private Pattern data=Pattern.compile("\\d+([\\.,]\\d+)?.*");  //einfache Annahme wenn 30,* am Anfang, dass es eine Jahreszahl oder Euroangabe ist.

	public TerminalCreator(String lexicaPath){
		this.lexica=new ArrayList<HelperTerminal>();
		readLexica(lexicaPath);
	}

	/**
	 * Lexicon rules are added before the sentence rules, and the whole lexicon goes into every
	 * sentence's grammar.
	 */
	public Grammar createTerminalsFromAnnotationFS(AnnotationFS sentence) {
		ArrayList<HelperTerminal> terminale = readSentence(sentence); // Erstellt die Liste an Terminalen
		Grammar gr = new Grammar("Terminals");
		lexica.stream().forEach(x -> gr.addRule(new Rule(new Category(x.tag),new Category(x.word,true))));
		terminale.stream().forEach(x -> gr.addRule(new Rule(new Category(x.tag),new Category(x.word,true))));
		return gr;
	}

	private ArrayList<HelperTerminal> readSentence(AnnotationFS sentence){

		CAS cas = sentence.getCAS();

		Util_impl util = new Util_impl(cas);
		ArrayList<HelperTerminal> terminale= new ArrayList<HelperTerminal>();
		List<AnnotationFS> covered=util.getCovered(sentence, util.getPOSType());
		int lastWordIndex = getBracketIndex(covered);
		for(int i =0; i<lastWordIndex;i++) {
			String text = covered.get(i).getCoveredText();
			String tag = covered.get(i).getFeatureValueAsString(util.getPOSTagFeature());
			HelperTerminal t = createHelperTerminal(text,tag);
			if(t != null) terminale.add(t);
		}

		return terminale ;
	}
	
	/**
	 * Later checks overwrite earlier ones: "2-fach" first matches data and becomes CARD, then
	 * matches the digit-hyphen-letters pattern and ends as NN. An all-capitals token such as "KG"
	 * becomes NN. Tags the checks leave unchanged are then mapped: ADJA, ADJD and ADV to ADJ, NE
	 * to NN.
	 */
	private HelperTerminal createHelperTerminal(String text, String pos) {
		if(text==null || pos == null || text.length()==0 || pos.length()==0) {
			return null;
		}
		Matcher m = hyphen.matcher(text);
		while(m.find()){
			pos = "TRUNC";
		}
		m = data.matcher(text);
		if(m.matches()) {
			pos = "CARD";
		}
		//Ziffer, Bindestrich und mindestens zwei Nicht-Ziffern am Ende: als Nomen behandeln
		m = Pattern.compile("(.*\\d-[^\\d]{2,})$").matcher(text);
		while(m.find()) {
			pos = "NN";
		}
		//Eigenschaft von Unitabkürzungen: Alle Großbuchstaben
		m = Pattern.compile("^[A-Z]*$").matcher(text);
		while(m.find()) {
			pos="NN";
		}
		if(pos != null) {
			switch (pos) {
			case "ADJA": pos="ADJ";
			break;
			case"ADJD": pos="ADJ";
			break;
			case"ADV":pos="ADJ";
			break;
			case "NE":pos = "NN";
			break;
			default: 
			}
			
		}
		// A token whose text equals any lexicon word yields no terminal, so only the lexicon's tag
		// for it reaches the grammar.
		if(lexica.stream().filter(x -> x.word.equals(text)).findAny().isPresent()) {
			return null;
		}
		return new HelperTerminal(text, pos);
	}

	/**
	 * Diese Funktion füllt lexika mit den eigenen Lexika.
	 * @param lexicaDirectory Verzeichnis der Lexikondateien
	 */
	private void readLexica(String lexicaDirectory) {

		Pattern splitSpace = Pattern.compile("[\\s]+");//Splittet am Leerzeichen 

		File folder = new File(lexicaDirectory);

		// Null when the path is not a directory or cannot be listed.
		File[] listOfFiles = folder.listFiles();
		// A missing lexicon folder is reported like a failing file; the creator has no lexica then.
		if (listOfFiles == null) {
			System.err.println("Could not read lexica: " + lexicaDirectory);
			return;
		}

		// Iterate through the list of files
		for (int i = 0; i < listOfFiles.length; i++) {

			// Subdirectories are skipped, not searched.
			if(listOfFiles[i].isFile()) {
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(new FileInputStream(listOfFiles[i]),"UTF8"));) {
					String line;
					while ((line = br.readLine()) != null) {
						line = line.trim();

						// Each usable line is "TAG word"; blank lines, single tokens and lines
						// with three or more tokens are skipped.
						String[] tokens = splitSpace.split(line);

						if(tokens.length == 2) {
							// The first token is the tag and the second the word, matching the
							// HelperTerminal(word, tag) order.
							lexica.add(new HelperTerminal(tokens[1], tokens[0]));
						}
					}
				} catch (IOException e) {
					// A failing file is reported and skipped; entries already read from it stay in
					// the lexicon.
					e.printStackTrace();
				}
			} else if (listOfFiles[i].isDirectory()) {
				continue;
			}
		}
	}

	/**
	 * Hilfs-pojo Klasse
	 *
	 *
	 */
	private class HelperTerminal {
		String word; //keyvalue
		String tag; // Wortart des Tokens word
		public HelperTerminal(String word, String tag) {
			this.word = word;
			this.tag = tag;
		}
		/**
		 * Equality and hash use only the word and the owning TerminalCreator; two entries with the
		 * same word and different tags are equal.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((word == null) ? 0 : word.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			HelperTerminal other = (HelperTerminal) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (word == null) {
				if (other.word != null)
					return false;
			} else if (!word.equals(other.word))
				return false;
			return true;
		}
		private TerminalCreator getOuterType() {
			return TerminalCreator.this;
		}
	}
	/**
	 * Scans from the end and returns the index of the second token containing "(". With ten tokens
	 * and "(" in tokens 4 and 8, it returns 4, so only tokens 0–3 are read. With fewer than two
	 * such tokens it returns the list size, and every token is read.
	 */
	private static int getBracketIndex(List<AnnotationFS> covered){
		int countLeftBrace = 0;
		String s;
		int lastWordIndex = covered.size();
		for(int i=covered.size()-1;i>=0; i--) {
			s = covered.get(i).getCoveredText();
			Matcher m = leftBrace.matcher(s);
			if(m.find()) {
				countLeftBrace++;
				if(countLeftBrace==2) {
					lastWordIndex=i;
					break;
				}
			}
		}
		return lastWordIndex;

	}
}
