/*
 * AST node for indexing an array expression, exposing array and index through getters; it is never
 * a completion node.
 */
package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

public class ArrayElement extends AstNode {

	private Expression array;
	private Expression index;

	public ArrayElement(Token payload) {
		super(payload);
	}

	public Expression getArray() {
		return array;
	}

	public Expression getIndex() {
		return index;
	}

	@Override
	public boolean isCompletionNode() {
		return false;
	}

}
