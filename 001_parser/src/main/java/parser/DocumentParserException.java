package parser;

/**
 * Thrown when a grammar document cannot be read or is invalid.
 */
public class DocumentParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public DocumentParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
