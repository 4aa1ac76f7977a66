package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;

import org.antlr.runtime.Token;

/**
 * Represents an Apex literal.
 */
public class Literal extends Expression {
    /**
     * The type of the literal.
     */
    private TypeDeclaration type;

    /**
     * The String representation of the actual value of the literal.
     */
    private String value;

    /**
     * Construct the literal from the literal token.
     * 
     * @param payload
     *            The token.
     */
    public Literal(Token payload) {
        super(payload);
        // Determine the literal type.
        switch (payload.getType()) {
        case ApexParser.FALSE:
        case ApexParser.TRUE: {
            this.type = TypeDeclaration.BOOLEAN_TYPE;
            break;
        }
        case ApexParser.FLOAT_LITERAL: {
            this.type = TypeDeclaration.DOUBLE_TYPE;
            break;
        }
        case ApexParser.INTEGER_LITERAL: {
            this.type = TypeDeclaration.INTEGER_TYPE;
            break;
        }
        case ApexParser.NULL: {
            this.type = TypeDeclaration.OBJECT_TYPE;
            break;
        }
        case ApexParser.STRING_LITERAL: {
            this.type = TypeDeclaration.STRING_TYPE;
            break;
        }
        default: {
            // Any other token type is rejected, so a Literal only ever has one of the five types
            // above.
            throw new IllegalArgumentException("Literal type not recognized: " + payload.getType() + ApexParser.tokenNames[payload.getType()]);
        }
        }
        // The value is the unmodified token text.
        this.value = payload.getText();
    }

    /**
     * Get the value of the literal.
     * 
     * @return The value.
     */
    public String getValue() {
        return this.value;
    }

    public TypeDeclaration getReturnType() {
        return this.type;
    }

	/**
	 * @return If this node can be used for code-completion.
	 */
	public boolean isCompletionNode() {
		return false;
	}
}
