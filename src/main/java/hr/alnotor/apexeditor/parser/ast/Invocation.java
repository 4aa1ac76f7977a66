/*
 * Resolves a method-call node to the MethodDeclaration it calls. Expression children are collected
 * as arguments while the tree is built. resolveDeclaration then resolves each argument's return
 * type, asks the resolution context for visible symbols with the call's name, and picks the best
 * method among them.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * Represents the invocation of a method.
 */
public class Invocation extends NamedReference {

	/**
	 * The parameters.
	 */
	private List<Expression> parameters = new ArrayList<Expression>();
	
	/**
	 * The resolved types of the method parameters.
	 */
	private List<CompilationUnitDeclaration> parameterTypes = new ArrayList<CompilationUnitDeclaration>();

	/**
	 * Construct a new method invocation.
	 * 
	 * @param payload
	 *            The token.
	 */
	public Invocation(final Token payload) {
		super(payload);
	}

	@Override
	protected void completeAstAfterChild(AstNode child) {
		super.completeAstAfterChild(child);

		// Every Expression child is taken as an argument, in the order the children arrive.
		if (child instanceof Expression)
			this.parameters.add((Expression) child);
	}

	@Override
	public MethodDeclaration resolveDeclaration() {

		final CompilationUnitDeclaration invokingType = getScope().getCompilationUnitDeclaration();
		final IScope resolutionContext = getResolutionContext();
		final boolean staticContext = isStaticResolutionContext();

		// Get the parameter types.
		for (final Expression parameter : parameters) {
			if (parameter == null || parameter.getReturnType() == null) {
				if (log.isTraceEnabled())
					log.trace("parameter " + parameter + " of invocation " + toString() + " can't be resolved to return type");

				// A null entry keeps each argument's position aligned with the method's parameters
				// for the index-by-index comparison in parameterTypesMatch.
				parameterTypes.add(null);
				continue;
			} else
				parameterTypes.add(parameter.getReturnType().getResolvedType());
		}

		// Private members are visible only when the resolution context is the invoking type
		// itself; otherwise only public ones are.
		List<ISymbol> visibleSymbols = resolutionContext.getVisibleSymbols(getName(), true, staticContext,
				invokingType == resolutionContext ? Access.PRIVATE : Access.PUBLIC);

		MethodDeclaration md = null, parameterNumberMatch = null, parameterTypesMatch = null;
		for (ISymbol symbol : visibleSymbols) {
			// Only consider methods.
			if (!(symbol instanceof MethodDeclaration))
				continue;

			md = (MethodDeclaration) symbol;
			// Get the best match.
			if (md.getParameters().size() == parameters.size())
				parameterNumberMatch = md;

			// Parameter types.
			if (md.parameterTypesMatch(parameterTypes)) {
				parameterTypesMatch = md;
				break;
			}
		}
		
		// Preference order: the first method whose types match, else the last one seen with the
		// same argument count, else the last method seen, or null if there is none.
		return parameterTypesMatch != null ? parameterTypesMatch : (parameterNumberMatch != null ? parameterNumberMatch : md);
	}
}
