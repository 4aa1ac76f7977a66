package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.List;

import org.antlr.runtime.Token;

/**
 * Expression that refers to a symbol by name. The name comes from the Name child, and the
 * declaration is resolved lazily by the subclass.
 */
public abstract class NamedReference extends Expression
{
	/* ========================================================================
	 * Instance Variables
	 * ======================================================================== */
	public NamedReference(final Token payload)
	{
		super(payload);
	}

	private String name;
	private IScope resolutionContext;
	private ISymbol declaration;
	private boolean afterInstance;

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	public String getName()
	{
		return name;
	}

	@Override
	protected void completeAstAfterChild(final AstNode child)
	{
		super.completeAstAfterChild(child);
		if (child instanceof Name)
		{
			// Each Name child overwrites the stored name, so the last one added wins.
			name = ((Name)child).getFullName();
		}
	}

	@Override
	public boolean isCompletionNode()
	{
		return true;
	}

	@Override
	public final TypeDeclaration getReturnType()
	{
		final ISymbol d = getDeclaration();
		return d != null ? d.getTypeDeclaration() : null;
	}

	/**
	 * @return the ISymbol that defines this reference. If no definition can be
	 *         found, then null is returned.
	 */
	public final ISymbol getDeclaration()
	{
		// A null result is not cached, so an unresolved reference is retried on every call. Without
		// a context (the qualifier's type is unknown) nothing can be found.
		if (declaration == null && getResolutionContext() != null)
		{
			declaration = resolveDeclaration();
		}
		return declaration;
	}

	abstract protected ISymbol resolveDeclaration();

	@Override
	protected IScope getResolutionContext()
	{
		// Only elements after the first in a qualified reference store their context. Every other
		// case recomputes it from getScope().
		if (resolutionContext != null)
		{
			return resolutionContext;
		}

		// Easy path: not part of a QualifiedReference
		if (!(getParent() instanceof QualifiedReference))
		{
			return getScope();
		}

		// Harder path: part of a QualifiedReference
		final QualifiedReference qr = (QualifiedReference)getParent();
		final List<Expression> qrElements = qr.getElements();
		final int thisIndex = qrElements.indexOf(this);

		if (thisIndex == 0)
		{
			// If we're the first element in a qualified reference then it's easy - the context
			// for resolving us is our current scope
			return getScope();
		}
		else if (thisIndex > 0 && qrElements.get(thisIndex - 1).getReturnType() != null)
		{
			// Otherwise the context is the declaration of the previous element's return type
			Expression previousElement = qrElements.get(thisIndex - 1);

			// For c in a.b.c, the context is the declaration of b's return type, looked up from
			// b's compilation unit.
			resolutionContext = previousElement.getResolutionContext().getCompilationUnitDeclaration()
			        .findDeclarationOfType(previousElement.getReturnType());
			// Only after a type name (Helper.) is the context static; after a variable, field,
			// property, call or literal it is the instance's.
			afterInstance = !(previousElement instanceof NamedReference
			        && ((NamedReference)previousElement).getDeclaration() instanceof CompilationUnitDeclaration);

			return resolutionContext;
		}
		// No context after a qualifier of unknown type, nor after a term the chain does not
		// resolve (new Foo().bar(), a[0].b), which is left out of its elements.
		return null;
	}

	/**
	 * A compilation-unit context counts as static, unless it is that of an instance earlier in the
	 * chain. Otherwise the nearest enclosing method's STATIC
	 * modifier decides, a trigger's body counts as instance, and the context must not be null.
	 */
	protected boolean isStaticResolutionContext()
	{
		final IScope resolutionContext = getResolutionContext();
		if (resolutionContext instanceof CompilationUnitDeclaration)
		{
			return !afterInstance;
		}
		final MethodDeclaration md = resolutionContext.findAncestorScopeOfType(MethodDeclaration.class);
		if (md != null)
		{
			return md.getModifiers().contains(Modifiers.Modifier.STATIC);
		}
		if (resolutionContext.findAncestorScopeOfType(TriggerDeclaration.class) != null)
		{
			return false;
		}
		// Neither a compilation unit, an enclosing method nor a trigger was found.
		throw new IllegalStateException("Unable to determine if resolution context is static or dynamic");
	}
}
