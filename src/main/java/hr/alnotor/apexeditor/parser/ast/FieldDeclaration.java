package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * Represents the declaration of a class field.
 */
public class FieldDeclaration extends DeclarationNode implements ISymbolWithModifier {
    /**
     * The field modifiers.
     */
    private Modifiers mods = Modifiers.NONE;

    /**
     * Derived from mods. It is recomputed wherever mods is assigned, so the two stay in step.
     */
    private Access access;

    /**
     * The field doc.
     */
    private String doc;

    /**
     * Constructs a field declaration.
     * 
     * @param mods
     *            The modifiers.
     * @param type
     *            The field's type.
     * @param name
     *            The field's name.
     * @param scope
     *            The scope.
     */
    public FieldDeclaration(Modifiers mods, TypeDeclaration type, String name, CompilationUnitDeclaration scope) {
        // A synthesised field has no source token, so one of type FIELD is created.
        super(createToken(ApexParser.FIELD));

        this.mods = mods;
        this.access = Access.accessForModifiers(mods);
        setTypeDeclaration(type);
        // The parent must be set before setName. setName registers the field only when a parent
        // scope already exists.
        setParent(scope);
        setName(new Name(name));
    }

    public FieldDeclaration(Token payload) {
        super(payload);
    }

    @Override
    protected void completeAstAfterChild(AstNode child) {
        super.completeAstAfterChild(child);
        // Access is recomputed from every Modifiers child, so it always matches the current
        // modifiers.
        if (child instanceof Modifiers) {
            this.mods = (Modifiers) child;
            this.access = Access.accessForModifiers(this.mods);
        } else if (child instanceof TypeDeclaration) {
            setTypeDeclaration((TypeDeclaration) child);
            // The field doc is read from the type's name. A null doc leaves any doc set earlier
            // untouched.
            String doc = getTypeDeclaration().getName().getDoc();
            if (doc != null) {
                this.doc = doc;
            }
        } else if (child instanceof Name) {
            // Set the field name.
            setName((Name) child);
        }
    }

    public Modifiers getModifiers() {
        return mods;
    }

    public Access getAccess() {
        return access;
    }

    @Override
    public String formatAsCompletionProposal(IScope completioScope) {
        return getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
    }

    public String getDoc() {
        return doc;
    }

    public void setDoc(String doc) {
        this.doc = doc;
    }

    @Override
    public String formatAsTooltip() {
        String tooltip = getName() + ": " + getTypeDeclaration().formatAsCompletionProposal();
        return TokenWithDocumentation.appendDoc(tooltip, this.doc);
    }

	public boolean isCompletionNode() {
		return false;
	}
}
