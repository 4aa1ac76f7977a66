/*
 * Project-level scope: one per project path, sitting beneath the GlobalScope singleton and holding
 * compilation units as subscopes. Types are resolved here first, by the outermost segment of their
 * name in this project's symbol table. If that lookup fails, the global scope is asked. For dotted
 * names found locally, the search then descends into the matched unit. The subscope list is
 * guarded by the instance lock, and readers receive a copy of it. The line and column range is
 * unbounded, so any position falls inside the project.
 */
package hr.alnotor.apexeditor.parser.scope;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.SymbolTable;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.ScopeNode;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProjectScope implements ICompilationUnitContainerScope {
	
	private String path;
	private SymbolTable symbols;
	private List<IScope> subscopes = new ArrayList<IScope>();
	
	public ProjectScope(String projectPath) {
		path = projectPath;
		// The symbol table is bound to this scope when the scope is created, so getSymbols never
		// returns null.
		symbols = new SymbolTable(this);
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Matches the full name case-insensitively. The loop does not stop at the first hit, so if two
	 * units share a name, the last one in subscope order wins. Returns null when nothing matches.
	 */
	public CompilationUnitDeclaration getCompilationUnitDeclaration(String cuName) {
		CompilationUnitDeclaration cud = null;
		for(IScope child : getSubscopes()) {
			if(child instanceof CompilationUnitDeclaration 
					&& ((CompilationUnitDeclaration)child).getName().getFullName().equalsIgnoreCase(cuName)) 
				cud = (CompilationUnitDeclaration) child;
		}
		return cud;
	}
	
	/**
	 * Lookup order: local outermost-name match, then the global scope. A global hit is returned as
	 * is, while a local hit for a multi-level name is refined inside that unit. Example: for a.B,
	 * "a" is found locally, then B is looked up inside a's unit. If both lookups fail, the result
	 * is null.
	 */
	public CompilationUnitDeclaration findDeclarationOfType(TypeDeclaration td) {
		// check for subtypes
		CompilationUnitDeclaration cuDecl = findDeclarationOfSubType(td);

		// if not found then check the global scope
		if(cuDecl == null) {
			cuDecl = GlobalScope.getInstance().findDeclarationOfType(td);			
			if(cuDecl != null) return cuDecl;
		}
		
		// if not then continue searching in the top decl
		if(cuDecl != null && td.getName().isMultiLevelName()) {
			// The inner lookup may return null, so a local match on the outer segment can still
			// yield null.
			cuDecl = cuDecl.findDeclarationOfSubType(td);
		}
		
		return cuDecl;
	}
	
	/**
	 * The table is keyed by lower-cased name, hence toLowerCase on the outermost segment. Only the
	 * first CompilationUnitDeclaration among the entries is taken; other symbol kinds under that
	 * name are skipped. The result is null when there are no entries or none of them is a unit.
	 */
	public CompilationUnitDeclaration findDeclarationOfSubType(TypeDeclaration typeDeclaration) {
		List<ISymbol> entries = getSymbols().getSymbol(typeDeclaration.getName().getOutermostName().toLowerCase());
		CompilationUnitDeclaration declarationOfType = null;
		if(entries != null) {
			for (ISymbol ste : entries) {
				if(ste instanceof CompilationUnitDeclaration) {
					declarationOfType = (CompilationUnitDeclaration) ste;
					break;
				}
			}	
		} else {
			return null;
		}
		
		return declarationOfType;
	}
	
	public boolean isStatic() {
		return true;
	}
	
	public StringBuffer toString(StringBuffer str, int indent) {
		ScopeNode.indent(str, indent);str.append("Project ").append(path).append("\n");
		for(String symbolName : getSymbols().getSymbols()) {
			ScopeNode.indent(str, indent + 1); str.append(getSymbols().getSymbol(symbolName).toString()).append("\n");
		}
		for(IScope child : getSubscopes()) child.toString(str, indent + 1);
		ScopeNode.indent(str, indent); str.append("End of project ").append(path).append("\n");
		
		return str;
	}
	
	
	/* From IScope */
	@Override
	public void setParentScope(IScope parent) {}
	
	@Override
	public synchronized void addSubscope(IScope child) {
		subscopes.add(child);
	}
	
	@Override
	public synchronized void removeSubscope(IScope child) {
		subscopes.remove(child);
	}
	
	@Override
	public synchronized Collection<IScope> getSubscopes() {
		// The copy is made under the lock, so callers can iterate it while other threads add or
		// remove subscopes.
		return Collections.unmodifiableCollection(new LinkedList<IScope>(subscopes));
	}
	
	@Override
	public boolean isRoot() {
		// Not the root: the parent is always the global scope, and isSubscopeOf is true only for a
		// GlobalScope.
		return false;
	}
	
	@Override
	public IScope getParentScope() {
		return GlobalScope.getInstance();
	}
	
	@Override
	public boolean isSubscopeOf(IScope s) {
		return s instanceof GlobalScope;
	}
	
	@Override
	public <T extends IScope> T findAncestorScopeOfType(Class<T> scopeType) {
		return ScopeUtils.findAncestorScopeOfType(this, scopeType);
	}
	
	@Override
	public ProjectScope getProjectScope() {
		return this;
	}

	@Override
	public CompilationUnitDeclaration getCompilationUnitDeclaration() {
		return null;
	}
	
	@Override
	public IScope findScope(int line, int col) {
		return ScopeNode.findScope(this, line, col);
	}

	@Override
	public SymbolTable getSymbols() {
		return symbols;
	}

	@Override
	public int getStartLine() {
		// A start of 0,0 and an end of MAX_VALUE,MAX_VALUE make the project contain every
		// position.
		return 0;
	}

	@Override
	public int getStartCol() {
		return 0;
	}

	@Override
	public int getEndLine() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getEndCol() {
		return Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isCodeScope() {
		return false;
	}
	
	public List<ISymbol> getVisibleSymbols(String name, boolean exactMatch, boolean staticContext, Access requiredAccess) {
		return symbols.getVisibleSymbols(name, exactMatch, staticContext, requiredAccess);
	}
}
