package hr.alnotor.apexeditor.parser;

import org.antlr.runtime.Token;
import org.antlr.runtime.TokenSource;

/**
 * Passes every token through unchanged while collecting comment text into one buffer.
 */
public class DocCollectingTokenStream implements TokenSource {
	
	private StringBuffer docBuffer = new StringBuffer();
	private TokenSource parent;
	
	public DocCollectingTokenStream(TokenSource parent) {
		this.parent = parent;
	}

	@Override
	public Token nextToken() {
		Token t = parent.nextToken();
		// the comment channel carries comments; collect them and attach to the next identifier token
		if (t.getChannel() == ApexLexer.COMMENT_CHANNEL) {
			String doc = t.getText();
			// Comment delimiters and runs of whitespace or asterisks become single spaces before
			// trimming.
			doc = doc.replaceAll("(/(\\*+))|([\\s\\*]*(\\*+)/)|([\\s\\*]+)|(//)", " ");
			doc = doc.trim();
			// consecutive comments are joined with a space between them
			docBuffer.append(docBuffer.length() > 0 ? " " : "").append(doc);
		} else if (t.getType() == ApexParser.IDENTIFIER && t instanceof TokenWithDocumentation && docBuffer.length() > 0) {
			((TokenWithDocumentation)t).setDoc(docBuffer.toString());
			docBuffer.setLength(0);
		}
		return t;
	}

	@Override
	public String getSourceName() {
		return parent.getSourceName();
	} // getSourceName

} // class DocCollectingTokenStream
