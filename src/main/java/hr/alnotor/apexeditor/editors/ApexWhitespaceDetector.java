package hr.alnotor.apexeditor.editors;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Whitespace in Apex code: blanks, tabs and line breaks.
 */
public class ApexWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
