package hr.alnotor.apexeditor.contentassist;

import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.GenericAstNode;
import hr.alnotor.apexeditor.parser.ast.Invocation;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.NamedReference;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.ast.VarFldPropReference;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.Iterator;
import java.util.List;

/**
 * One token of a dotted expression. Tokens are chained backward through previousToken.
 */
public class TokenInExpression {
	public TokenInExpression(TokenInExpression previousToken, AstNode node) {
		super();
		this.previousToken = previousToken;
		// A null node leaves node and tokenType null, staticContext false and name as "" rather
		// than null.
		if (node == null) {
			this.name = "";
			return;
		}
		this.node = node;
		// Any other node kind keeps tokenType and name null, so postprocess matches no branch for
		// it.
		if (node instanceof NamedReference) {
			this.tokenType = node.getClass();
			this.name = ((NamedReference) node).getName();
		} else if (node instanceof GenericAstNode) {
			this.tokenType = node.getClass();
			this.name = node.getText();
		}
		// Assume a type reference until postprocess resolves the token to an instance.
		this.staticContext = true;
	}

	// AST node of this token
	public AstNode node;
	// concrete AST class of the node
	public Class<? extends AstNode> tokenType;
	// variable, field, getter or method name
	// in "str1." name=str1
	public String name;
	// token preceding this one in the expression
	// optional
	public TokenInExpression previousToken;

	// optional
	// type of the resolved variable, field, getter, etc
	public TypeDeclaration declaredType;

	// optional
	public List<ISymbol> candidates;

	// whether the token refers to a type rather than an instance
	public boolean staticContext;

	// scope of the declared type, may be null
	public IScope scope;

	/**
	 * candidates must be non-null. Takes the first candidate whose full name equals searchPrefix,
	 * ignoring case, and fits the token kind. It then sets declaredType, staticContext and scope.
	 * If nothing matches, all three keep their earlier values.
	 */
	public void postprocess(CompilationUnitDeclaration cuScope,
			String searchPrefix) {
		Iterator<ISymbol> iterator = candidates.iterator();
		while (iterator.hasNext()) {
			ISymbol ste = iterator.next();
			if (!ste.getName().getFullName()
					.equalsIgnoreCase(searchPrefix)) {
				continue;
			}

			// Overloads share a name, so only the very declaration the invocation resolved to is
			// accepted, compared by identity. A call result is always an instance.
			if (tokenType == Invocation.class && ste instanceof MethodDeclaration) {
				MethodDeclaration resolvedInvocation = (MethodDeclaration) ((Invocation) node)
						.getDeclaration();
				// check if is same declaration
				if (resolvedInvocation != ste) {
					continue;
				}
				declaredType = ste.getTypeDeclaration();
				staticContext = false;
				break;
			} else if (tokenType == VarFldPropReference.class) {
				if (!ste.isReferencableType()) {
					continue;
				}
				declaredType = ste.getTypeDeclaration();
				// Static only when the symbol is itself a compilation unit, that is, a type name
				// rather than a variable, field or property.
				staticContext = ste instanceof CompilationUnitDeclaration;
				break;
			} else if (tokenType == GenericAstNode.class) {
				if (!ste.isReferencableType()) {
					continue;
				}
				declaredType = ste.getTypeDeclaration();
				staticContext = ste instanceof CompilationUnitDeclaration;
				break;
			}
		}
		// cuScope is only used, and must then be non-null, once a candidate gave a type.
		if (declaredType != null) {
			scope = cuScope.findCompilationScopeOfType(declaredType);
		}
	}
}
