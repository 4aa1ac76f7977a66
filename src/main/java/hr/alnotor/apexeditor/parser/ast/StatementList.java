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

/**
 * A block of statements that is also a code scope, keeping its own symbol table and subscopes. It
 * links to the nearest enclosing IScope when the AST completes, and checks its symbols for
 * duplicates after its children complete. Position lookup and the static check delegate to
 * ScopeNode's helpers, so a block's staticness follows its enclosing method or unit. Unlike
 * ScopeNode, it never reports itself as root.
 */
public class StatementList extends Statement implements IScope
{
	private IScope parent;
	private List<IScope> children = new ArrayList<IScope>();
	private SymbolTable symbols = new SymbolTable(this);

	/* ========================================================================
	 * Methods
	 * ======================================================================== */
	public StatementList(final Token payload)
	{
		super(payload);
	}

	@Override
	public boolean isCodeScope()
	{
		return true;
	}

	@Override
	public boolean isCompletionNode()
	{
		return true;
	}

	@Override
	protected void completeAstBeforeChildren()
	{
		// Infer parent scope from ast structure
		// Find first parent scope node that is a parent of ours
		AstNode parent = getParent();
		// Walks past non-scope ancestors to the closest IScope, the same rule ScopeNode applies.
		while (parent != null && !(parent instanceof IScope))
		{
			parent = parent.getParent();
		}

		if (parent != null)
		{
			setParentScope((IScope)parent);
		}
		// Linking happens before the children complete, so nested blocks and declarations already
		// see this scope's chain of parents.
		super.completeAstBeforeChildren();
	}

	@Override
	protected void completeAstAfterChildren()
	{
		super.completeAstAfterChildren();
		getSymbols().checkForDuplicates();
	}

	@Override
	public void setParentScope(IScope parent)
	{
		this.parent = parent;
		if (parent != null)
		{
			getParentScope().addSubscope(this);
		}
	}

	@Override
	public void addSubscope(IScope child)
	{
		children.add(child);
	}

	@Override
	public void removeSubscope(IScope child)
	{
		children.remove(child);
	}

	@Override
	public Collection<IScope> getSubscopes()
	{
		return children;
	}

	@Override
	public boolean isRoot()
	{
		// Always false, even when no enclosing scope was found and getParentScope() returns null.
		return false;
	}

	@Override
	public IScope getParentScope()
	{
		return parent;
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

	@Override
	public SymbolTable getSymbols()
	{
		return symbols;
	}

	@Override
	public IScope findScope(final int line, final int col)
	{
		return ScopeNode.findScope(this, line, col);
	}

	@Override
	public boolean isStatic()
	{
		// A block inside a method is static only if that method has the STATIC modifier. A block
		// whose nearest such ancestor is a compilation unit, including a TriggerDeclaration,
		// counts as static.
		return ScopeNode.isScopeStatic(this);
	}

	/**
	 * Prints an indented tree: a start line with the position, one line per symbol name, each
	 * subscope one level deeper, and then an end line with the end position.
	 */
	@Override
	public StringBuffer toString(StringBuffer str, final int indent)
	{
		ScopeNode.indent(str, indent);
		str.append("start ").append(' ')
		.append(getStartLine()).append(":").append(getStartCol())
		.append("\n");
		
		for (String symbolName : getSymbols().getSymbols())
		{
			ScopeNode.indent(str, indent+1);
			// All entries stored under one name are printed together on a single line.
			str.append(getSymbols().getSymbol(symbolName).toString())
			.append("\n");
		}
		
		for (IScope child : getSubscopes())
		{
			child.toString(str, indent+1);
		}
		
		ScopeNode.indent(str, indent);
		str.append("end ").append(getEndLine()).append(":").append(getEndCol())
		.append("\n");
		return str;
	}
}
