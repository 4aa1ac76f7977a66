package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.TokenWithDocumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.antlr.runtime.Token;

/**
 * Represents a name.
 */
public class Name extends AstNode {
    /**
     * The full name.
     */
    private String name;

    /**
     * The parts of the name.
     */
    private List<String> parts = new ArrayList<String>();

    /**
     * The documentation. Can be null.
     */
    private String doc;

    /**
     * Construct a Name from a string.
     * 
     * @param name
     *            The string.
     */
    public Name(final String name) {
        super(createToken(ApexParser.NAME));
        // Splits on literal dots, e.g. "Outer.Inner" gives the parts [Outer, Inner], while a name
        // without dots gives a single part.
        this.parts = new ArrayList<String>(Arrays.asList(name.split("\\.")));
        updateFullName();
    }

    /**
     * Construct a name.
     * 
     * @param payload
     *            The token.
     */
    public Name(Token payload) {
        super(payload);
    }

    private void updateFullName() {
        // Must run after every change to parts so that getFullName stays in step.
        this.name = "";
        for (String childText : this.parts) {
            // The separator goes only between parts, e.g. [a, b, c] becomes a.b.c.
            if (this.name.length() > 0)
                this.name += ".";

            this.name += childText;
        }
    }

    @Override
    protected void completeAstAfterChild(AstNode child) {
        super.completeAstAfterChild(child);
        String text = child.getText();
        Token childToken = child.getToken();

        // Generic SObject list tokens are named "List".
        if (childToken.getType() == ApexParser.ARRAY_TYPE) {
            text = "List";
        }

        if (childToken instanceof TokenWithDocumentation) {
            TokenWithDocumentation td = (TokenWithDocumentation) childToken;
            // Only a non-null doc is taken, so a later undocumented part keeps the doc of an
            // earlier part.
            if (td.getDoc() != null) {
                this.doc = td.getDoc();
            }
        }

        this.parts.add(text);
        updateFullName();
    }

    public String getDoc() {
        return doc;
    }

    /**
     * Add to the name.
     * 
     * @param part
     *            The name part to add.
     */
    public void addPart(String part) {
        this.parts.add(part);
        updateFullName();
    }

    /**
     * Set the outer class name.
     * 
     * @param outerClassName
     *            The fully-qualified name of the outer class.
     */
    public void setOuterClassName(final String outerClassName) {
        // Prepends the outer name, e.g. Inner with outer class Outer becomes Outer.Inner.
        this.parts.add(0, outerClassName);
        updateFullName();
    }

    /**
     * Get the parts of this name.
     * 
     * @return The name parts.
     */
    public List<String> getParts() {
        // Returns the live list. Edit it through addPart or setOuterClassName so the full name is
        // rebuilt.
        return this.parts;
    }

    /**
     * Get the fully-qualified class name.
     * 
     * @return The full name.
     */
    public String getFullName() {
        return this.name;
    }

    /**
     * Get the innermost component of the name. So for com.foo.Bar it will return Bar.
     * Is much cheaper to compute than stripping off the remainder.
     * 
     * @return The innermost name.
     */
    public String getInnermostName() {
        // Throws when parts is empty, as with a token-built name before any child has arrived.
        return this.parts.get(this.parts.size() - 1);
    }

    /**
     * Get the outermost component of the name. For com.foo.bar it will return com.
     * 
     * @return The outermost name.
     */
    public String getOutermostName() {
        return this.parts.get(0);
    }

    /**
     * @return Is this a multi-level name?
     */
    public boolean isMultiLevelName() {
        if (this.parts.size() > 1)
            return true;

        return false;
    }

    @Override
    public String toString() {
        return getFullName();
    }

    /**
     * @return If this node can be used for code-completion.
     */
    public boolean isCompletionNode() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Names compare case-insensitively on the full dotted name, e.g. foo.Bar equals FOO.bar.
        // Other objects fall back to the superclass equality.
        if (other instanceof Name)
            return ((Name) other).getFullName().equalsIgnoreCase(getFullName());

        return super.equals(other);
    }
}
