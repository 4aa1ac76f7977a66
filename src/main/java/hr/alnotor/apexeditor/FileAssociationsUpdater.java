/*
 * Runs at workbench startup and, unless the UpdatedDefaultEitors preference is already true, asks
 * on the UI thread whether the Apex editor should become the default for .cls and .trigger files.
 * It then shows a notice and sets the flag whatever the answer, so the question is asked only
 * once.
 */
package hr.alnotor.apexeditor;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileAssociationsUpdater implements IStartup {
	public static final Logger log = LoggerFactory.getLogger(FileAssociationsUpdater.class);

	public void earlyStartup() {
		log.debug("AELS startup...");
		IPreferencesService service = Platform.getPreferencesService();
		// The flag is false until the question below has been asked once.
		final boolean updatedDefaultEditors = service.getBoolean("hr.alnotor.apexeditorls", "UpdatedDefaultEitors", false, null);
		if(!updatedDefaultEditors) {
			// earlyStartup is called off the UI thread, so the dialogs are posted to the display
			// with asyncExec, and inside run Display.getCurrent returns that display.
			Display.getDefault().asyncExec(new Runnable(){
				@Override
				public void run() {
					boolean makeDefault = MessageDialog.openQuestion(
							Display.getCurrent().getActiveShell(),
							"Apex Editor LS",
							"Would you like to make Apex Editor LS the default editor for .cls and .trigger files?\nYou can change the default editor in Window->Preferences->General->Editors->File associations.");
					log.debug("User wants to update file associations: " + makeDefault);
					if(makeDefault) {
						IEditorRegistry registry =
							PlatformUI.getWorkbench().getEditorRegistry();
						// Both patterns are mapped to the same editor id, and declining leaves the
						// registry untouched.
						registry.setDefaultEditor("*.cls", "hr.alnotor.apexeditor.editors.ApexEditor");
						registry.setDefaultEditor("*.trigger", "hr.alnotor.apexeditor.editors.ApexEditor");
					}
					MessageDialog.openInformation(
							Display.getCurrent().getActiveShell(),
							"Apex Editor LS",
							"This is the last free version of the Apex Editor LS. Many more exciting features are coming and will be available in the Force IDE LS. Stay tuned!");
					// The flag is written only after both dialogs close, so a workbench closed
					// while they are open asks again at the next start.
					Activator.getDefault().getPreferenceStore().setValue("UpdatedDefaultEitors", true);
				}
			});
		}
				
	}
}
