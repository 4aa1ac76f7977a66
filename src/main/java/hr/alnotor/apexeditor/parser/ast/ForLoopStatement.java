package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * A for loop.
 */
public class ForLoopStatement extends StatementList{
	/**
	 * Construct a for loop statement.
	 * 
	 * @param payload
	 *            The token.
	 */
	public ForLoopStatement(Token payload) {
		// Adds nothing to StatementList. A for loop is handled exactly like a statement block.
		super(payload);
	}
}
