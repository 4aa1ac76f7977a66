package hr.alnotor.apexeditor.editors;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Words in Apex code are identifiers and keywords: a letter or '_' followed by letters, digits
 * and '_'. The end-of-input marker read as a char (0xFFFF) is neither start nor part.
 */
public class ApexWordDetector implements IWordDetector {

	@Override
	public boolean isWordStart(char c) {
		return Character.isJavaIdentifierStart(c);
	}

	@Override
	public boolean isWordPart(char c) {
		return Character.isJavaIdentifierPart(c);
	}
}
