package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * A completion-enabled AST node whose start position is set from its own payload token at
 * construction.
 */
public class QueryNode extends AstNode
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public QueryNode(final Token payload)
	{
		super(payload);
		setStartToken(payload);
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	@Override
	public boolean isCompletionNode()
	{
		return true;
	}
}
