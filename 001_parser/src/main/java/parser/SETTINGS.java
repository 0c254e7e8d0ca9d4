package parser;

public class SETTINGS { 

/**
 * Lexicon directory name, one file per lexicon.
 */
public static final String folderName = "kuTrain";// Namen des eigenen Lexikondirectories
public static final String cas2FileName ="G:\\Uni\\MP\\aggregated_ku_segments_filtered_med1_sorted_train.txt.xmi";// CAS mit den Phrasenannotationen
public static final String casGoldFileName = "G:\\Uni\\MP\\annotated_ku_goldstandard.xmi"; //CAS, die Goldstandard annotationen enthalten
public static final String outputFolder = "G:\\Uni\\MP\\mp-parser\\out"; //Outputordner für Cas
public static final String inputFolder = "G:\\Uni\\MP\\mp-parser\\in";//Eingangsfolder
/**
 * Input XMI read by MainSentenceParserTest; its output keeps this file name.
 */
public static final String casFileName = "G:\\Uni\\MP\\mp-parser\\in\\aggregated_ku_test_sentence_splitted.xmi";
}
