package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * A property accessor method, built either from a parsed token or directly with no modifiers, a
 * return type and a name inside a compilation unit.
 */
public class PropertyMethodDeclaration extends MethodDeclaration
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */

	public PropertyMethodDeclaration(final TypeDeclaration returnType, final String name, 
	        final CompilationUnitDeclaration scope)
	{
		super(Modifiers.NONE, returnType, name, scope);
	}

	/* ========================================================================
	 * Methods
	 * ======================================================================== */

	public PropertyMethodDeclaration(final Token payload)
	{
		super(payload);
	}

	@Override
	public String formatAsCompletionProposal(IScope completionScope)
	{
		// Completion and tooltip both show this fixed label instead of the method's signature.
		return "Getter/Setter";
	}

	@Override
	public String formatAsTooltip()
	{
		return "Getter/Setter";
	}
	
}
