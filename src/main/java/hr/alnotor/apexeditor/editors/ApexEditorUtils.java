/*
 * Text-scanning helpers over an IDocument that find identifiers near a caret and resolve the
 * symbol under it. Identifier boundaries follow Java identifier rules through findIdentifierEdge,
 * which the backward and around searches share. findSymbolAtOffset instead maps the offset to a
 * 1-based line and 0-based column, finds the AST node there and hands it to content assist for
 * resolution.
 */
package hr.alnotor.apexeditor.editors;

import hr.alnotor.apexeditor.contentassist.ApexContentAssistProcessor;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.Name;
import hr.alnotor.apexeditor.parser.ast.ScopeNode;
import hr.alnotor.apexeditor.parser.scope.IScope;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexEditorUtils {
    public static final Logger log = LoggerFactory.getLogger(ApexEditorUtils.class);

    public static String precedingWord(IDocument document, int offset) {
        try {
            // Spaces and tabs before the caret are skipped. A result of 0 covers both an
            // all-whitespace prefix and a word ending at offset 0, and both give null.
            int identifierEnd = findNonWhitespaceBackward(document, offset - 1);
            if (identifierEnd <= 0) return null;
            return findIdentifierBackward(document, identifierEnd);
        } catch (BadLocationException e) {
            log.warn("", e);
        }
        return null;
    }

    public static TokenInExpression findSymbolAtOffset(IDocument doc, int offset, CompilationUnitDeclaration cud) {
        // offset - 1 targets the character just left of the caret; the line gets +1 because the
        // AST uses 1-based lines, while the column stays 0-based.
        int lineInDoc = ApexEditor.computeLineOfOffset(doc, offset - 1) + 1;
        int colInDoc = ApexEditor.computeColOfOffset(doc, offset - 1);
        AstNode cursorAstNode = cud.findNodeAt(lineInDoc, colInDoc);
        if (cursorAstNode == null) {
            return null;
        }
        // Only tokens that sit inside a Name node are resolved.
        if (!(cursorAstNode.getParent() instanceof Name)) {
            return null;
        }
        IScope cursorScope = cursorAstNode.getScope();
        // Resolution is attempted only in code scopes or scope nodes.
        if (!cursorScope.isCodeScope() && !(cursorScope instanceof ScopeNode)) {
            return null;
        }
        return ApexContentAssistProcessor.findTokenType(lineInDoc, colInDoc, cursorAstNode, cursorScope, true);
    }

    public static int findNonWhitespaceBackward(IDocument document, int offset) throws BadLocationException {
        // Only spaces and tabs are skipped, so a line break stops the scan and is returned as the
        // non-whitespace position.
        while (offset >= 0) {
            char c = document.getChar(offset);
            if (c != ' ' && c != '\t') {
                return offset;
            }
            offset--;
        }
        return 0;
    }

    public static String findIdentifierBackward(IDocument document, int offset) throws BadLocationException {
        int identifierEnd = offset;
        // Walk back to the first identifier character. In "foo.bar" from offset 6 the edge is 4,
        // and the result is "bar" with length 6 - 4 + 1 = 3. A leading digit, or a non-identifier
        // character at the offset, yields null.
        offset = findIdentifierEdge(document, offset, -1);
        if (offset >= 0 && Character.isJavaIdentifierStart(document.getChar(offset))) {
            return document.get(offset, identifierEnd - offset + 1);
        }
        return null;
    }

    public static TextSelection findIdentifierAround(IDocument document, int offset) throws BadLocationException {
        int identifierStart = findIdentifierEdge(document, offset, -1);
        int identifierEnd = findIdentifierEdge(document, offset, 1);
        // Both edges are -1 exactly when the character at offset is not an identifier part or
        // offset is outside the document, so the two checks fail together.
        if (identifierStart >= 0 && identifierEnd >= 0) {
            return new TextSelection(document, identifierStart, identifierEnd - identifierStart + 1);
        }
        return null;
    }

    private static int findIdentifierEdge(IDocument document, int offset, int direction) throws BadLocationException {
        // Returns the last index still inside the identifier in the given direction. It returns -1
        // when the character at offset is not an identifier part or offset lies outside the
        // document. For "ab cd" at offset 1, direction -1 gives 0 and direction 1 gives 1.
        int edge = offset;
        while (edge >= 0 && edge < document.getLength()) {
            char c = document.getChar(edge);
            if (!Character.isJavaIdentifierPart(c)) {
                break;
            }
            edge += direction;
        }
        // The loop stops one step past the boundary, so the result steps back by direction.
        return edge == offset ? -1 : edge - direction;
    }
}
