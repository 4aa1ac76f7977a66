package hr.alnotor.apexeditor.editors.autoedit;

import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.ApexEditorUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {

	private static final Logger log = LoggerFactory.getLogger(ApexAutoEditStrategy.class);

	private boolean isCloseBrace = true;
	private boolean isSmartTab = true;
	private boolean isSmartIndentAfterNewline = true;
	private boolean isCloseParens = true;
	private boolean isCloseString = true;
	private boolean isMoveSemicolonToEnd = true;

	@Override
	public void customizeDocumentCommand(IDocument d, DocumentCommand c) {
		
		if (!c.doit)
			return;

		clearCachedValues();						

		// If smart tabs are not enabled we should return if there is a tab char sent
		if (!isSmartTab && AutoEditUtils.isRepresentingTab(c.text))
			return;

		if (c.length == 0 && c.text != null && AutoEditUtils.isLineDelimiter(d, c.text)) {

			if (isSmartIndentAfterNewline) {
				smartIndentAfterNewLine(d, c);
			} else {
				super.customizeDocumentCommand(d, c);
			}

		} else if ("{".equals(c.text)) {
			handleOpenBrace(d, c);

		} else if ("}".equals(c.text)) {
			smartIndentAfterClosingBracket(d, c);

		} else if ("(".equals(c.text)) {
			handleOpenParens(d, c);

		} else if (")".equals(c.text)) {
			handleCloseParens(d, c);

		} else if ("[".equals(c.text)) {
			handleOpenBracket(d, c);

		} else if ("]".equals(c.text)) {
			handleCloseBracket(d, c);
			
		} else if ("<".equals(c.text)) {
			handleOpenAngleBracket(d, c);

		} else if ("'".equals(c.text)) {
			handleOpenCloseString(d, c);

		} else if (";".equals(c.text)) {
			handleSemicolon(d, c);
		}

	}

	private void handleOpenBrace(IDocument d, DocumentCommand c) {
		try {
			
			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			// At the end of the document use the line of the last character
			int p = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
			IRegion r = d.getLineInformationOfOffset(p);
			
			int lastLineCharOffset = AutoEditUtils.getLastLineCharOffset(d, r);

			// If the last char of the line is before the caret don't auto-edit
			if (lastLineCharOffset < c.offset)
				return;

			// If the line already ends with '{' don't auto-edit
			if (d.getChar(lastLineCharOffset) == '{') {
				return;
			}

			// Move the brace to the end of the line
			int replacementLen = lastLineCharOffset - c.offset + 1;
			c.text = d.get(c.offset, replacementLen) + " {";
			c.shiftsCaret = true;
			c.caretOffset = lastLineCharOffset;
			c.length = replacementLen;

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void smartIndentAfterClosingBracket(IDocument d, DocumentCommand c) {

		if (c.offset == -1 || d.getLength() == 0)
			return;

		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			// At the end of the document use the line of the last character
			int p = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
			
			int lineInfo = d.getLineOfOffset(p);
			int start = d.getLineOffset(lineInfo);
			int whiteend = findEndOfWhiteSpace(d, start, c.offset);

			// Only re-indent if there is nothing but whitespace before the caret
			if (whiteend == c.offset) {
					
				// Align with the indent of the line holding the matching '{'
				int startOffset = AutoEditUtils.findOpenCharBackwards(d, 0, c.offset, '{', '}');
				if (startOffset >= 0) {
					c.text = AutoEditUtils.getCurrentIndent(d,
							ApexEditor.computeLineOfOffset(d, startOffset)) + "}";
					log.debug("Auto-indenting matched close bracket");
				} else {
					log.debug("Auto-indenting unmatched close bracket");
					c.text = AutoEditUtils.getCurrentIndent(d, lineInfo) + "}";
				}

				c.offset = start;
				c.length = AutoEditUtils.getCurrentIndent(d, lineInfo).length();
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void smartIndentAfterNewLine(IDocument d, DocumentCommand c) {

		// Nothing to do without a valid offset or in an empty document
		int docLength = d.getLength();
		if (c.offset == -1 || docLength == 0)
			return;

		try {
			// The typed line delimiter, kept so the document's line endings stay as they are
			String delimiter = c.text;
			int line = ApexEditor.computeLineOfOffset(d, c.offset);
			String currentIndent = AutoEditUtils.getCurrentIndent(d, line);

			// Nesting level of '{' before the caret
			int level = AutoEditUtils
					.getCharPairImbalance(d, 0, c.offset, '{', '}');
			if (c.offset > 0
					&& d.getChar(c.offset - 1) == '{') {

				int bracketBalance = AutoEditUtils.getCharPairImbalance(d,
						c.offset, d.getLength(), '{', '}');

				// If the braces are balanced over the whole document just indent
				// the new line once more.
				if (level == -bracketBalance) {
					c.text = (new StringBuffer()).append(delimiter)
							.append(currentIndent).append('\t').toString();
					log.debug("Auto-closing balanced bracket after newline");
				} else if (isCloseBrace && level == -bracketBalance + 1) {
					// Insert an indented empty line followed by the closing brace,
					// leaving the caret on the empty line
					c.text = (new StringBuffer()).append(delimiter)
							.append(currentIndent).append('\t').append(delimiter)
							.append(currentIndent).append("}").toString();
					c.shiftsCaret = false;
					c.caretOffset = c.offset + delimiter.length() + currentIndent.length() + 1;
					log.debug("Auto-closing unbalanced bracket after newline");
				} else {
					c.text = (new StringBuilder()).append(delimiter)
							.append(currentIndent).toString();
				}

				c.length = 0;
			} else {
				c.text = delimiter;
				IRegion lineInfo = d.getLineInformation(line);
				String strRestOfLine = d.get(c.offset, lineInfo.getLength()
						- c.offset + lineInfo.getOffset());
				int eolOffset = lineInfo.getOffset() + lineInfo.getLength();
				if (strRestOfLine.matches("\\s*\\}.*")) {
					level--;
				}

				c.text += AutoEditUtils.generateIndent(currentIndent, level);
				c.length = AutoEditUtils.getWhitespaceAfterLength(d,
						c.offset, eolOffset);
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleOpenParens(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			int level = AutoEditUtils
					.getCharPairImbalance(d, 0, c.offset, '(', ')');
			int bracketBalance = AutoEditUtils.getCharPairImbalance(d,
					c.offset, d.getLength(), '(', ')');

			// If the parens are balanced over the whole document insert a
			// closing paren right after the caret.
			if (level == -bracketBalance) {
				c.text = "()";
				c.shiftsCaret = false;
				c.caretOffset = c.offset + 1;
			} else if (isCloseParens && isCloseBrace
					&& level == -bracketBalance + 1) {
				// no auto-close in this case
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleCloseParens(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			char nextChar = d.getChar(c.offset);

			if (nextChar == ')') {

				// If the parens are balanced, step over the existing ')' instead
				// of inserting another one.
				int level = AutoEditUtils.getCharPairImbalance(d, 0, c.offset + 1,
						'(', ')');
				int bracketBalance = AutoEditUtils.getCharPairImbalance(d,
						c.offset + 1, d.getLength(), '(', ')');
				
				if (level == -bracketBalance) {
					c.text = "";
					c.shiftsCaret = false;
					c.caretOffset = c.offset + 1;
				}
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleOpenBracket(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			int level = AutoEditUtils
					.getCharPairImbalance(d, 0, c.offset, '[', ']');
			int bracketBalance = AutoEditUtils.getCharPairImbalance(d,
					c.offset, d.getLength(), '[', ']');

			// If the brackets are balanced over the whole document insert a
			// closing bracket right after the caret.
			if (level == -bracketBalance) {
				c.text = "[]";
				c.shiftsCaret = false;
				c.caretOffset = c.offset + 1;
			} else if (isCloseParens && isCloseBrace
					&& level == -bracketBalance + 1) {
				// no auto-close in this case
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleCloseBracket(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			char nextChar = d.getChar(c.offset);

			if (nextChar == ']') {

				// If the brackets are balanced, step over the existing ']'
				// instead of inserting another one.
				int level = AutoEditUtils.getCharPairImbalance(d, 0, c.offset + 1,
						'[', ']');
				int bracketBalance = AutoEditUtils.getCharPairImbalance(d,
						c.offset + 1, d.getLength(), '[', ']');

				if (level == -bracketBalance) {
					c.text = "";
					c.shiftsCaret = false;
					c.caretOffset = c.offset + 1;
				}
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleOpenAngleBracket(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			String identifier = ApexEditorUtils.precedingWord(d,
					c.offset);

			// Auto-close the type parameter brackets of collection types
			if (identifier != null) {
				if (identifier.equalsIgnoreCase("map")
						|| identifier.equalsIgnoreCase("list")
						|| identifier.equalsIgnoreCase("set")) {
					c.text = "<>";
					c.shiftsCaret = false;
					c.caretOffset = c.offset + 1;
				}
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleOpenCloseString(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit in the default content-type or in a string
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)
					&& !partition.getType()
							.equals("__apex_string")) {

				return;
			}

			// At the end of the document use the line of the last character
			int p = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
			IRegion r = d.getLineInformationOfOffset(p);
			int codeApostrophes = AutoEditUtils.countCodeApostrophes(d,
					r.getOffset(), r.getOffset() + r.getLength());

			char prevChar = (c.offset > 0) ? d.getChar(c.offset - 1) : ' ';
			char nextChar = (c.offset < d.getLength()) ? d.getChar(c.offset) : ' ';

			// With an even apostrophe count on the line and an apostrophe right
			// after the caret, step over it; otherwise insert a pair of
			// apostrophes unless the typed one is escaped.
			if (codeApostrophes % 2 == 0 && nextChar == '\'') {
				c.text = "";
				c.shiftsCaret = false;
				c.caretOffset = c.offset + 1;
			} else if (isCloseString) {
				if (prevChar != '\\') {
					c.text = "''";
					c.shiftsCaret = false;
					c.caretOffset = c.offset + 1;
				}
			}

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	private void handleSemicolon(IDocument d, DocumentCommand c) {
		try {

			// Only auto-edit if in the default content-type (not in a comment
			// etc)
			ITypedRegion partition = d.getPartition(c.offset);
			if (!partition.getType()
					.equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				return;
			}

			// At the end of the document use the line of the last character
			int p = (c.offset == d.getLength() ? c.offset - 1 : c.offset);
			IRegion r = d.getLineInformationOfOffset(p);
			int lastLineCharOffset = AutoEditUtils.getLastLineCharOffset(d, r);

			// If the last char of the line is before the caret don't auto-edit
			if (lastLineCharOffset < c.offset)
				return;

			// If the line already ends with ';' don't auto-edit
			if (d.getChar(lastLineCharOffset) == ';') {
				return;
			}

			// Move the semicolon to the end of the line
			int replacementLen = lastLineCharOffset - c.offset + 1;
			c.text = d.get(c.offset, replacementLen) + ";";
			c.shiftsCaret = true;
			c.caretOffset = lastLineCharOffset;
			c.length = replacementLen;

		}

		catch (BadLocationException e) {
			log.warn("", e);
		}
	}

	// Reset to the default
	private void clearCachedValues() {
		isCloseBrace = true;
		isSmartTab = true;
		isSmartIndentAfterNewline = true;
		isCloseParens = true;
		isCloseString = true;
	}

}
