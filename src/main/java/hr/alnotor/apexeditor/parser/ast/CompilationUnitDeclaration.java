/*
 * Base for type declarations that also act as scopes. The parser path builds one by gathering
 * annotations, modifiers, its own type, the supertype and the interfaces from children during
 * completeAst. The constructor path builds one directly and registers it in its declaration scope.
 * Symbol lookup merges its own symbols with public ones from the resolved supertype and
 * interfaces. Type lookup tries nested types first, then the project scope, then the global scope.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;
import hr.alnotor.apexeditor.parser.scope.GlobalScope;
import hr.alnotor.apexeditor.parser.scope.ICompilationUnitContainerScope;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.Token;

public abstract class CompilationUnitDeclaration extends ScopeNode implements ISymbolWithModifier,
		ICompilationUnitContainerScope {

	private List<Annotation> annotations = new ArrayList<Annotation>();

	private Modifiers modifiers = Modifiers.NONE;
	/**
	 * Access follows the modifiers, and both are reassigned together whenever the modifiers
	 * change.
	 */
	private Access access = Access.accessForModifiers(modifiers);

	/**
	 * OBJECT_TYPE doubles as the marker that no supertype child has been seen yet.
	 */
	private TypeDeclaration superType = TypeDeclaration.OBJECT_TYPE;
	private List<TypeDeclaration> interfaces = new ArrayList<TypeDeclaration>();
	private String doc;

	public CompilationUnitDeclaration(int tokenType, Modifiers mods, TypeDeclaration type,
			TypeDeclaration superType, List<TypeDeclaration> implementsTypes, IScope declarationScope) {
		super(createToken(tokenType));
		modifiers = mods;
		access = Access.accessForModifiers(modifiers);
		setTypeDeclaration(type);
		setName(type.getName());
		this.superType = superType;
		if (implementsTypes != null)
			interfaces.addAll(implementsTypes);
		setParentScope(declarationScope);
		// Registers itself as a symbol of the declaration scope, so declarationScope must not be
		// null.
		declarationScope.getSymbols().addSymbol(this);
	}

	public CompilationUnitDeclaration(Token payload) {
		super(payload);
	}

	@Override
	protected void completeAstAfterChild(AstNode child) {
		super.completeAstAfterChild(child);
		// Type children are taken in order: the first sets this node's type, name and doc, the
		// next becomes the super while it is still OBJECT_TYPE, and later ones are interfaces.
		// Example: type children A, B, C make A the type, B the super and C an interface.
		if (child instanceof Annotation) {
			annotations.add((Annotation) child);
		} else if (child instanceof Modifiers) {
			modifiers = (Modifiers) child;
			access = Access.accessForModifiers(modifiers);
		} else if (child instanceof TypeDeclaration) {
			TypeDeclaration typeChild = (TypeDeclaration) child;
			if (getTypeDeclaration() == null) {
				setTypeDeclaration(typeChild);
				setName(typeChild.getName());
				String doc = typeChild.getName().getDoc();
				if (doc != null)
					this.doc = doc;
			} else if (superType == TypeDeclaration.OBJECT_TYPE) {
				superType = typeChild;
			} else {
				interfaces.add(typeChild);
			}
		}
	}

	public abstract String getFileName();

	public List<Annotation> getAnnotations() {
		return annotations;
	}

	@Override
	public Modifiers getModifiers() {
		return modifiers;
	}

	@Override
	public Access getAccess() {
		return access;
	}

	public List<TypeDeclaration> getTypeParams() {
		return getTypeDeclaration().getTypeParameters();
	}

	public TypeDeclaration getSuper() {
		return superType;
	}

	public List<TypeDeclaration> getInterfaces() {
		return interfaces;
	}

	/**
	 * Walks parent scopes up from the declaration scope and returns the nearest enclosing
	 * compilation unit, or null for a top-level unit.
	 */
	public CompilationUnitDeclaration getOuterCompilationUnit() {
		IScope cs = getDeclarationScope();
		while (cs != null && !(cs instanceof CompilationUnitDeclaration)) {
			cs = cs.getParentScope();
		}
		if (cs == null)
			return null;
		return (CompilationUnitDeclaration) cs;
	}

	/**
	 * Merges its own symbols with those visible from the super type and each interface, which are
	 * looked up with public access and recurse up their own hierarchies. A HashSet drops
	 * duplicates, so order is lost. The list returned by the symbol table is cleared, refilled and
	 * returned.
	 */
	@Override
	public List<ISymbol> getVisibleSymbols(String name, boolean exactMatch, boolean staticContext,
			Access requiredAccess) {
		List<ISymbol> symbols = getSymbols().getVisibleSymbols(name, exactMatch, staticContext, requiredAccess);
		Set<ISymbol> symbolSet = new HashSet<ISymbol>(symbols);

		if (getSuper() != null) {
			List<ISymbol> symbolsInRelatedCU = getSymbolsInRelatedCU(name, exactMatch, staticContext, getSuper());
			symbolSet.addAll(symbolsInRelatedCU);
		}
		for (TypeDeclaration intf : getInterfaces()) {
			List<ISymbol> symbolsInRelatedCU = getSymbolsInRelatedCU(name, exactMatch, staticContext, intf);
			symbolSet.addAll(symbolsInRelatedCU);
		}

		symbols.clear();
		symbols.addAll(symbolSet);
		return symbols;
	}

	private List<ISymbol> getSymbolsInRelatedCU(String name, boolean exactMatch, boolean staticContext,
			TypeDeclaration relatedType) {
		CompilationUnitDeclaration relatedTypeDeclaration = findDeclarationOfType(relatedType);
		// A related type that cannot be resolved contributes no symbols.
		if (relatedTypeDeclaration == null)
			return Collections.<ISymbol> emptyList();
		return relatedTypeDeclaration.getVisibleSymbols(name, exactMatch, staticContext, Access.PUBLIC);
	}

	/**
	 * Type parameters are joined with commas inside angle brackets, each in its own proposal form.
	 */
	@Override
	public String formatAsCompletionProposal(IScope completionScope) {
		String prop = getTypeDeclaration().getName().getFullName();
		List<TypeDeclaration> typeParameters = getTypeDeclaration().getTypeParameters();
		if (typeParameters.size() > 0) {
			prop += "<";
			boolean first = true;
			for (TypeDeclaration typeParam : typeParameters) {
				if (first)
					first = false;
				else
					prop += ", ";
				prop += typeParam.formatAsCompletionProposal();
			}
			prop += ">";
		}
		return prop;
	}

	@Override
	public String getDoc() {
		return doc;
	}

	@Override
	public void setDoc(String doc) {
		this.doc = doc;
	}

	public String formatAsTooltip() {
		String prop = getTypeDeclaration().getName().getFullName();
		List<TypeDeclaration> typeParameters = getTypeDeclaration().getTypeParameters();
		if (typeParameters.size() > 0) {
			prop += "<";
			boolean first = true;
			for (TypeDeclaration typeParam : typeParameters) {
				if (first)
					first = false;
				else
					prop += ", ";
				prop += typeParam.formatAsTooltip();
			}
			prop += ">";
		}
		return TokenWithDocumentation.appendDoc(prop, doc);
	}

	/**
	 * Nested types of this unit are tried first; otherwise the project scope is used, and the
	 * global scope only when no project scope is set.
	 */
	@Override
	public CompilationUnitDeclaration findDeclarationOfType(TypeDeclaration type) {
		CompilationUnitDeclaration declarationOfType = findDeclarationOfSubType(type);
		if (declarationOfType == null) {
			if (getProjectScope() != null) {
				declarationOfType = getProjectScope().findDeclarationOfType(type);
			} else {
				declarationOfType = GlobalScope.getInstance().findDeclarationOfType(type);
			}
		}
		return declarationOfType;
	}

	/**
	 * For a dotted name whose outermost part equals this unit's name, ignoring case, only the
	 * innermost part is looked up; otherwise the full name is used, and keys are lowercase. The
	 * first CompilationUnitDeclaration among the matches wins, or null. Example: inside Outer,
	 * Outer.Inner is looked up as inner.
	 */
	@Override
	public CompilationUnitDeclaration findDeclarationOfSubType(TypeDeclaration type) {
		List<ISymbol> entries;
		if (type.getName().isMultiLevelName() && type.getName().getOutermostName().equalsIgnoreCase(getName().toString())) {
			entries = getSymbols().getSymbol(type.getName().getInnermostName().toLowerCase());
		} else {
			entries = getSymbols().getSymbol(type.getName().getFullName().toLowerCase());
		}
		CompilationUnitDeclaration declarationOfType = null;
		if (entries != null) {
			for (ISymbol ste : entries) {
				if (ste instanceof CompilationUnitDeclaration) {
					declarationOfType = (CompilationUnitDeclaration) ste;
					break;
				}
			}
		}
		return declarationOfType;
	}

	/**
	 * Returns this unit directly when the name equals its own type name.
	 */
	public CompilationUnitDeclaration findCompilationScopeOfType(TypeDeclaration type) {
		if (type.getName().equals(getTypeDeclaration().getName())) {
			return this;
		}
		ISymbol ste = findDeclarationOfType(type);
		if (ste instanceof CompilationUnitDeclaration)
			return (CompilationUnitDeclaration) ste;
		return null;
	}

	@Override
	public boolean isCodeScope() {
		return false;
	}

	public boolean isAssignableFrom(CompilationUnitDeclaration right) {
		return isSameOrAncestorOf(right);
	}

	public boolean isSameOrAncestorOf(TypeDeclaration type) {
		return isSameOrAncestorOf(type.getResolvedType());
	}

	/**
	 * Follows resolved super types upward and compares by identity; a super that resolves to null
	 * ends the walk with false.
	 */
	public boolean isSameOrAncestorOf(CompilationUnitDeclaration cud) {
		while (cud != null) {
			if (this == cud)
				return true;
			cud = cud.getSuper() != null ? cud.getSuper().getResolvedType() : null;
		}
		return false;
	}

	/**
	 * Returns false unless the super type resolves to a ClassDeclaration.
	 */
	public static boolean isSameOrAncestorOf(TypeDeclaration superClass, TypeDeclaration subClass) {
		CompilationUnitDeclaration superCUD = superClass.getResolvedType();
		return (superCUD instanceof ClassDeclaration) ? superCUD.isSameOrAncestorOf(subClass) : false;
	}

}
