/*
 * Class declaration node. After its children are complete it adds this and super as internal
 * fields. It names its source file after the outermost class name, and a nested class defers to
 * its enclosing compilation unit.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

public class ClassDeclaration extends CompilationUnitDeclaration {

	public ClassDeclaration(Modifiers mods, TypeDeclaration type, TypeDeclaration superType, IScope declarationScope) {
		super(ApexParser.CLASS, mods, type, superType, null, declarationScope);
	}

	public ClassDeclaration(Token payload) {
		super(payload);
	}

	/**
	 * Runs after the superclass has set the type and super type from the children, so both fields
	 * see the final declarations.
	 */
	@Override
	protected void completeAstAfterChildren() {
		super.completeAstAfterChildren();
		new FieldDeclaration(Modifiers.CLASS_INTERNAL_MODS, getTypeDeclaration(), "this", this);
		new FieldDeclaration(Modifiers.CLASS_INTERNAL_MODS, getSuper(), "super", this);
	}

	/**
	 * Example: a class whose outermost name is Foo yields Foo.cls.
	 */
	@Override
	public String getFileName() {
		final CompilationUnitDeclaration outerCUD = getOuterCompilationUnit();
		if (outerCUD != null)
			return outerCUD.getFileName();
		else
			return new StringBuilder().append(getTypeDeclaration().getName().getOutermostName()).append(".cls")
					.toString();
	}

	@Override
	public boolean isCompletionNode() {
		return false;
	}

}
