package hr.alnotor.apexeditor.actions;

import hr.alnotor.apexeditor.editors.ApexConfiguration;
import hr.alnotor.apexeditor.editors.ApexEditor;

import java.util.ResourceBundle;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Comments the selected lines with the line comment prefix, or uncomments them when every one
 * of them is already commented.
 */
public class ToggleCommentAction extends TextEditorAction {
    public static final Logger log = LoggerFactory.getLogger(ToggleCommentAction.class);

    private final String prefix;

    public ToggleCommentAction(ApexEditor editor) {
        super(ResourceBundle.getBundle("plugin"), null, editor);
        // The same configuration class that gives the viewer its prefixes gives the one for code.
        prefix = new ApexConfiguration(editor).getDefaultPrefixes(null, IDocument.DEFAULT_CONTENT_TYPE)[0];
        setText("Toggle comment");
        setActionDefinitionId("hr.alnotor.apexeditor.apexeditor.togglecomment");
        update();
    }

    @Override
    public void run() {
        ITextEditor editor = getTextEditor();
        if (editor == null || !validateEditorInputState()) {
            return;
        }
        IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        ISelection selection = editor.getSelectionProvider().getSelection();
        if (doc == null || !(selection instanceof ITextSelection)) {
            return;
        }
        ITextSelection sel = (ITextSelection) selection;
        // One undo step for all the lines
        IRewriteTarget target = editor.getAdapter(IRewriteTarget.class);
        if (target != null) {
            target.beginCompoundChange();
        }
        try {
            IRegion lines = toggle(doc, sel.getOffset(), sel.getLength(), prefix);
            editor.selectAndReveal(lines.getOffset(), lines.getLength());
        } catch (BadLocationException e) {
            log.warn("Failed toggling comment", e);
        } finally {
            if (target != null) {
                target.endCompoundChange();
            }
        }
    }

    /**
     * Toggles the comment on the lines the range touches; a range ending at the start of a line
     * leaves that line out. Commenting puts the prefix at the start of each line; uncommenting
     * removes the first prefix after each line's indent.
     *
     * @return the toggled lines after the change, without the last line delimiter
     */
    public static IRegion toggle(IDocument doc, int offset, int length, String prefix) throws BadLocationException {
        int first = doc.getLineOfOffset(offset);
        int last = doc.getLineOfOffset(offset + length);
        if (last > first && doc.getLineOffset(last) == offset + length) {
            last--;
        }
        boolean commented = isCommented(doc, first, last, prefix);
        // Bottom up, so the offsets of the lines still to do do not move
        for (int line = last; line >= first; line--) {
            IRegion r = doc.getLineInformation(line);
            if (commented) {
                int indent = doc.get(r.getOffset(), r.getLength()).indexOf(prefix);
                doc.replace(r.getOffset() + indent, prefix.length(), "");
            } else {
                doc.replace(r.getOffset(), 0, prefix);
            }
        }
        IRegion lastLine = doc.getLineInformation(last);
        int start = doc.getLineOffset(first);
        return new Region(start, lastLine.getOffset() + lastLine.getLength() - start);
    }

    /**
     * True if each of the lines starts with the prefix after its indent. A blank line is not
     * commented.
     */
    public static boolean isCommented(IDocument doc, int first, int last, String prefix) throws BadLocationException {
        for (int line = first; line <= last; line++) {
            IRegion r = doc.getLineInformation(line);
            if (!doc.get(r.getOffset(), r.getLength()).stripLeading().startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
