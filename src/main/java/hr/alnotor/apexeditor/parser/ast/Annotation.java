/*
 * AST node for an annotation: once completeAst reaches it, it collects its name and named
 * parameters from its children, and it never acts as a completion node.
 */
package hr.alnotor.apexeditor.parser.ast;

import java.util.HashMap;
import java.util.Map;

import org.antlr.runtime.Token;

public class Annotation extends AstNode {

	private Name name;
	private Map<String, Literal> params = new HashMap<String, Literal>();

	public Annotation(Token payload) {
		super(payload);
	}

	@Override
	protected void completeAstAfterChild(AstNode child) {
		super.completeAstAfterChild(child);
		if (child instanceof Name) {
			name = (Name) child;
		} else if (child instanceof NamedParam) {
			NamedParam np = (NamedParam) child;
			// A repeated parameter name overwrites the earlier value.
			params.put(np.getName(), np.getValue());
		}
	}

	public Name getName() {
		return name;
	}

	@Override
	public boolean isCompletionNode() {
		return false;
	}

}
