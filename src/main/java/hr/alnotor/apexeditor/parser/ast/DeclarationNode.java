package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * Superclass for class field and method declarations.
 */
public abstract class DeclarationNode extends AstNode implements ISymbol {
	/**
	 * The declaration's type
	 */
    private TypeDeclaration type;

    /**
     * The declaration's name.
     */
    private Name name;

    public DeclarationNode(Token payload) {
        super(payload);
    }

    public TypeDeclaration getTypeDeclaration() {
        return this.type;
    }

    /**
     * Set the type of this declaration.
     */
    public void setTypeDeclaration(TypeDeclaration type) {
        this.type = type;
    }

    public Name getName() {
        return this.name;
    }

    /**
     * @param name The name.
     */
    protected void setName(Name name) {
        // The name is stored before registering, so the symbol table receives this node with its
        // name already in place.
        this.name = name;
        // Add this node's declaration to the defining scope.
        final IScope declarationScope = getDeclarationScope();
        // With no parent yet there is no declaration scope, and the symbol is never registered.
        // Subclasses must set the parent before calling setName.
        if (declarationScope != null) {
            declarationScope.getSymbols().addSymbol(this);
        }
    }

    /**
     * @return The declaration scope.
     */
    public IScope getDeclarationScope() {
        // Returns null for a node not yet attached to a tree.
        final AstNode parent = getParent();
        if (parent == null)
            return null;
        else
            return getParent().getScope();
    }

    @Override
    public String toString() {
        return new StringBuilder(this.getClass().getSimpleName()).append(" ")
                .append(name).append(": ").append(type).append("[")
                .append(getStartLine()).append(", ").append(getStartCol())
                .append("]").toString();
    }

    /**
     * @return The text to use for the codeassist popup.
     * @param completionScope The completion scope.
     */
    public abstract String formatAsCompletionProposal(IScope completionScope);

    public boolean isReferencableType() {
        // Only these declaration kinds count as referencable. Any other subclass returns false.
        if (this instanceof PropertyDeclaration
                || this instanceof VariableDeclaration
                || this instanceof FieldDeclaration
                || this instanceof CompilationUnitDeclaration
                || this instanceof ParameterDeclaration)
            return true;

        return false;
    }
}
