/*
 * Builds the Eclipse text editor for Apex source. The constructor sets the viewer configuration,
 * document provider, key binding scope and an outline page. Later lifecycle hooks add bracket
 * matching, three context-menu actions and a caret listener that marks occurrences. Navigation to
 * a symbol turns its 1-based line and column into a block selection and a highlight range. The
 * project scope is looked up lazily and cached per editor. Static helpers convert between document
 * offsets and line/column pairs, and map out-of-range input to an end of the document instead of
 * throwing.
 */
package hr.alnotor.apexeditor.editors;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.actions.GotoDeclarationAction;
import hr.alnotor.apexeditor.actions.ToggleCommentAction;
import hr.alnotor.apexeditor.editors.markoccurrences.ApexOccurrenceAnnotator;
import hr.alnotor.apexeditor.outline.ApexOutlinePage;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.Name;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;
import hr.alnotor.apexeditor.quickoutline.QuickOutlineAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BlockTextSelection;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexEditor extends TextEditor {
    public final static Logger log = LoggerFactory.getLogger(ApexEditor.class);

    /**
     * Preference keys for bracket-match highlighting: the decoration support reads the on/off flag
     * and the color under these names, and configureSourceViewerDecorationSupport sets their
     * defaults.
     */
    public final static String APEX_EDITOR_MATCHING_BRACKETS = "ApexMatchingBrackets";
    public final static String APEX_EDITOR_MATCHING_BRACKETS_COLOR = "ApexMatchingBracketsColor";

    /**
     * Created once in the constructor and returned by getAdapter for every outline request.
     */
    private ApexOutlinePage outlinePage;

    /**
     * Null until createPartControl finds a StyledText, so dispose checks it before use.
     */
    private ApexOccurrenceAnnotator annotator;

    /**
     * Cached by getProjectScope after the first successful lookup, and stays null while the
     * editor's project cannot be found.
     */
    private ProjectScope projectScope;

    public ApexEditor() {
        setSourceViewerConfiguration(new ApexConfiguration(this));
        setDocumentProvider(new ApexDocumentProvider());
        setKeyBindingScopes(new String[] { "hr.alnotor.apexeditor.editors.ApexEditor" });
        // Must follow setDocumentProvider, because the outline page receives the provider set just
        // above.
        outlinePage = new ApexOutlinePage(getDocumentProvider(), this);        
    }
    
    @Override
    public void dispose() {
        if (annotator != null) {
            annotator.dispose();
        }
        super.dispose();
    }

    @Override
    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
        super.configureSourceViewerDecorationSupport(support);
        char[] matchChars = {'(', ')', '[', ']', '{', '}' }; //which brackets to match
        // Pairs are matched only for the six characters listed, and within the standard document
        // partitioning rather than the Apex one.
        ICharacterPairMatcher matcher = new DefaultCharacterPairMatcher(matchChars, IDocumentExtension3.DEFAULT_PARTITIONING);
        support.setCharacterPairMatcher(matcher);
        support.setMatchingCharacterPainterPreferenceKeys(APEX_EDITOR_MATCHING_BRACKETS, APEX_EDITOR_MATCHING_BRACKETS_COLOR);

        //Enable bracket highlighting in the preference store
        IPreferenceStore store = getPreferenceStore();
        // setDefault only supplies fallbacks, so a value already stored by the user still wins;
        // the color is given as a comma-separated RGB string.
        store.setDefault(APEX_EDITOR_MATCHING_BRACKETS, true);
        store.setDefault(APEX_EDITOR_MATCHING_BRACKETS_COLOR, "0,255,0");
    }
    

    @Override
    protected void createActions() {
        super.createActions();
        
        QuickOutlineAction action = new QuickOutlineAction(this);
        // These IDs must match the ones in editorContextMenuAboutToShow, which looks the actions
        // up by ID.
        setAction("hr.alnotor.apexeditor.apexeditor.quickoutline", action);
        
        ToggleCommentAction commentAction = new ToggleCommentAction(this);
        setAction("hr.alnotor.apexeditor.apexeditor.togglecomment", commentAction);
        
        GotoDeclarationAction gtAction = new GotoDeclarationAction(this);
        setAction("hr.alnotor.apexeditor.apexeditor.opendeclaration", gtAction);
    }
    
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        StyledText textPart = (StyledText) getAdapter(Control.class);
        log.debug("StyledText part: " + textPart);
        // The null check on annotator keeps repeated calls from registering a second caret
        // listener.
        if (textPart != null && annotator == null) {
            annotator = new ApexOccurrenceAnnotator(this);
            textPart.addCaretListener(annotator);
        }
    }



    @Override
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        
        // Each ID resolves to an action registered in createActions, and all three go into the
        // open group.
        addAction(menu, ITextEditorActionConstants.GROUP_OPEN, "hr.alnotor.apexeditor.apexeditor.quickoutline");
        addAction(menu, ITextEditorActionConstants.GROUP_OPEN, "hr.alnotor.apexeditor.apexeditor.togglecomment");
        addAction(menu, ITextEditorActionConstants.GROUP_OPEN, "hr.alnotor.apexeditor.apexeditor.opendeclaration");
    }
    
    public ProjectScope getProjectScope() {
        // A project that cannot be resolved is not cached, so the lookup is retried on the next
        // call.
        if (projectScope == null) {
            IProject project = ProjectManager.getProject(this);
            if (project == null) {
                return null;
            }
            projectScope = Activator.getDefault().getProjectManager().getProjectScope(project);
        }
        return projectScope;
    }

    public void gotoDeclaration(ISymbol symbol) {
        if (symbol == null) {
            // A null symbol clears any highlight instead of navigating.
            resetHighlightRange();
        } else {
            try {
                IDocument doc = getDocumentProvider().getDocument(this.getEditorInput());
                // The tab width lets the block selection turn columns into offsets on lines that
                // contain tabs.
                int width = getTabWidthPreference();
                
                Name name = symbol.getName();
                BlockTextSelection sel = new BlockTextSelection(doc, 
                        name.getStartLine() - 1, name.getStartCol(),
                        name.getStartLine() - 1, name.getStartCol() + name.getFullName().length(),
                        width);
                // Highlight and selection use the same offset and length, and passing true moves
                // the cursor to the highlighted range.
                setHighlightRange(sel.getOffset(), sel.getLength(), true);
                getSelectionProvider().setSelection(sel);
            } catch (IllegalArgumentException x) {
                resetHighlightRange();
            }
        }
    }
    
    public IDocument getDocument() {
        // Returns null when either the provider or the input is not set, so callers must check the
        // result.
        if (getDocumentProvider() == null || this.getEditorInput() == null) {
            return null;
        }
        return getDocumentProvider().getDocument(this.getEditorInput());
    }

    /**
     * Reads the editor tab width through the default lookup order (instance, configuration and
     * default scope, the given context only naming the configuration node) and returns 30 when no
     * scope holds a value.
     */
    public static int getTabWidthPreference() {
        return Platform.getPreferencesService().getInt("org.eclipse.ui.editors", "tabWidth", 30, 
                new IScopeContext[] {ConfigurationScope.INSTANCE});
    }
    
    @SuppressWarnings("rawtypes")
    @Override
    public Object getAdapter(Class required) {
        // Only outline requests are answered here; every other adapter type goes to the base
        // editor.
        if (IContentOutlinePage.class.equals(required)) {
            return outlinePage;
        }
        return super.getAdapter(required);
    }


    public void invalidatePresentation() {
        TextViewer textViewer = (TextViewer) getSourceViewer();
        // There is no viewer before the part control is created, so there is nothing to repaint.
        if (textViewer == null) {
            log.debug("TextViewer for editor " + getTitle() + " is null");
            return;
        }
        textViewer.setRedraw(false);
        textViewer.setRedraw(false);
        textViewer.setRedraw(true);
        textViewer.setRedraw(true);
    }


    public static boolean isDebug() {
        return true;
    }

    /** Compute source offset from doc line number and column. */
    public static int computeOffset(IDocument document, int line, int column) {
        try {
            // getLineInformation takes a 0-based line and throws for a line outside the document.
            IRegion lineInfo = document.getLineInformation(line);
            // Columns past the line end are clamped: on a line starting at offset 40 with length
            // 12, column 20 gives 40 + 12 = 52.
            int offsetInLine = Math.min(column, lineInfo.getLength());
            return lineInfo.getOffset() + offsetInLine;
        } catch (BadLocationException x) {
            // Out-of-range lines map to an end of the document: negative lines to 0, and lines
            // past the end to the document length.
            if (line < 0) {
                return 0;
            } else {
                return document.getLength();
            }
        }
    }
    /** Computes line number from offset. Returns 0 if document is empty. */
    public static int computeLineOfOffset(IDocument document, int offset) {
        try {
            // The returned line number is 0-based.
            return document.getLineOfOffset(offset);
        } catch (BadLocationException e) {
            log.warn("Bad location in computeLineOfOffset: 0-" + document.getLength() + " offset: " + offset);
            // A negative offset gives 0. An offset past the end gives the line count, which is one
            // more than the last valid 0-based line index.
            if (offset < 0) {
                return 0;
            } else {
                return document.getNumberOfLines();
            }
        }
    }
    /** Computes column from offset. */
    public static int computeColOfOffset(IDocument document, int offset) {
        try {
            // The column is the distance from the line start, so a tab counts as one character.
            IRegion lineInfo = document.getLineInformationOfOffset(offset);
            int lineStartOffset = lineInfo.getOffset();
            return offset - lineStartOffset;
        } catch (BadLocationException x) {
            log.warn("Bad location in computeColOfOffset: 0-" + document.getLength() + " offset: " + offset);
            if (offset < 0) {
                return 0;
            } else {
                try {
                    // Past the end, the result is the length of the last line, which is the column
                    // just after its final character.
                    return document.getLength() - document.getLineOffset(document.getNumberOfLines() - 1);
                } catch (BadLocationException e) {
                    log.warn("Bad location in fallback in computeColOfOffset: 0-" + document.getLength() + " offset: " + offset);
                    return 0;
                }
            }
        }
    }
    
}
