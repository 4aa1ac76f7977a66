/*
 * Supplies hover text for the Apex editor. getHoverRegion reports a zero-length region at the
 * pointer. getHoverInfo parses the document into an AST, resolves the symbol at that offset and
 * returns the first candidate's tooltip. It returns null when nothing resolves or when any
 * exception occurs.
 */
package hr.alnotor.apexeditor.editors;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.part.FileEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexTextHover implements ITextHover {

    public final static Logger log = LoggerFactory.getLogger(ApexTextHover.class);
    
    private ApexEditor editor;
    
    public ApexTextHover(ApexEditor editor) {
        this.editor = editor;
    }

    @Override
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        log.debug("Starting text hover");
        IDocument doc = textViewer.getDocument();
        int offset = hoverRegion.getOffset();
        try {
            // Inputs that are not files are still parsed, under the fixed label "Unknown path".
            String editorPath = (editor.getEditorInput() instanceof FileEditorInput
                    ? ((FileEditorInput) editor.getEditorInput()).getPath().toString()
                    : "Unknown path");
            CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst(
                    editorPath, doc, editor.getProjectScope());
            
            TokenInExpression lastToken = ApexEditorUtils.findSymbolAtOffset(doc, offset, cud);
            if (lastToken == null || lastToken.candidates == null || lastToken.candidates.size() == 0) {
                log.debug("Can't resolve symbol");
                return null;
            }
            // With several candidates only the first is shown, and the warning just records the
            // ambiguity.
            if (lastToken.candidates.size() > 1) {
                log.warn("Multiple candidates for symbol available.");
            }
            ISymbol symbol = lastToken.candidates.get(0);
            return symbol.formatAsTooltip();
        } catch (Exception e) {
            log.error("Failed text hover declaration", e);
        } finally {
            log.debug("Text hover ended");
        }
        return null;
    }

    @Override
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        // A zero-length region carries only the offset, which getHoverInfo uses to find the
        // symbol.
        return new Region(offset, 0);
    }

}
