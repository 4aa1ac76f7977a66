package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * An interface declaration.
 */
public class InterfaceDeclaration extends CompilationUnitDeclaration {
	/**
	 * Construct an interface declaration.
	 * 
	 * @param mods
	 *            The modifiers.
	 * @param type
	 *            The type.
	 * @param scope
	 *            The defining scope.
	 */
	public InterfaceDeclaration(Modifiers mods, TypeDeclaration type, IScope scope) {
		super(ApexParser.INTERFACE, mods, type, TypeDeclaration.OBJECT_TYPE, null, scope);
	}

	/**
	 * Construct an interface declaration.
	 * 
	 * @param payload
	 *            The token.
	 */
	public InterfaceDeclaration(Token payload) {
		super(payload);
	}

	/**
	 * Same rule as for enums: a nested interface reports the file of its outermost compilation
	 * unit, and a top-level one uses its outermost name part plus .cls.
	 */
	public String getFileName() {
		// calc outermost one and go..
		CompilationUnitDeclaration outerCUD = getOuterCompilationUnit();
		if (outerCUD != null)
			return outerCUD.getFileName();
		else
			return getTypeDeclaration().getName().getOutermostName() + ".cls";
	}

	public boolean isCompletionNode() {
		return false;
	}

	/**
	 * An interface accepts whatever the base rule accepts, and also any class that implements it
	 * or implements an interface derived from it.
	 */
	@Override
	public boolean isAssignableFrom(CompilationUnitDeclaration right) {
		if (super.isAssignableFrom(right) || isInterfaceOf(right))
			return true;

		return false;
	}

	/**
	 * Determines if this interface is implemented by the passed compilation unit.
	 * 
	 * @param cud The compilation unit.
	 * 
	 * @return If this interface is implemented by the compilation unit.
	 */
	public boolean isInterfaceOf(CompilationUnitDeclaration cud) {
		// Walks up the superclass chain, so an interface implemented by any ancestor also counts.
		// The walk stops at a type without a super type or once one resolves to null. A null
		// argument returns false.
		while (cud != null) {
			for (TypeDeclaration ifDecl : cud.getInterfaces())
				if (isSameOrAncestorOf(ifDecl))
					return true;
			cud = cud.getSuper() != null ? cud.getSuper().getResolvedType() : null;
		}

		return false;
	}
}
