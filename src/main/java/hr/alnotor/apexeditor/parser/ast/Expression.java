package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * Represents an Apex expression.
 */
public abstract class Expression extends AstNode {
	/**
	 * Construct an expression.
	 * 
	 * @param payload
	 *            The token.
	 */
	public Expression(Token payload) {
		super(payload);
	}

	/**
	 * Get the static return type of the expression.
	 * 
	 * @return The return type.
	 */
	public abstract TypeDeclaration getReturnType();

	/**
	 * Get the compile-time return type of this expression, if it can be
	 * determined.
	 * 
	 * @param invokingType The enclosing type.
	 * @param staticContext If the enclosing context is static.
	 * 
	 * @return The static return type.
	 */
	public final TypeDeclaration getReturnType(CompilationUnitDeclaration invokingType, boolean staticContext) {
		// TODO: implement.
		return null;
	}

	public final TypeDeclaration getType(CompilationUnitDeclaration invokingType, boolean staticContext) {
		// TODO: implement.
		return null;
	}
	
	/**
	 * @return The expression's resolution context.
	 * 
	 */
	protected IScope getResolutionContext() {
		// Defaults to the node's own scope. Subclasses may override this to resolve names against
		// a different scope.
		return getScope();
	}
}
