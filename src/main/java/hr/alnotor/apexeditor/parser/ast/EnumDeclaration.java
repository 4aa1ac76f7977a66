package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.antlr.runtime.Token;

/**
 * An enum declaration.
 */
public class EnumDeclaration extends CompilationUnitDeclaration {
    /**
     * Construct an enum declaration.
     * 
     * @param mods
     *            The modifiers.
     * @param type
     *            The type.
     * @param scope
     *            The defining scope.
     */
    public EnumDeclaration(Modifiers mods, TypeDeclaration type, IScope scope) {
        // Built with the ENUM token type, OBJECT_TYPE and null as the fixed arguments to the
        // parent constructor.
        super(ApexParser.ENUM, mods, type, TypeDeclaration.OBJECT_TYPE, null, scope);
    }

    /**
     * Construct an enum declaration.
     * 
     * @param payload
     *            The token.
     */
    public EnumDeclaration(Token payload) {
        super(payload);
    }

    /**
     * A nested enum lives in its outer type's file, so the file name comes from the outermost
     * compilation unit. A top-level enum uses the first part of its own name, e.g. a type named
     * Outer.Color gives Outer.cls.
     */
    @Override
    public String getFileName() {
        // calc outermost one and go..
        CompilationUnitDeclaration outerCUD = getOuterCompilationUnit();
        if (outerCUD != null) {
            return outerCUD.getFileName();
        } else {
            return getTypeDeclaration().getName().getOutermostName() + ".cls";
        }
    }

    public boolean isCompletionNode() {
        return false;
    }
}
