package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.SymbolTable;
import hr.alnotor.apexeditor.parser.scope.IScope;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;
import hr.alnotor.apexeditor.parser.scope.ScopeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.antlr.runtime.Token;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for declarations that also act as scopes. When the AST is completed, each one links
 * itself to the nearest enclosing IScope in the tree and registers as that scope's subscope. It
 * owns a symbol table, which is checked for duplicates once all children have completed. The
 * static helpers find the innermost subscope containing a source position, and decide whether a
 * scope is static by walking up to the nearest method or compilation unit; StatementList reuses
 * them.
 */
public abstract class ScopeNode extends DeclarationNode implements IScope 
{

	public static final Logger log = LoggerFactory.getLogger(ScopeNode.class);

	private IScope parentScope;
	private SymbolTable symbols = new SymbolTable(this);
	private List<IScope> subscopes = new ArrayList<IScope>();

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	public ScopeNode(final Token payload)
	{
		super(payload);
	}

	@Override
	protected void completeAstBeforeChildren()
	{
		// Infer parent scope from ast structure
		// Find first parent scope node that is a parent of ours
		AstNode parent = getParent();
		// Non-scope ancestors are skipped, so the parent scope is the closest ancestor that
		// implements IScope; a node with none stays root.
		while (parent != null && !(parent instanceof IScope))
		{
			parent = parent.getParent();
		}

		if (parent != null)
		{
			setParentScope((IScope)parent);
		}
		// The parent link is made before the children complete, so anything a child resolves
		// upward through this scope already reaches the enclosing scopes.
		super.completeAstBeforeChildren();
	}

	@Override
	protected void completeAstAfterChildren()
	{
		super.completeAstAfterChildren();
		// This check runs after all children have added their symbols, so duplicates across the
		// whole scope are seen.
		getSymbols().checkForDuplicates();
	}

	@Override
	public IScope getDeclarationScope()
	{
		return getParentScope();
	}

	@Override
	public void setParentScope(IScope parent)
	{
		this.parentScope = parent;
		// Setting a parent also registers this scope in its subscope list. The list allows
		// repeats, so calling this twice with the same parent adds it twice.
		if (parent != null)
		{
			getParentScope().addSubscope(this);
		}
	}

	@Override
	public void addSubscope(IScope child)
	{
		subscopes.add(child);
	}

	@Override
	public void removeSubscope(IScope child)
	{
		boolean removed = subscopes.remove(child);
		log.debug("removed: " + removed);
	}

	@Override
	public Collection<IScope> getSubscopes()
	{
		return subscopes;
	}

	@Override
	public IScope findScope(final int line, final int col)
	{
		return findScope(this, line, col);
	}

	/**
	 * Depth-first search that returns the innermost subscope of scope containing the position, or
	 * null if none does; scope itself is never returned. For nested A containing B, a position
	 * inside B yields B, and one inside A but outside B yields A. If siblings overlap, the first
	 * matching sibling wins.
	 */
	public static IScope findScope(final IScope scope, final int line, final int col)
	{
		for (final IScope c : scope.getSubscopes())
		{
			if (isPositionInScope(c, line, col))
			{
				// the innermost subscope holding the position, or this one when none of its own does
				final IScope inner = findScope(c, line, col);
				return inner != null ? inner : c;
			}
		}
		return null;
	}

	public static boolean isPositionInScope(final IScope s, final int line, final int col)
	{
		return isPositionInRange(
		        s.getStartLine(), s.getStartCol(),
		        s.getEndLine(), s.getEndCol(),
		        line, col);
	}

	@Override
	public boolean isRoot()
	{
		return parentScope == null;
	}

	@Override
	public IScope getParentScope()
	{
		return parentScope;
	}

	@Override
	public boolean isSubscopeOf(final IScope superScope)
	{
		IScope s = this;
		while (s != null && s != superScope)
		{
			s = s.getParentScope();
		}
		return s != null;
	}

	@Override
	public <T extends IScope> T findAncestorScopeOfType(final Class<T> scopeType)
	{
		return ScopeUtils.findAncestorScopeOfType(this, scopeType);
	}

	@Override
	public ProjectScope getProjectScope()
	{
		return findAncestorScopeOfType(ProjectScope.class);
	}

	@Override
	public CompilationUnitDeclaration getCompilationUnitDeclaration()
	{
		return findAncestorScopeOfType(CompilationUnitDeclaration.class);
	}

	@Override
	public List<ISymbol> getVisibleSymbols(
			String name, boolean exactMatch, boolean staticContext, Access requiredAccess)
	{
		return symbols.getVisibleSymbols(name, exactMatch, staticContext, requiredAccess);
	}

	/**
	 * Collects the entries for the lowercased name from this scope and from every ancestor,
	 * nearest first. It does not stop at the first hit, so shadowed outer declarations are
	 * included too.
	 */
	public List<ISymbol> getSymbol(final String name)
	{
		final List<ISymbol> entries = new ArrayList<ISymbol>();
		IScope scope = this;
		while (scope != null)
		{
			final List<ISymbol> symbols = scope.getSymbols().getSymbol(name.toLowerCase());
			if (symbols != null)
			{
				entries.addAll(symbols);
			}
			scope = scope.getParentScope();
		}
		return entries;
	}

	@Override
	public SymbolTable getSymbols()
	{
		return symbols;
	}

	/**
	 * Walks up to the nearest method or compilation unit. A method is static only if it has the
	 * STATIC modifier, and a compilation unit always counts as static. A scope with neither above
	 * it is not static.
	 */
	protected static boolean isScopeStatic(final IScope s)
	{
		// Quit here if we go outside methods/compilationunits...
		IScope x = s;
		while (x != null && !(x instanceof MethodDeclaration || x instanceof CompilationUnitDeclaration))
		{
			x = x.getParentScope();
		}

		if (x instanceof MethodDeclaration)
		{
			return ((MethodDeclaration)x).getModifiers().contains(Modifiers.Modifier.STATIC);
		}

		return x != null;
	}

	@Override
	public boolean isStatic()
	{
		return isScopeStatic(this);
	}

	/**
	 * Prints a one-line summary of class, full name and start position, without any children.
	 */
	@Override
	public final String toString()
	{
		StringBuffer str = new StringBuffer();
		return toString(str, 0).toString();
	}

	@Override
	public StringBuffer toString(StringBuffer str, final int indent)
	{
		indent(str, indent);
		str.append(getClass().getSimpleName()).append(" ").append(getName().getFullName()).append(" ")
		        .append(getStartLine()).append(":").append(getStartCol());
		return str;
	}

	public static void indent(StringBuffer str, final int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			str.append("\t");
		}
	}
	
}
