package hr.alnotor.apexeditor.editors.autoedit;

import hr.alnotor.apexeditor.editors.ApexDocumentProvider;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Types text into a document partitioned as the editor's, through an auto-edit strategy, and
 * applies the resulting command as the text viewer does. '|' marks the caret.
 */
final class Typing {

	private static final String CARET = "caret";

	static String type(IAutoEditStrategy strategy, String before, String typed) throws BadLocationException,
			BadPositionCategoryException {
		int offset = before.indexOf('|');
		IDocument d = new Document(before.replace("|", ""));
		ApexDocumentProvider.connectPartitioner(d);
		DocumentCommand c = new DocumentCommand() { };
		c.doit = true;
		c.offset = offset;
		c.length = 0;
		c.text = typed;
		c.caretOffset = -1;
		c.shiftsCaret = true;
		strategy.customizeDocumentCommand(d, c);

		// A caret offset that shifts follows the change; one that does not stays where it is
		Position caret = new Position(c.caretOffset == -1 ? c.offset + c.text.length() : c.caretOffset);
		if (c.shiftsCaret && c.caretOffset != -1) {
			d.addPositionCategory(CARET);
			d.addPositionUpdater(new DefaultPositionUpdater(CARET));
			d.addPosition(CARET, caret);
		}
		d.replace(c.offset, c.length, c.text);
		int at = caret.getOffset();
		return d.get().substring(0, at) + "|" + d.get().substring(at);
	}
}
