package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;

import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Marks a spot where the parser met a syntax error and recovered. It spans the tokens it was made
 * from, so position look-ups (content assist, hover) find it.
 */
public class ErrorNode extends AstNode {

	/** An error node made from a single token, such as a stray token the grammar skipped. */
	public ErrorNode(Token payload) {
		super(payload);
	}

	/**
	 * An error node for a rule that failed: it covers start..stop. When the rule consumed nothing
	 * (stop lies before start) it covers the start token alone.
	 */
	public ErrorNode(TokenStream input, Token start, Token stop, RecognitionException e) {
		super(createErrorToken(input, start, stop));
		if (start == null)
			return;
		if (stop == null || stop.getTokenIndex() < start.getTokenIndex())
			stop = start;
		if (start.getLine() > 0) {
			setStartToken(start);
			if (stop.getType() == Token.EOF) {
				// EOF has no text of its own; the node ends where it starts.
				endLine = startLine;
				endCol = startCol;
			} else {
				setEndToken(stop);
			}
		}
	}

	/**
	 * The token carries the type ERROR, the position of start and the text of the tokens spanned,
	 * so Name and other readers of child text never see a null token.
	 */
	private static Token createErrorToken(TokenStream input, Token start, Token stop) {
		TokenWithDocumentation t = new TokenWithDocumentation(ApexParser.ERROR, "");
		if (start == null)
			return t;
		t.setLine(start.getLine());
		t.setCharPositionInLine(start.getCharPositionInLine());
		t.setTokenIndex(start.getTokenIndex());
		String text = "";
		if (input != null && stop != null && stop.getTokenIndex() >= start.getTokenIndex()
				&& start.getType() != Token.EOF) {
			if (stop.getType() == Token.EOF)
				stop = input.get(Math.max(start.getTokenIndex(), stop.getTokenIndex() - 1));
			text = input.toString(start, stop);
		}
		t.setText(text == null ? "" : text);
		return t;
	}

	/** The error spot is where the user is typing, so completion may start from it. */
	@Override
	public boolean isCompletionNode() {
		return true;
	}
}
