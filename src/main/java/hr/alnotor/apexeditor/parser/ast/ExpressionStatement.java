package hr.alnotor.apexeditor.parser.ast;

import org.antlr.runtime.Token;

/**
 * Represents a statement that is an expression.
 */
public class ExpressionStatement extends Statement {
    /**
     * Construct an expression statement.
     * 
     * @param payload
     *            The token.
     */
    public ExpressionStatement(Token payload) {
        super(payload);
    }

    /**
     * Unlike most nodes in this package, expression statements serve as code-completion anchors.
     */
    public boolean isCompletionNode() {
        return true;
    }
}
