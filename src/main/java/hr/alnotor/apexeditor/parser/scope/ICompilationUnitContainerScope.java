/*
 * Declares lookups that map a type declaration to the compilation unit declaring it, or declaring
 * its outermost name.
 */
package hr.alnotor.apexeditor.parser.scope;

import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;

public interface ICompilationUnitContainerScope extends IScope {
	CompilationUnitDeclaration findDeclarationOfType(TypeDeclaration td);
	CompilationUnitDeclaration findDeclarationOfSubType(TypeDeclaration td);
}
