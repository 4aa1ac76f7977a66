package hr.alnotor.apexeditor.editors.autoedit;

import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.IApexPartitions;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Typing aids inside "/* *&#47;" and "/** *&#47;" comments: Enter starts the new line with the
 * " * " margin, and Enter on the first line of a comment that is not closed also closes it with
 * " *&#47;" on the line after the caret.
 */
public class ApexDocAutoEditStrategy implements IAutoEditStrategy {

	private static final Logger log = LoggerFactory.getLogger(ApexDocAutoEditStrategy.class);

	@Override
	public void customizeDocumentCommand(IDocument d, DocumentCommand c) {

		if (!c.doit || c.offset == -1 || c.length != 0 || c.text == null
				|| !AutoEditUtils.isLineDelimiter(d, c.text))
			return;

		try {
			// The viewer picks this strategy by the content type at the caret, preferring the
			// partition that ends there, so the same lookup is used here.
			ITypedRegion partition = TextUtilities.getPartition(d,
					IDocumentExtension3.DEFAULT_PARTITIONING, c.offset, true);
			if (!IApexPartitions.APEX_DOC.equals(partition.getType())
					&& !IApexPartitions.APEX_MULTI_LINE_COMMENT.equals(partition.getType()))
				return;

			int line = ApexEditor.computeLineOfOffset(d, c.offset);
			// In a comment line the indent stops before the space that precedes '*'
			String indent = AutoEditUtils.getCurrentIndent(d, line);
			StringBuilder text = new StringBuilder(c.text).append(indent).append(" * ");

			if (line == d.getLineOfOffset(partition.getOffset()) && !isClosed(d, partition, c.offset)) {
				// Leave the caret on the new margin line and put the closing line after it
				c.shiftsCaret = false;
				c.caretOffset = c.offset + text.length();
				text.append(c.text).append(indent).append(" */");
			}
			c.text = text.toString();

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	/**
	 * Unclosed comments run to the end of the document, or to the "*&#47;" of a later comment, so
	 * a comment counts as closed only if it ends with "*&#47;" and no "/*" follows the caret in
	 * it.
	 */
	private static boolean isClosed(IDocument d, ITypedRegion partition, int offset)
			throws BadLocationException {
		String comment = d.get(partition.getOffset(), partition.getLength());
		int end = partition.getOffset() + partition.getLength();
		return comment.length() >= 4 && comment.endsWith("*/")
				&& d.get(offset, end - offset).indexOf("/*") < 0;
	}
}
