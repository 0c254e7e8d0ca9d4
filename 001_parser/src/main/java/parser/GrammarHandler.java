/*
 * Builds a pep Grammar in memory and writes it back out. The grammar comes from a text rule file,
 * from an XML file that is checked against a schema when one is given, from an existing Grammar,
 * or as an empty grammar with a name. The text reader splits each rule line into a left and a
 * right side and passes the right side to buildRules, which expands the modifiers ?, *, + and -t
 * into plain rules. All methods share the single grammar field: addRules extends it, and the two
 * writers produce the formats that the readers accept.
 */
package parser;

import edu.osu.ling.pep.Category;
import edu.osu.ling.pep.Grammar;
import edu.osu.ling.pep.Rule;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class takes information from an external grammar and converts it to a
 * format the application can use. Stores in memory.
 */
public class GrammarHandler {

	/**
	 * The passed Grammar is stored as it is, not copied, so addRules changes the caller's object
	 * too.
	 */
	private Grammar grammar;

	public Grammar getGrammar() {
		return grammar;
	}

	public GrammarHandler(Grammar grammar) {
		this.grammar = grammar;
	}

	public GrammarHandler(String name) {
		this.grammar = new Grammar(name);
	}

	public GrammarHandler(File grammarFile) {
		grammar = this.readFromTXT(grammarFile);
	}

	/**
	 * Any DocumentParserException from reading or validating the XML leaves an empty grammar named
	 * EmptyGrammar instead of failing the constructor.
	 */
	public GrammarHandler(File grammarFile, File xsdSchema) {
			try {
				grammar = this.readFromXML(grammarFile, xsdSchema);
			} catch (DocumentParserException e) {
				grammar = new Grammar("EmptyGrammar");
				System.err.println("Could not read grammar");
				e.printStackTrace();
			}
	}

	public void addRules(Set<Rule> rules) {
		for(Rule r: rules) {
			grammar.addRule(r);
		}
	}

