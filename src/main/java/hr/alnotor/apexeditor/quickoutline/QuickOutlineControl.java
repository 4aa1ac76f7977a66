/*
 * Popup dialog showing the editor's outline as a tree, with a filter text field above it. Typing
 * in the field passes the text to the outline provider, which filters the tree. Up and down arrows
 * in the field move focus into the tree. Enter jumps the editor to the first selected symbol and
 * closes the popup. The tree is fully expanded, and its height is capped.
 */
package hr.alnotor.apexeditor.quickoutline;

import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.outline.ApexContentOutlineProvider;
import hr.alnotor.apexeditor.outline.ApexOutlineLabelProvider;
import hr.alnotor.apexeditor.parser.ISymbol;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickOutlineControl extends PopupDialog 
	implements ISelectionChangedListener, ModifyListener, KeyListener {
	
	public static final Logger log = LoggerFactory.getLogger(QuickOutlineControl.class);
	
	private ApexEditor editor;
	private Text filter;
	private TreeViewer treeViewer;
	private ApexContentOutlineProvider outlineProvider;
	
	public QuickOutlineControl(ApexEditor editor) {
		// The parent shell is taken from the editor's Control adapter, so the editor must already
		// have a created control.
		super(((Control) editor.getAdapter(Control.class)).getShell(), 
				SWT.NONE, true, true, true, false, false, null, null);
		this.editor = editor;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite contents = (Composite) super.createContents(parent);
		
		filter = new Text(contents, SWT.NONE);
		filter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		filter.addModifyListener(this);
		filter.addKeyListener(this);

		treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// Each popup gets its own provider over the editor's document provider. It needs the
		// viewer reference and the filter text set later through modifyText.
		outlineProvider = new ApexContentOutlineProvider(editor.getDocumentProvider());
		treeViewer.setContentProvider(outlineProvider);
		outlineProvider.setOutlineTree(treeViewer);
		treeViewer.addSelectionChangedListener(this);
		treeViewer.setLabelProvider(new ApexOutlineLabelProvider());
		treeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		treeViewer.getControl().addKeyListener(this);

		// Setting the editor input makes the provider build the tree contents, before the size is
		// measured below.
		treeViewer.setInput(editor.getEditorInput());

		Tree tree = treeViewer.getTree();
		// The natural tree size is measured, and the height is clamped to 500 pixels. For example,
		// a natural 300x800 becomes 300x500, with the vertical scrollbar covering the rest.
		Point size = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (size.y > 500)
			size.y = 500;
		tree.setLayoutData(new GridData(size.x, size.y));
		
		return contents;
	}
	
	@Override
	protected Control getFocusControl() {
		// Keyboard focus lands in the filter when the popup opens, so the user can type straight
		// away.
		return filter;
	}
	
	public void selectionChanged(SelectionChangedEvent event) {
		log.debug("Selection on quick outline: " + event.toString());
	}
	
	public void modifyText(ModifyEvent e) {
		// Fires on every edit of the field, including deletions, so the filter always matches the
		// current text.
		outlineProvider.setFilter(filter.getText());
	}
	
	public void keyPressed(KeyEvent e) {
	}
	
	public void keyReleased(KeyEvent e) {
		// Arrow keys in the filter move focus to the tree, and the key is re-posted to the display
		// so the tree also receives the same key. The tree handles its own arrow keys: re-posting
		// those would repeat the key forever.
		if((e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) && e.widget == filter) {
			// hand arrow keys over to the tree
			treeViewer.getControl().setFocus();
			
			// Key fields are copied from the released event, so the tree sees the same key, for
			// example ARROW_DOWN, that the user pressed in the filter.
			Event evt = new Event();
			evt.character = e.character;
	        evt.data = e.data;
	        evt.keyCode = e.keyCode;
	        evt.keyLocation = e.keyLocation;
	        evt.display = e.display;
	        evt.item = treeViewer.getControl();
	        
	        // Display.post takes only key-down and key-up events: the key is pressed and released
	        evt.type = SWT.KeyDown;
	        getShell().getDisplay().post(evt);
	        evt.type = SWT.KeyUp;
	        getShell().getDisplay().post(evt);
		} else if(e.keyCode == SWT.CR || e.keyCode == SWT.LF) {
			TreeSelection sel = (TreeSelection) treeViewer.getSelection();
			// An empty selection passes null to gotoDeclaration. Otherwise only the first selected
			// element is used, even though the tree allows multiple selection.
			editor.gotoDeclaration((ISymbol) (sel == null || sel.isEmpty() ? null : sel.getFirstElement()));
			close();
		}
	}
}
