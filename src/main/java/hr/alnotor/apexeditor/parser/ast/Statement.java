package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * Base node for statements. It does not take part in code completion, unlike StatementList, which
 * overrides this.
 */
public class Statement extends AstNode
{
	/* ========================================================================
	 * Methods
	 * ======================================================================== */

	public Statement(final Token payload)
	{
		super(payload);
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}
}
