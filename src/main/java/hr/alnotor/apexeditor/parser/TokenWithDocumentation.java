/*
 * Carries a documentation string on a lexer token. DocCollectingTokenStream fills it with the
 * comment text before an identifier, and appendDoc formats such text under a symbol description.
 */
package hr.alnotor.apexeditor.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;
import org.apache.commons.lang3.text.WordUtils;

public class TokenWithDocumentation extends CommonToken {
	private static final long serialVersionUID = 4350182160812135407L;
	private String doc;
	/** Constructor */
	public TokenWithDocumentation(int type) {
		super(type);
	}

	/** Constructor */
	public TokenWithDocumentation(CharStream input, int type, int channel, int start, int stop) {
		super(input, type, channel, start, stop);
	}

	/** Constructor */
	public TokenWithDocumentation(int type, String text) {
		super(type, text);
	}

	/** Constructor */
	public TokenWithDocumentation(Token oldToken) {
		super(oldToken);
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}
	
	/**
	 * A null doc leaves the description unchanged. Otherwise a blank line follows and the doc is
	 * wrapped to the description's length, e.g. a 30-character description wraps the doc at 30
	 * columns.
	 */
	public static String appendDoc(String symbolDesc, String doc) {
		if (doc != null)
			symbolDesc = symbolDesc + "\n\n" + WordUtils.wrap(doc, symbolDesc.length());
		return symbolDesc;
	} // appendDoc
}
