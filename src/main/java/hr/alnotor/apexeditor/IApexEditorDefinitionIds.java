package hr.alnotor.apexeditor;

/**
 * Interface collecting all definition ids of actions and other offerings
 * coming with the Apex editor.
 */
public interface IApexEditorDefinitionIds {
	/**
	 * ActionContributor rebinds menu actions by these strings, so the editor must register its
	 * actions under exactly these ids.
	 */
	String QUICK_OUTLINE= "hr.alnotor.apexeditor.apexeditor.quickoutline"; //$NON-NLS-1$
	String TOGGLE_COMMENT= "hr.alnotor.apexeditor.apexeditor.togglecomment"; //$NON-NLS-1$
	String GOTO_DECLARATION = "hr.alnotor.apexeditor.apexeditor.opendeclaration"; //$NON-NLS-1$
	String TOGGLE_MARK_OCCURRENCES= "hr.alnotor.apexeditor.editors.markoccurrences";
}
