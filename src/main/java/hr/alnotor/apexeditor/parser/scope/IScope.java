/*
 * Contract for one node in the scope tree. Each node links to its parent and subscopes, owns a
 * symbol table, and covers a line and column range used to find the innermost scope at a position.
 * Ancestor searches climb parent links. Symbol visibility is resolved by name and match mode, with
 * static context and access filters.
 */
package hr.alnotor.apexeditor.parser.scope;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.SymbolTable;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;

import java.util.Collection;
import java.util.List;

public interface IScope {
	 void setParentScope(IScope parent);
	 void addSubscope(IScope s);
	 void removeSubscope(IScope s);
	 
	 Collection<IScope> getSubscopes(); 
	
	 
	 boolean isRoot();
	 
	 IScope getParentScope();
	 boolean isSubscopeOf(IScope s);
	 
	 <T extends IScope> T findAncestorScopeOfType(Class<T> scopeType);
	 ProjectScope getProjectScope();
	 CompilationUnitDeclaration getCompilationUnitDeclaration();
	 /**
	  * Returns the scope that contains the given line and column, walking down through subscopes.
	  */
	 IScope findScope(int line, int col);
	 
	 StringBuffer toString(StringBuffer str, int indent);
	 
	SymbolTable getSymbols();

	/**
	 * The start and end getters bound the text range that findScope tests against.
	 */
	int getStartLine();

	int getStartCol();

	int getEndLine();

	int getEndCol();
	
	// true for things like method declaration - and
	// false for types and compilation units
	boolean isCodeScope();

	public List<ISymbol> getVisibleSymbols(String name, boolean exactMatch,
			boolean staticContext, Access requiredAccess);

	public boolean isStatic();
}
