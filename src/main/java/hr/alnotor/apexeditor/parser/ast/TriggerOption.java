package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.Tree;

/**
 * One trigger event, made up of a timing and an operation, filled in from its children as they are
 * added. The first child's text names the timing, and each later child's text names the operation,
 * the last one winning.
 */
public class TriggerOption extends AstNode
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public enum When
	{
		BEFORE, AFTER
	}

	public enum What
	{
		INSERT, UPDATE, DELETE, UNDELETE
	}

	public TriggerOption(final Token payload)
	{
		super(payload);
	}

	private When when;
	private What what;

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	@Override
	public void addChild(final Tree child)
	{
		super.addChild(child);
		if (when == null)
		{
			// Text is uppercased before valueOf, so "before" and "Before" both map to BEFORE. Text
			// that names no constant throws IllegalArgumentException.
			when = When.valueOf(child.getText().toUpperCase());
		}
		else
		{
			what = What.valueOf(child.getText().toUpperCase());
		}
	}

	public When getWhen()
	{
		return when;
	}

	public What getWhat()
	{
		return what;
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}
}