	private Grammar readFromTXT(File grammarFile) {
		Grammar grammar = null;
		//define patterns to split grammar file to generate rules
		Pattern splitSpace = Pattern.compile("[\\s]+");
		// Splits a rule line at its arrow, so "A -> B C" becomes ["A", "B C"], with the whitespace
		// around the arrow dropped.
		Pattern splitArrow = Pattern.compile("[\\s]*->[\\s]*");
		Pattern namePat = Pattern.compile("\\$name[\\s]*=[\\s]*");
		try (BufferedReader br = new BufferedReader(new FileReader(grammarFile))) {
			String line;

			while ((line = br.readLine()) != null) {

				line = line.trim();
				// Lines starting with "-" are comments. A "$name =" comment among them starts a
				// fresh Grammar and drops any rules read before it. The name is the trimmed text
				// after the first "=".
				if (line.startsWith("-")) {

					//if name defintion is found create new grammar 
					if (namePat.matcher(line).find()) {
						// The name is the trimmed text after the first "=".
						String name = line.split("=", 2)[1].trim();
						grammar = new Grammar(name);
					}
				} else {									// not a comment

					// Rule lines that come before any name line go into a grammar named NoName.
					if (grammar == null) {					// name not found
						grammar = new Grammar("NoName");
					}

					//extract right and left side of the rule
					String[] splitLR = splitArrow.split(line);

					// Blank lines and lines with no arrow or an empty left side give fewer than
					// two parts or an empty left side, so they are skipped.
					if (splitLR.length > 1 && splitLR[0].length() > 0) {

						Category leftCat = new Category(splitLR[0]);
						// generate all rules with all token modifiers which are included in splitRightCats array 
						String[] splitRightCats = splitSpace.split(splitLR[1]);
						// The walk starts with modifiers disabled, so a modifier in first position
						// is only accepted when it is one of exactly two tokens. An
						// IllegalArgumentException for a malformed rule is not caught here and
						// escapes the constructor.
						Set<Rule> rules = buildRules(leftCat, new ArrayList<Category>(), splitRightCats, 0, true);

						for(Rule r: rules) {
							grammar.addRule(r);
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Like an unreadable XML grammar, a file that cannot be opened, is empty, or holds only
		// comment lines with no name line gives an empty grammar.
		return grammar != null ? grammar : new Grammar("EmptyGrammar");
	}

	/**
	 * Walks the tokens recursively and collects categories in rightCats. A plain token appends a
	 * category and enables modifiers for the next step, and a modifier rewrites the last category
	 * and disables them again, so two modifiers in a row are rejected. When the tokens run out, a
	 * rule is made only if at least one category was collected.
	 */
	private Set<Rule> buildRules(Category leftCat, ArrayList<Category> rightCats, String[] token, int i, boolean disableSpezial) {
		Set<Rule> rules = new HashSet<Rule>();

		if(i == token.length) {
			if(rightCats.size()>0)
				rules.add(new Rule(leftCat, rightCats.toArray(new Category[rightCats.size()])));
			return rules;
		}

		switch(token[i]) {

		case "?":

			if(disableSpezial) {
				if(token.length == 2) {
					rules = buildRules(leftCat, rightCats, token, i+1, true);
					return rules;
				}
				throw new IllegalArgumentException("Malformed rule: " + leftCat.getName() + " -> " + String.join(" ", token));
			}

			// Both variants are produced. For "NP -> Det ? N" the shortened list gives NP -> N and
			// the copy gives NP -> Det N.
			ArrayList<Category> rightCatsCopy = new ArrayList<Category>(rightCats);
			rightCats.remove(rightCats.size()-1);
			rules = buildRules(leftCat, rightCats, token, i+1, true);
			rules.addAll(buildRules(leftCat, rightCatsCopy, token, i+1, true));
			break;

		case "*":

			if(disableSpezial) {
				if(token.length == 2) {
					rules = buildRules(leftCat, rightCats, token, i+1, true);
					return rules;
				}
				throw new IllegalArgumentException("Malformed rule: " + leftCat.getName() + " -> " + String.join(" ", token));
			}

			// For "NP -> Adj * N" this yields NP -> $Adj*$ N, NP -> N, $Adj*$ -> Adj and $Adj*$ ->
			// $Adj*$ $Adj*$. The binary helper rule covers runs of any length.
			Category originalCat = rightCats.get(rightCats.size()-1);
			Category helperCat = new Category("$"+originalCat.getName()+"*$");
			rightCats.remove(rightCats.size()-1);
			rightCatsCopy = new ArrayList<Category>(rightCats);
			rightCats.add(helperCat);
			rules = buildRules(leftCat, rightCats, token, i+1, true);
			rules.addAll(buildRules(leftCat, rightCatsCopy, token, i+1, true));
			rules.add(new Rule(helperCat, originalCat));
			rules.add(new Rule(helperCat, helperCat, helperCat));
			break;

		case "+":

			if(disableSpezial) {
				if(token.length == 2) {
					rules = buildRules(leftCat, rightCats, token, i+1, true);
					return rules;
				}
				throw new IllegalArgumentException("Malformed rule: " + leftCat.getName() + " -> " + String.join(" ", token));
			}

			// This works like "*" but without the variant that drops the element, so at least one
			// occurrence is required.
			originalCat = rightCats.get(rightCats.size()-1);
			helperCat = new Category("$"+originalCat.getName()+"*$");
			rightCats.remove(rightCats.size()-1);
			rightCats.add(helperCat);
			rules = buildRules(leftCat, rightCats, token, i+1, true);
			rules.add(new Rule(helperCat, originalCat));
			rules.add(new Rule(helperCat, helperCat, helperCat));
			break;

		case "-t":
			if(disableSpezial) {
				if(token.length == 2) {
					rightCats.add(new Category(token[0], true));
					rules = buildRules(leftCat, rightCats, token, i+1, true);
					return rules;
				}
				throw new IllegalArgumentException("Malformed rule: " + leftCat.getName() + " -> " + String.join(" ", token));
			}
			// Marks the preceding category as terminal, so "Det -> der -t" gives Det -> der with
			// der flagged as terminal.
			originalCat = rightCats.get(rightCats.size()-1);
			rightCats.remove(rightCats.size()-1);
			rightCats.add(new Category(originalCat.getName(), true));
			rules = buildRules(leftCat, rightCats, token, i+1, true);
			break;

		default:
			Category right = new Category(token[i]);
			rightCats.add(right);
			rules = buildRules(leftCat, rightCats, token, i+1, false);
			break;
		}
		return rules;
	}

	/**
	 * This method writes the grammar to the text file.
	 * 
	 * @param grammarPath
	 *            Path to the grammar file
	 */
	public void writeToTXT(String grammarPath) {
		// Writes a header of "-" comment lines, the "$name =" line and a separator, then one rule
		// per line, which is the layout readFromTXT reads back.
		File txt = new File(grammarPath);
		try {
			if (!txt.exists()) {
				txt.createNewFile();
			}

			try (BufferedWriter bw = new BufferedWriter(new FileWriter(txt.getAbsoluteFile()))) {

				Set<Rule> rules = grammar.getAllRules();

				bw.write("- Grammar for PEP - Earley - Parser. \n- Line comments with '-'. \n- Rules: 'A -> B C'. \n- Token modifiers: \n- '*' "
						+ "zero or more occurrences of the preceding element\n- '?' zero or one occurrences of the preceding element\n- '+' one or more "
						+ "occurrences of the preceding element\n- '-t' for terminals");
				bw.newLine();
				bw.write("- $name = " + grammar.getName());
				bw.newLine();
				bw.write("--------------");
				bw.newLine();
				for(Rule rule : rules) {
					String s = "";

					// Each right-side category is followed by a space, and readFromTXT trims that
					// trailing space again on reading.
					s += rule.getLeft().getName() + " -> ";

					for(Category cat : rule.getRight()) {
						s += cat.getName() + " ";
					}

					// Rules the library reports as preterminal get the "-t" suffix, which the
					// reader turns back into a terminal category.
					if(rule.isPreterminal())
						s += "-t";

					bw.write(s);
					bw.newLine();
					bw.flush();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method writes the grammar to the xml file.
	 * 
	 * @param grammarPath
	 *            Path to the grammar file
	 */
	public void writeToXML(String grammarPath) {
		// Writes a grammar root with a name attribute and one rule element per rule, whose
		// category attribute is the left side. Its category children carry terminal="true" only
		// for terminals, matching what readFromXML reads.
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("grammar");

			rootElement.setAttribute("name", grammar.getName());
			doc.appendChild(rootElement);

			Set<Rule> grammarSet = grammar.getAllRules();
			Iterator<Rule> iterator = grammarSet.iterator();
			while(iterator.hasNext()) {
				Rule rule = iterator.next();

				Element ruleEle = doc.createElement("rule");
				ruleEle.setAttribute("category", rule.getLeft().getName());

				rootElement.appendChild(ruleEle);

				for(Category cat : rule.getRight()) {
					Element catEle = doc.createElement("category");

					catEle.setAttribute("name", cat.getName());

					if(cat.isTerminal())
						catEle.setAttribute("terminal", "true");

					ruleEle.appendChild(catEle);
				}
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent width is set through the xslt indent-amount output key, because INDENT
			// alone does not fix how many spaces are used.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			DOMSource source = new DOMSource(doc);

			StreamResult result = new StreamResult(new File(grammarPath));

			transformer.transform(source, result);

		} catch (ParserConfigurationException | TransformerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * This method reads the grammar from the xml file and validates it against the schema, if the schema file exists.
	 * 
	 * @param grammarFile
	 *            Path to the grammar file
	 * @param xsdSchema
	 *            Schema file used for validation
	 * 
	 * @return grammar file as grammar object
	 * 
	 * @see Grammar
	 */

	private Grammar readFromXML(File grammarFile, File xsdSchema) throws DocumentParserException {
		Grammar g = null;
		DocumentBuilder documentBuilder = null;

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// do not resolve external entities from the grammar file
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				documentBuilder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			}
			
			try {
			
				Document d = documentBuilder.parse(grammarFile);

				SchemaFactory sf = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

				// Validation only runs when the schema path is an existing file. Otherwise a
				// message is printed and the document is read without validation.
				if (xsdSchema.isFile()) {
					Source src = new StreamSource(xsdSchema);
					Schema schema = sf.newSchema(src);
					Validator valid = schema.newValidator();
					try {
						valid.validate(new DOMSource(d));
					} catch (SAXException se) {
						// A schema violation is wrapped in a DocumentParserException, which the
						// two-file constructor turns into an empty grammar.
						throw new DocumentParserException("Invalid grammar", se);
					}
				} else {
					System.err.println("File does not exist.");
				}

				Element root = d.getDocumentElement();
				g = new Grammar(root.getAttribute("name"));
				// This finds every rule element in the document, in document order, at any depth
				// below the root.
				NodeList rules = root.getElementsByTagName("rule");

				for(int i= 0; i<rules.getLength(); i++) {
					Element ruleEl = (Element)rules.item(i);

					Category left = new Category(ruleEl.getAttribute("category"));
					NodeList rightList = ruleEl.getChildNodes();
					List<Category> right = new ArrayList<>(rightList.getLength());

					for(int j= 0; j<rightList.getLength(); j++) {
						Node rightNode = rightList.item(j);
						// Only element children become categories, which skips the whitespace text
						// nodes between category elements.
						if(rightNode instanceof Element) {
							Element rightEl = (Element)rightNode;

							Attr termAttr = rightEl.getAttributeNode("terminal");

							// A category is terminal only when its terminal attribute is exactly
							// "true". Any other value, or no attribute at all, gives a
							// non-terminal.
							right.add(new Category(rightEl.getAttribute("name"), termAttr != null && termAttr.getTextContent().equals("true")));
						}
					}
					g.addRule(new Rule(left, right.toArray(new Category[right.size()])));
				}

			} catch (SAXException se) {
				// Parse and read errors are wrapped in DocumentParserException with a message that
				// tells which kind of failure happened.
				throw new DocumentParserException("Problem parsing", se);
			} catch (IOException io) {
				throw new DocumentParserException("Problem reading grammar", io);
			}

		return g;
	}
}
