package de.daltalia.mk.kall.athen.projectExplorer.conversion;

/**
 * Document formats, named by their file extension.
 */
public enum EFormat {
	TXT, XMI, UNSUPPORTED_FORMAT
}
