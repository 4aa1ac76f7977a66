/*
 * Represents a method parameter as a declared symbol. The token-based constructor fills in the
 * type and name from child nodes as the AST completes. The other constructor builds a parameter
 * outside the parse and registers it at once in the owning method's symbol table. Completion
 * proposals and tooltips both render as "name: type".
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

public class ParameterDeclaration extends DeclarationNode
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public ParameterDeclaration(final TypeDeclaration type, final String name, final MethodDeclaration scope)
	{
		// There is no source token for this parameter, so a fresh PARAMETER token is created. The
		// parent is set before the symbol is registered, so the parameter belongs to the method's
		// scope.
		super(createToken(ApexParser.PARAMETER));
		setTypeDeclaration(type);
		setParent(scope);
		setName(new Name(name));
		// Registration happens here, not through AST completion, because this node never passes
		// through the completion steps; PropertyDeclaration relies on this for its implicit value
		// parameter.
		scope.getSymbols().addSymbol(this);
	}

	@Override
	protected void completeAstAfterChild(final AstNode child)
	{
		super.completeAstAfterChild(child);

		if (child instanceof TypeDeclaration)
		{
			setTypeDeclaration((TypeDeclaration)child);
		}
		else if (child instanceof Name)
		{
			setName((Name)child);
		}
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */

	@Override
	public String formatAsCompletionProposal(IScope completionScope)
	{
		return getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
	}

	public ParameterDeclaration(final Token payload)
	{
		super(payload);
	}

	@Override
	public String formatAsTooltip()
	{
		return getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
	}

	@Override
	public boolean isCompletionNode()
	{
		return false;
	}
}
