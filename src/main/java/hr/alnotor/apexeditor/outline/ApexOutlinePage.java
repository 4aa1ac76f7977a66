/*
 * Outline page for the Apex editor. On control creation it wires the tree to the content and label
 * providers, expands all levels and loads the editor input. It then adds menu actions that switch
 * between alphabetical and declaration order. Selecting an entry moves the editor to that symbol's
 * declaration.
 */
package hr.alnotor.apexeditor.outline;

import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.parser.ISymbol;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexOutlinePage extends ContentOutlinePage {

    public static final Logger log = LoggerFactory.getLogger(ApexOutlinePage.class);
    private ApexEditor apexEditor;
    private ApexContentOutlineProvider outlineProvider;

    public ApexOutlinePage(IDocumentProvider documentProvider, ApexEditor apexEditor) {
        this.apexEditor = apexEditor;
        // The content provider uses the editor's own document provider rather than the constructor
        // argument.
        this.outlineProvider = new ApexContentOutlineProvider(apexEditor.getDocumentProvider());
    }

    public void createControl(Composite parent) {

        super.createControl(parent);

        TreeViewer viewer= getTreeViewer();
        // The tree is attached before any input is set, so the sort actions can refresh it.
        this.outlineProvider.setOutlineTree(viewer);
        viewer.setContentProvider(outlineProvider);
        viewer.setLabelProvider(new ApexOutlineLabelProvider());
        // Set before the input so the first load expands every level. This also calls getChildren
        // on each container, which extends the provider's first-selection path.
        viewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);

        IEditorInput editorInput = apexEditor.getEditorInput();
        // With no editor input, the tree stays empty and no menu actions are added.
        if (editorInput == null) {
            return;
        }

        // Setting the input makes the tree call getElements on the content provider.
        viewer.setInput(editorInput);
        getSite().getActionBars().getMenuManager().add(new Action("Sort alphabetically") {
            public void run() {
                outlineProvider.setSortAlpha(true);
            }
        });

        getSite().getActionBars().getMenuManager().add(new Action("Sort by declaration order") {
            public void run() {
                outlineProvider.setSortAlpha(false);
            }
        });
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.views.contentoutline.ContentOutlinePage#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        log.debug("Selection changed: {}", event);
        // The superclass forwards the event to the page's own selection listeners.
        super.selectionChanged(event);
        StructuredSelection sel = (StructuredSelection) event.getSelection();
        // An empty selection passes null to gotoDeclaration. The cast relies on the content
        // provider returning only ISymbol elements.
        ISymbol selection = sel == null || sel.isEmpty() ? null : (ISymbol) sel.getFirstElement();
        apexEditor.gotoDeclaration(selection);
    }
}
