package hr.alnotor.apexeditor.parser.ast;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a dotted chain such as a.b.c. Child expressions are collected in order as the AST
 * completes, so each element can be resolved against the type of the element before it. The
 * chain's type is that of its last element. Once a child that is not an Expression is seen,
 * resolution is switched off for good and the type is reported as unknown (null).
 */
public class QualifiedReference extends Expression
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	private static Logger log = LoggerFactory.getLogger(QualifiedReference.class);

	public QualifiedReference(final Token payload)
	{
		super(payload);
	}

	private boolean resolutionSupported = true;
	private List<Expression> elements = new ArrayList<Expression>();

	@Override
	protected void completeAstAfterChild(final AstNode child)
	{
		super.completeAstAfterChild(child);

		// After the first non-Expression child, later Expression children are skipped as well,
		// because the flag never turns back on; elements then holds only the leading run of
		// expressions.
		if (resolutionSupported && child instanceof Expression)
		{
			elements.add((Expression)child);
		}
		else
		{
			resolutionSupported = false;
		}
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */

	@Override
	public boolean isCompletionNode()
	{
		return true;
	}

	public List<Expression> getElements()
	{
		return elements;
	}

	@Override
	public TypeDeclaration getReturnType()
	{
		if (resolutionSupported)
		{
			if (elements.size() == 0)
			{
				throw new IllegalStateException(
				        "Qualified reference has 0 elements. Probably trying to evaluate return type before AST has completed construction.");
			}
			// The return type of a qualified reference is the return type of the last
			// element.
			return elements.get(elements.size() - 1).getReturnType();
		}
		else
		{
			log.trace("Tried to evaluate return type for qualified reference that has unsupported initial term: "
			    + getNodePositionInfo());
			return null;
		}
	}
}
