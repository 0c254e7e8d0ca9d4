/*
 * Stand-in for the PEP Earley parser's exception, which no registry serves; written from this
 * project's callers alone.
 */
package edu.osu.ling.pep;

public class PepException extends Exception {
	private static final long serialVersionUID = 1L;

	public PepException(String message) {
		super(message);
	}
}
