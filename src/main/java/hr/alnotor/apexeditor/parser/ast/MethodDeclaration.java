package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * Represents a method declaration.
 */
public class MethodDeclaration extends ScopeNode implements ISymbolWithModifier {

	/**
	 * The modifiers.
	 */
	private Modifiers mods = Modifiers.NONE;

	/**
	 * Derived from mods and recomputed whenever mods is assigned.
	 */
	private Access access;

	/**
	 * The annotations.
	 */
	private List<Annotation> annotations = new ArrayList<Annotation>();

	/**
	 * The method parameters.
	 */
	private List<ParameterDeclaration> parameters = new ArrayList<ParameterDeclaration>();

	/**
	 * The method parameter types.
	 */
	private List<CompilationUnitDeclaration> parameterTypes = null;

	/**
	 * The attached documentation.
	 */
	private String doc;

	/**
	 * Construct a method declaration.
	 * 
	 * @param mods
	 *            The modifiers.
	 * @param returnType
	 *            The return type.
	 * @param name
	 *            The method name.
	 * @param scope
	 *            The defining scope.
	 */
	public MethodDeclaration(Modifiers mods, TypeDeclaration returnType, String name, CompilationUnitDeclaration scope) {
		// A synthesised method has no source token, so one of type METHOD is created.
		super(createToken(ApexParser.METHOD));
		this.mods = mods;
		this.access = Access.accessForModifiers(mods);

		setTypeDeclaration(returnType);
		// The parent is set before setName so that name registration finds the defining scope.
		setParent(scope);

		// A null name is allowed. The method is then left unnamed but is still added to the
		// scope's symbols below.
		if (name != null)
			setName(new Name(name));
		setParentScope(scope);
		scope.getSymbols().addSymbol(this);
	}

	/**
	 * Construct a method declaration.
	 * 
	 * @param payload
	 *            The token.
	 */
	public MethodDeclaration(Token payload) {
		super(payload);
	}

	@Override
	protected void completeAstAfterChild(AstNode child) {
		super.completeAstAfterChild(child);
		if (child instanceof Annotation)
			this.annotations.add((Annotation) child);
		else if (child instanceof Modifiers) {
			this.mods = (Modifiers) child;
			this.access = Access.accessForModifiers(this.mods);
		} else if (child instanceof TypeDeclaration)
			setTypeDeclaration((TypeDeclaration) child);
		else if (child instanceof ParameterDeclaration)
			this.parameters.add((ParameterDeclaration) child);
		else if (child instanceof Name) {
			// A doc on the name token replaces any earlier doc. A name without a doc keeps the
			// earlier one.
			setName((Name) child);
			String doc = getName().getDoc();
			if (doc != null) {
				this.doc = doc;
			}
		}
	}

	@Override
	protected void completeAstAfterChildren() {
		super.completeAstAfterChildren();
		// Once all children are in, doc is rebuilt from scratch: first from the return type, then
		// from the name, replacing whatever the per-child step collected.
		this.doc = null;
		if (getTypeDeclaration() != null) {
			this.doc = getTypeDeclaration().findDoc();
		}
		if (this.doc == null) {
			this.doc = getName().findDoc();
		}
	}

	public Modifiers getModifiers() {
		return this.mods;
	}

	public Access getAccess() {
		return this.access;
	}

	/**
	 * Returns the live list, so callers' changes affect this method.
	 */
	public List<ParameterDeclaration> getParameters() {
		return parameters;
	}

	public void addParameter(ParameterDeclaration pd) {
		// Appended in call order. getResolvedParameterTypes only sees the parameters that are
		// present at its first call.
		parameters.add(pd);
	}

	public List<Annotation> getAnnotations() {
		return annotations;
	}

	public String getDoc() {
		return doc;
	}

	public void setDoc(String doc) {
		this.doc = doc;
	}

	@Override
	public String formatAsCompletionProposal(IScope completionScope) {
		// Produces name(type param, ...): returnType, with ", " placed only between parameters. A
		// method without parameters gives name(): returnType.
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
		prop += "): " + getTypeDeclaration().formatAsCompletionProposal();

		return prop;
	}

	@Override
	public String formatAsTooltip() {
		// Same text as the completion proposal, with the documentation appended.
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
		prop += "): " + getTypeDeclaration().formatAsCompletionProposal();

		return TokenWithDocumentation.appendDoc(prop, this.doc);
	}

	public boolean isCodeScope() {
		return true;
	}

	/**
	 * @return If this node can be used for code-completion.
	 */
	public boolean isCompletionNode() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares the name (case-insensitively, via Name.equals), the modifier set, and
		// the parameter types in order. Parameter names and the return type are ignored.
		if (obj == null || !(obj instanceof MethodDeclaration))
			return false;

		MethodDeclaration other = (MethodDeclaration) obj;
		if (!getName().equals(other.getName()))
			return false;
		if (!getModifiers().equals(other.getModifiers()))
			return false;

		List<ParameterDeclaration> params = getParameters();
		List<ParameterDeclaration> otherParams = other.getParameters();
		if (params.size() != otherParams.size())
			return false;

		for (int i = 0; i < params.size(); i++) {
			ParameterDeclaration p = params.get(i);
			ParameterDeclaration otherP = otherParams.get(i);

			if (!p.getTypeDeclaration().equals(otherP.getTypeDeclaration()))
				return false;
		}

		return true;
	}

	/**
	 * Get the resolved types if the method parameters, if possible (some may be null).
	 * @return The list of resolved types.
	 */
	public List<CompilationUnitDeclaration> getResolvedParameterTypes() {
		// Resolved on the first call and then reused as is. Parameters added afterwards are not
		// reflected.
		if (this.parameterTypes != null)
			return this.parameterTypes;
		
		this.parameterTypes = new ArrayList<CompilationUnitDeclaration>();
		for (ParameterDeclaration pd : this.parameters)
			this.parameterTypes.add(getCompilationUnitDeclaration().findDeclarationOfType(pd.getTypeDeclaration()));

		return this.parameterTypes;
	}

	/**
	 *
	 * @param parameterTypes The parameter types to compare against.
	 * 
	 * @return If the parameter types for this method match those passed.
	 */
	public boolean parameterTypesMatch(List<CompilationUnitDeclaration> parameterTypes) {
		// The counts must match exactly, and each argument must be assignable to the parameter
		// type at the same position.
		final List<CompilationUnitDeclaration> methodParamTypes = getResolvedParameterTypes();

		// Parameter amount does not match.
		if (methodParamTypes.size() != parameterTypes.size())
			return false;

		// Iterate through methodParamTypes.
		for (int i = 0; i < methodParamTypes.size(); i++) {
			// Types not assignable, or the parameter's type unresolved (a type parameter such as K).
			if (methodParamTypes.get(i) == null || !methodParamTypes.get(i).isAssignableFrom(parameterTypes.get(i)))
				return false;
		}

		return true;
	}
}
