/*
 * Adds modifiers, an access level and settable documentation text to a symbol.
 */
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.Modifiers;

public interface ISymbolWithModifier extends ISymbol {
	public Modifiers getModifiers();
	public Access getAccess();
	public String getDoc();
	public void setDoc(String doc);
}
