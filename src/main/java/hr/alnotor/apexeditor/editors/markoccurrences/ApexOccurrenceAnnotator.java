/*
 * Marks every occurrence of the identifier under the caret as annotations in the editor's
 * annotation model, but only while a toggle command's state is on. Caret moves and toggle changes
 * go through updateOccurrenceMarks, which looks up the identifier and schedules a delayed
 * background job. The job resolves the identifier to a symbol through the document's AST, searches
 * the text for the same word, and keeps the matches that resolve to that same symbol. The UI
 * thread and the job share the current annotations, the marked offsets and the pending job
 * reference, guarded by the instance lock or a synchronized set.
 */
package hr.alnotor.apexeditor.editors.markoccurrences;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.IApexEditorDefinitionIds;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.ApexEditorUtils;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.util.LogUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.commands.IStateListener;
import org.eclipse.core.commands.State;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexOccurrenceAnnotator implements CaretListener, IApexEditorDefinitionIds, IStateListener {
    public static final Logger log = LoggerFactory.getLogger(ApexOccurrenceAnnotator.class);

    /**
     * Delay before a scheduled mark job runs, so a burst of caret moves within this window ends up
     * as a single search.
     */
    private static final long DEBOUNCE_DELAY = 300; // Milliseconds

    private ApexEditor editor;
    private String editorPath;
    private Collection<Annotation> annotations = new HashSet<Annotation>();
    /**
     * Start offsets of the current marks. A caret landing on one of them does not trigger a new
     * search. The UI thread reads it while a mark job fills it.
     */
    private Set<Integer> markedOffsets = Collections.synchronizedSet(new HashSet<Integer>());
    private IDocument document;
    private AnnotationModel annotationModel;
    private State toggleState;
    private Job job;

    public ApexOccurrenceAnnotator(ApexEditor editor) {
        this.editor = editor;
        // Only a file input has a path; any other input gets a placeholder string as its key for
        // the AST lookup.
        this.editorPath = (editor.getEditorInput() instanceof FileEditorInput ?
            ((FileEditorInput)editor.getEditorInput()).getPath().toString() : "Unknown path");
        IDocumentProvider idp = editor.getDocumentProvider();
        document = idp.getDocument(editor.getEditorInput());
        annotationModel = (AnnotationModel)idp.getAnnotationModel(editor.getEditorInput());
        // Without an annotation model there is nowhere to put marks, so setup stops and caretMoved
        // and dispose later do nothing.
        if (annotationModel == null)
            return;
        annotationModel.connect(document);

        ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);
        if (service == null) {
            log.warn("Command service not available");
            return;
        }

        // The on/off state of the mark-occurrences command; this object listens to it so marks
        // follow the toggle.
        toggleState = service.getCommand("hr.alnotor.apexeditor.editors.markoccurrences")
                .getState("org.eclipse.ui.commands.toggleState");
        toggleState.addListener(this);
    }

    public void handleStateChange(State state, Object oldValue) {
        // oldValue is the state before the change: true means the toggle was just switched off, so
        // the marks are removed; false means it was just switched on, so the current selection is
        // marked at once.
        if (oldValue instanceof Boolean)
            if ((Boolean)oldValue)
                clearOccurrenceMarks();
            else {
                ISelection selection = editor.getSelectionProvider().getSelection();
                if (selection instanceof TextSelection)
                    updateOccurrenceMarks(((TextSelection)selection).getOffset());
            }
    }

    public void dispose() {
        if (annotationModel == null)
            return;
        annotationModel.disconnect(document);
        toggleState.removeListener(this);
        // A mark job still waiting for its delay would run against the closed editor
        synchronized (this) {
            if (job != null)
                job.cancel();
        }
    }

    @Override
    public void caretMoved(CaretEvent event) {
        if (annotationModel == null)
            return;

        updateOccurrenceMarks(event.caretOffset);
    }

    public void updateOccurrenceMarks(int offset) {
        // Caret moves are ignored entirely while the toggle is off, so no job is scheduled.
        if (!(Boolean)toggleState.getValue()) {
            log.debug("Mark occurrences toggle button is off");
            return;
        }
        try {
            final TextSelection ident = ApexEditorUtils.findIdentifierAround(
                editor.getDocumentProvider().getDocument(editor.getEditorInput()), offset);
            // A caret inside an already marked occurrence resolves to the same identifier start,
            // so no new search is started.
            if (ident == null || ident.getText() == null ||
                markedOffsets.contains(ident.getOffset())) // This offset is already marked
                return;
            synchronized (this) {
                // Cancelling the pending job and rescheduling with the delay makes only the last
                // caret position in a quick series get searched.
                if (job != null)
                    job.cancel();

                job = new Job("Mark occurences of " + ident) {
                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        synchronized (ApexOccurrenceAnnotator.this) {
                            // The reference is cleared as soon as the job starts, so a later caret
                            // move schedules a new job instead of cancelling this running one.
                            job = null;
                        }
                        markOccurences(ident);
                        return Status.OK_STATUS;
                    }
                };
                job.setSystem(true);
                job.schedule(DEBOUNCE_DELAY);
            }
        } catch (BadLocationException e) {
            log.warn("Bad location " + offset, e);
        }
    }

    // The UI thread (toggle switched off) and a mark job both replace the marks, so under this lock
    public synchronized void clearOccurrenceMarks() {
        // Replacing the old annotations with an empty map removes them from the model.
        annotationModel.replaceAnnotations(annotations.toArray(new Annotation[annotations.size()]), new HashMap<Annotation, Position>());
        annotations.clear();
        markedOffsets.clear();
    }

    private void markOccurences(ITextSelection selection) {
        long start = System.nanoTime();
        try {
            Map<Annotation, Position> newAnnotations = findAllOccurences(selection);
            // A null result means the symbol could not be resolved; the existing marks stay as
            // they are.
            if (newAnnotations == null) // Unable to resolve symbol
                return;

            // Update the annotation model
            synchronized (this) {
                annotationModel.replaceAnnotations(annotations.toArray(new Annotation[annotations.size()]), newAnnotations);
                // The old annotations are already replaced in the model, so this call removes
                // nothing more from it; it empties the local annotation and offset sets before the
                // new annotations are recorded.
                clearOccurrenceMarks();
                annotations.addAll(newAnnotations.keySet());
            }
        } catch (BadLocationException e) {
            log.error("Bad location while marking occurrences", e);
        } catch (Exception e) {
            log.error("Unexpected exception during mark occurrences: " + e.getClass().getSimpleName(), e);
        } finally {
            // Runs on failure too, so the timing log appears for every job; the count is whatever
            // annotations holds at that point.
            LogUtil.logTime(log, "Marked " + annotations.size() + " occurences of '" + selection.getText() + "'", start, System.nanoTime());
        }
    }

    public Map<Annotation, Position> findAllOccurences(ITextSelection selection)
            throws BadLocationException {
        // The whole document's AST is needed to resolve each textual match to a symbol, not just
        // the one under the caret.
        CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst(editorPath, document, editor.getProjectScope());
        final TokenInExpression lastToken = ApexEditorUtils.findSymbolAtOffset(document,
            selection.getOffset() + 1, cud);
        if (lastToken == null || lastToken.candidates == null || lastToken.candidates.size() == 0) {
            log.debug("Can't resolve symbol");
            return null;
        }
        // Only the first candidate is compared; matches are kept when their first candidate is
        // this exact object.
        final ISymbol ste = lastToken.candidates.get(0);
        // Offsets from any earlier search are dropped before this search records new ones.
        markedOffsets.clear();
        Map<Annotation, Position> newAnnotations = new HashMap<Annotation, Position>();
        FindReplaceDocumentAdapter findAdaptor = new FindReplaceDocumentAdapter(document);
        int startOffset = 0;
        do {
            // Arguments are forward search, case-insensitive, whole word only, not a regular
            // expression.
            IRegion match = findAdaptor.find(startOffset, selection.getText(), true, false, true, false);
            if (match == null) // All occurances checked
                break;
            // The next search starts right after this match; for example, a three-letter name
            // found at 10 makes the next search start at 13.
            startOffset = (match.getOffset() + match.getLength());
            final TokenInExpression token = ApexEditorUtils.findSymbolAtOffset(document,
                match.getOffset() + 1, cud);
            if (token == null || token.candidates == null || token.candidates.size() == 0) {
                log.debug("Can't resolve symbol at " + match.getOffset());
                // In a do-while, continue jumps to the loop condition, so unresolved matches are
                // skipped but the search goes on.
                continue;
            }
            final ISymbol matchSymbol = token.candidates.get(0);
            if (matchSymbol != ste) {
                log.debug("Match is not same symbol at " + match.getOffset());
            } else {
                // Each kept match gets its own annotation of the occurrence type, so the model
                // receives one annotation per match position.
                Annotation annotation = new Annotation("hr.alnotor.apexeditor.editors.apexoccurrenceannotation", true, null);
                newAnnotations.put(annotation, new Position(match.getOffset(), match.getLength()));
                markedOffsets.add(match.getOffset());
            }
        } while (startOffset < document.getLength());
        return newAnnotations;
    }
}
