/*
 * Jumps from the identifier at the caret in an Apex editor to the declaration of the symbol it
 * resolves to. run parses the current document into an AST and finds the token at the selection
 * offset. It takes the first candidate symbol, then either reuses the current editor, when the
 * declaration is in the same compilation unit, or opens the declaring file from the active
 * project's classes or triggers folder. The current location is recorded in navigation history
 * before the target editor moves to the declaration, and any failure is logged instead of thrown.
 */
package hr.alnotor.apexeditor.actions;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.ApexEditorUtils;
import hr.alnotor.apexeditor.editors.ProjectManager;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.TriggerDeclaration;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IReadOnlyDependent;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GotoDeclarationAction extends TextEditorAction implements IReadOnlyDependent {
    public static final Logger log = LoggerFactory.getLogger(GotoDeclarationAction.class);

    private String editorPath;
    private ApexEditor editor;

    public GotoDeclarationAction(ApexEditor editor) {        
        super(ResourceBundle.getBundle("plugin"), null, editor);
        this.editor = editor;        
        // Computed once at construction and passed with the document to the AST provider on every
        // run; non-file inputs get a placeholder path.
        editorPath = editor.getEditorInput() instanceof FileEditorInput ? 
                ((FileEditorInput)editor.getEditorInput()).getPath().toString() : "Unknown path";
        log.debug("Goto declaration initialized");
        setText("Goto declaration");
        // Binds the action to a command id so a key binding can trigger it.
        setActionDefinitionId("hr.alnotor.apexeditor.apexeditor.opendeclaration");
        update();
    }

    
    @Override
    public void run() {   
        log.debug("Starting goto declaration action");
        
        IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        // The lookup uses the start of the selection, so with a range selected the symbol at its
        // beginning is resolved.
        TextSelection sel = (TextSelection)editor.getSelectionProvider().getSelection();
        int offset = sel.getOffset();
        try {            
            CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst(
                    editorPath, doc, editor.getProjectScope());

            TokenInExpression lastToken = ApexEditorUtils.findSymbolAtOffset(doc, offset, cud);
            
            if (lastToken == null || lastToken.candidates == null || lastToken.candidates.isEmpty()) {
                // Nope, no destination.
                log.debug("Can't compute destination for goto declaration: can't find ast node at cursor position or offset " 
                        + offset + " is not at an identifier or "
                        + "scope at cursor location is not a code scope or "
                        + "unable to resolve symbol");
                return;
            }
            
            // When several symbols match, only the first candidate is navigated to.
            ISymbol ste = lastToken.candidates.get(0);
            
            log.debug("Symbol: " + ste);

            // Symbol and its declaration scope must be non-null, and the declaration must belong to
            // a compilation unit (or be one) for this action to work.
            if (ste == null || ste.getDeclarationScope() == null || 
                    (ste.getDeclarationScope().getCompilationUnitDeclaration() == null && !(ste instanceof CompilationUnitDeclaration))) {
                log.debug("Can't compute destination for goto declaration: symbol under cursor is null, has not " +
                        "declaration scope, or declaration is not part of a compilation unit: " + (ste == null) + ", " +
                        (ste != null && ste.getDeclarationScope() == null));
                if (ste != null && ste.getDeclarationScope() != null) {
                    log.debug("Declaration scope: " + ste.getDeclarationScope());                    
                }
                return;                
            }

            ApexEditor symbolEditor = null;
                        
            // If declaration is in the same file, we do not open a new editor
            if (ste.getDeclarationScope().getCompilationUnitDeclaration() == cud) {
                symbolEditor = editor;
            } else {
                // Declaration is in other file, so we need to locate it. We need to open it first.
                IProject project = ProjectManager.getActiveProject();
                IFile inputFile = getCUDFile(project, ste);            
                // Only open the file if it exists.
                if (inputFile != null && inputFile.exists()) {
                    IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    IEditorPart openEditor = IDE.openEditor(page, inputFile);
                    // If the file opens in some other editor type, symbolEditor stays null and no
                    // navigation happens.
                    if (openEditor instanceof ApexEditor) {
                        symbolEditor = (ApexEditor)openEditor;
                    }
                }
            }

            if (symbolEditor != null) {
                IWorkbenchPage page = editor.getSite().getPage();
                // Marking before moving lets the workbench Back command return to the original
                // caret position.
                page.getNavigationHistory().markLocation(editor);
                symbolEditor.gotoDeclaration(ste);
            }
            
        } catch (Exception e) {
            log.error("Failed goto declaration", e);
            
        } finally {
            log.debug("Goto declaration action ended");
        }
    }

    /**
     * A symbol that is itself a compilation unit is its own file; otherwise the unit enclosing its
     * declaration scope is used. Triggers map to src/triggers/ and all other units to
     * src/classes/, so a class unit whose getFileName returns F becomes src/classes/F.
     */
    private IFile getCUDFile(IProject project, ISymbol ste) {
        CompilationUnitDeclaration cud = null;
        if (ste instanceof CompilationUnitDeclaration) {
            cud = (CompilationUnitDeclaration)ste;
        } else { 
            cud = ste.getDeclarationScope().getCompilationUnitDeclaration();
        }
        String path;
        if (cud != null && cud instanceof TriggerDeclaration) {
            path = "src/triggers/";
        } else {
            path = "src/classes/";
        }
        // Returns a project-relative handle that may not exist on disk; run checks exists() before
        // opening it.
        return project.getFile(path + cud.getFileName());
    }

    @Override
    public boolean isEnabled(boolean isReadOnly) {        
        // Navigation never edits text, so the action stays enabled in read-only editors.
        return true;
    }    
}
