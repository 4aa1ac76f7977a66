/*
 * Editor action bound to the quick outline command id; each run builds and opens a fresh
 * filterable outline popup for the editor it was created with.
 */
package hr.alnotor.apexeditor.quickoutline;

import hr.alnotor.apexeditor.editors.ApexEditor;

import org.eclipse.jface.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuickOutlineAction extends Action {
	public static final Logger log = LoggerFactory.getLogger(QuickOutlineAction.class);
	
	private ApexEditor editor;

	public QuickOutlineAction(ApexEditor editor) {
		log.debug("Quick outline initialized");
		this.editor = editor;
		setText("Quick outline");
		setActionDefinitionId("hr.alnotor.apexeditor.apexeditor.quickoutline");
	}
	
	public void run() {
		log.debug("Action quick outline invoked");
		QuickOutlineControl ctrl = new QuickOutlineControl(editor);
		ctrl.open();
	}
}
