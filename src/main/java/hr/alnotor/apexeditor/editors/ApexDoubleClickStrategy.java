package hr.alnotor.apexeditor.editors;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects the identifier (Java identifier characters) under a double-click.
 */
public class ApexDoubleClickStrategy implements ITextDoubleClickStrategy {
	public static final Logger log = LoggerFactory.getLogger(ApexDoubleClickStrategy.class);

	@Override
	public void doubleClicked(ITextViewer viewer) {
		IDocument document = viewer.getDocument();
		int offset = viewer.getSelectedRange().x;
		if (document == null || offset < 0) {
			return;
		}
		try {
			TextSelection word = ApexEditorUtils.findIdentifierAround(document, offset);
			// A click on the right half of a word's last character puts the caret after it.
			if (word == null && offset > 0) {
				word = ApexEditorUtils.findIdentifierAround(document, offset - 1);
			}
			if (word != null) {
				viewer.setSelectedRange(word.getOffset(), word.getLength());
			}
		} catch (BadLocationException e) {
			log.warn("", e);
		}
	}
}
