/*
 * Builds three retarget actions, for quick outline, toggle comment and go to declaration, and each
 * time the active editor changes points them at the actions that editor registered under the same
 * ids from IApexEditorDefinitionIds.
 */
package hr.alnotor.apexeditor;

import hr.alnotor.apexeditor.quickoutline.QuickOutlineAction;

import java.util.ResourceBundle;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.BasicTextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action contributor that connects menu entries with listening code in the
 * editor.
 */
public class ActionContributor extends BasicTextEditorActionContributor {

	public static final Logger log = LoggerFactory
			.getLogger(QuickOutlineAction.class);

	private RetargetTextEditorAction quickOutline;
	private RetargetTextEditorAction toggleComment;
	private RetargetTextEditorAction gotoDeclaration;

	/**
	 * Each action reads its resources from the bundle named plugin with a null key prefix, and its
	 * label is then set in code; the id is what later ties it to the editor's own action.
	 */
	public ActionContributor() {
		log.debug("Init action contributor");
		quickOutline = new RetargetTextEditorAction(ResourceBundle
				.getBundle("plugin"), null,
				IApexEditorDefinitionIds.QUICK_OUTLINE);
		quickOutline.setText("Quick outline");

		toggleComment = new RetargetTextEditorAction(ResourceBundle
				.getBundle("plugin"), null,
				IApexEditorDefinitionIds.TOGGLE_COMMENT);
		toggleComment.setText("Toggle comment");

		gotoDeclaration = new RetargetTextEditorAction(ResourceBundle
				.getBundle("plugin"), null,
				IApexEditorDefinitionIds.GOTO_DECLARATION);
		gotoDeclaration.setText("Go to declaration");
	}

	@Override
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// A part that is not a text editor leaves editor null, so getAction returns null and all
		// three retarget actions lose their target until a text editor becomes active again.
		ITextEditor editor = null;
		if (part instanceof ITextEditor) {
			editor = (ITextEditor) part;
		}
		quickOutline.setAction(getAction(editor,
				IApexEditorDefinitionIds.QUICK_OUTLINE));
		toggleComment.setAction(getAction(editor,
				IApexEditorDefinitionIds.TOGGLE_COMMENT));
		gotoDeclaration.setAction(getAction(editor,
				IApexEditorDefinitionIds.GOTO_DECLARATION));
	}

}
