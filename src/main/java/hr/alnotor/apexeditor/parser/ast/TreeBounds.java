package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * A node bounded by an opening token and a closing token, taken from its first and second
 * children. It needs at least two children before either accessor can be called.
 */
public class TreeBounds extends AstNode
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public TreeBounds(final Token payload)
	{
		super(payload);
	}

	public Token getOpenToken()
	{
		return getChildren().get(0).getToken();
	}

	public Token getCloseToken()
	{
		return getChildren().get(1).getToken();
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}
}
