package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;

import org.antlr.runtime.Token;

/**
 * Represents a named parameter.
 */
public class NamedParam extends AstNode {
    /**
     * The param name.
     */
    private String name;

    /**
     * The param value.
     */
    private Literal value;

    public NamedParam(Token payload) {
        super(payload);
    }

    @Override
    protected void completeAstAfterChild(AstNode child) {
        super.completeAstAfterChild(child);
        // The name comes from the identifier child and the value from a literal
        // child. Any other child is ignored.
        if (child.getType() == ApexParser.IDENTIFIER) {
            this.name = child.getText();
        } else if (child instanceof Literal) {
            this.value = (Literal) child;
        }
    }

    public String getName() {
        return this.name;
    }

    public Literal getValue() {
        return this.value;
    }

    /**
     * Named parameters serve as code-completion anchors.
     */
    public boolean isCompletionNode() {
        return true;
    }
}
