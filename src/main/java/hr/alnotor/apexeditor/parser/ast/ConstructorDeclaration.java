/*
 * Constructor node: a method declaration named after the innermost name of its compilation unit,
 * whose type is always that unit's type. Its completion text lists each parameter as type then
 * name, as in Foo(T1 a, T2 b), with each type in its own proposal form.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.List;

import org.antlr.runtime.Token;

public class ConstructorDeclaration extends MethodDeclaration {

	public ConstructorDeclaration(Modifiers mods, CompilationUnitDeclaration scope) {
		// The scope argument supplies the type, the name and the declaring scope.
		super(mods, scope.getTypeDeclaration(), scope.getName().getInnermostName(), scope);
	}

	public ConstructorDeclaration(Token payload) {
		super(payload);
	}

	@Override
	protected void completeAstAfterChildren() {
		super.completeAstAfterChildren();
	}

	@Override
	public TypeDeclaration getTypeDeclaration() {
		return getCompilationUnitDeclaration().getTypeDeclaration();
	}

	@Override
	public String formatAsCompletionProposal(IScope completionScope) {
		String prop = getName() + "(";
		List<ParameterDeclaration> params = getParameters();
		boolean first = true;
		for (ParameterDeclaration param : params) {
			if (first)
				first = false;
			else
				prop += ", ";
			prop += param.getTypeDeclaration().formatAsCompletionProposal() + " " + param.getName();
		}
		prop += ")";
		return prop;
	}

}
