package hr.alnotor.apexeditor;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public class ApexEditorMessages extends NLS {

	private static final String BUNDLE_NAME= ApexEditorMessages.class.getName();

	private static final String BUNDLE_FOR_CONSTRUCTED_KEYS= "hr.alnotor.apexeditor.ConstructedJavaEditorMessages"; //$NON-NLS-1$

	/**
	 * This bundle is loaded when the class is initialized, so a missing bundle fails at first use
	 * of the class.
	 */
	private static ResourceBundle fgBundleForConstructedKeys= ResourceBundle.getBundle(BUNDLE_FOR_CONSTRUCTED_KEYS);

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ApexEditorMessages.class);
	}

	private ApexEditorMessages() {
		// Do not instantiate
	}


	/**
	 * Returns the resource bundle used for constructed keys.
	 *
	 * @return the resource bundle
	 */
	public static ResourceBundle getBundleForConstructedKeys() {
		return fgBundleForConstructedKeys;
	}


	public static String QuickOutline_label;
	
}
