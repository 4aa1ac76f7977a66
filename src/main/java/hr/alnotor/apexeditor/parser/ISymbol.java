/*
 * Declares what a symbol exposes: its name, declaring type and scope, source position, text for
 * completion proposals and tooltips, and whether it is a referencable type.
 */
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.Name;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.IScope;

public interface ISymbol {
	public Name getName();
	public TypeDeclaration getTypeDeclaration();
	public IScope getDeclarationScope();
	public int getStartLine();
	public int getStartCol();
	public int getEndCol();
	
	public String formatAsCompletionProposal(IScope scope);
	public String formatAsTooltip();
	public boolean isReferencableType();
}
