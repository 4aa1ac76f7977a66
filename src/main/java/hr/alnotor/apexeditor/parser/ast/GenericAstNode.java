package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * A generic AST node for nodes not of interest in validation.
 */
public class GenericAstNode extends AstNode {
	/**
	 * Construct an AST node.
	 * 
	 * @param payload
	 *            The token.
	 */
	public GenericAstNode(Token payload) {
		super(payload);
	}

	/**
	 * Placeholder nodes never serve as code-completion anchors.
	 */
	public boolean isCompletionNode() {
		return false;
	}
}
