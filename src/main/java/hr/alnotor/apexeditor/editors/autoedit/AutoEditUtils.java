package hr.alnotor.apexeditor.editors.autoedit;

import hr.alnotor.apexeditor.editors.ApexEditor;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility methods for auto-edit.
 */
public class AutoEditUtils {

	public static final Logger log = LoggerFactory.getLogger(AutoEditUtils.class);
	public static final String LINE_COMMENT = "//"; //$NON-NLS-1$

	/**
	 * Determines the imbalance of peer characters. Returns zero if there
	 * is a balance. A positive result indicates a surplus of opening
	 * characters; a negative result indicates a surplus of closing
	 * characters.
	 *
	 * @param doc        the document to be examined
	 * @param startPos   the first character position to be examined.
	 * @param endPos     the position marking the end of the scanning
	 *                   region. The character at this position is not
	 *                   examined.
	 * @param openChar   the opening (positive increment) peer character
	 * @param closeChar  the closing (negative increment) peer character
	 * @return           The imbalance of the open and close peer characters.
	 *
	 * @throws BadLocationException if the position is not valid in the given document
	 */
	public static int getCharPairImbalance(IDocument doc, int startPos, int endPos, char openChar, char closeChar)
			throws BadLocationException {
		int imbalance = 0;
		int currPos = startPos;
		// Block and line comments are skipped so peer characters inside them do not count. For
		// example, "(a(b)" with '(' and ')' gives 1.
		while (currPos < endPos) {
			char ch = doc.getChar(currPos++);
			switch (ch) {
			case '/':
				if (currPos < endPos) {
					ch = doc.getChar(currPos);

					if (ch == '*') {
						int commentEndPos = getCommentEnd(doc, currPos + 1, endPos);
						currPos = commentEndPos;
						break;

					} else if (ch == '/') {
						int lineComEndPos = skipLineComment(doc, currPos, endPos);
						currPos = lineComEndPos;
						break;

					}
				}
				break;
			case '*':
				if (currPos < endPos) {
					ch = doc.getChar(currPos);

					if (ch == '/') {
						imbalance = 0;
						currPos++;
					}
				}
				break;
			default:
				if (ch == openChar) {
					imbalance++;
				} else if (ch == closeChar) {
					imbalance--;
				} else if (ch == '\'') {
					// Single-quoted literals are skipped, starting just after the opening quote,
					// so brackets inside them are not counted.
					int stringEndPos = getStringEnd(doc, currPos, endPos, ch);
					currPos = stringEndPos;
				}
				break;
			}
		}

		return imbalance;
	}

	/**
	 * skips the comment and returns the position of the stop char; it assumes the comment starter has just been scanned
	 * @param doc      the document being parsed
	 * @param currPos  the position right after the comment starter
	 * @param endPos   the position marking the end of the scanning region
	 * @return the position of the first line delimiter, or <code>endPos</code> if none is found
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int skipLineComment(IDocument doc, int currPos, int endPos) throws BadLocationException {
		int commentCurrPos;
		commentCurrPos = currPos;
		// Each character is compared as a one-character string. A two-character delimiter such as
		// "\r\n" therefore stops the scan only if its first character alone is also a legal
		// delimiter.
		while ((commentCurrPos < endPos) &&
				!isLineDelimiter(doc, String.valueOf(doc.getChar(commentCurrPos)))) {
			commentCurrPos++;
		}

		// The result is the position of the delimiter itself, not the position after it.
		currPos = commentCurrPos;
		return currPos;
	}

	/**
	 * Finds the offset of the closest peer character searched in the reverse direction.
	 *
	 * @param document   the document to be examined
	 * @param startIndex the offset of the text to be searched
	 * @param endIndex   the length of the text to be searched, also used as the end of the balance check
	 * @param openChar   the opening (positive increment) peer character
	 * @param closeChar  the closing (negative increment) peer character
	 * @return           the offset of the located open peer character, or -1 if none is found
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int findOpenCharBackwards(IDocument document, int startIndex, int endIndex,
			char openChar, char closeChar) throws BadLocationException {

		// The two ints are passed as offset and length.
		String stringToSearch = document.get(startIndex, endIndex);
		int openCharIndex = stringToSearch.lastIndexOf(openChar);
		while (openCharIndex >= startIndex) {
			int imbalance = getCharPairImbalance(document, openCharIndex, endIndex, openChar, closeChar);

			// An imbalance of exactly 1 means this opening character has no closing peer before
			// endIndex. That makes it the innermost unclosed one.
			if (imbalance == 1) {
				/* match found - return the index */
				return openCharIndex;
			}
			// When openCharIndex is 0, lastIndexOf(openChar, -1) returns -1, which ends the loop.
			openCharIndex = stringToSearch.lastIndexOf(openChar, openCharIndex - 1);
		}

		return -1;
	}

	/**
	 * Returns the position after the end of a comment starting from the given <code>startPos</code>.
	 *
	 * @param doc        the document being parsed
	 * @param startPos   the first character position in the document to be considered
	 * @param endPos     the last character position in the document to be considered
	 *
	 * @return the position right after the comment terminator. If there is no comment terminator,
	 * the return value will equal <code>endPos</code>
	 *
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int getCommentEnd(IDocument doc, int startPos, int endPos) throws BadLocationException {
		int currPos = startPos;
		char ch;

		while (currPos < endPos) {
			ch = doc.getChar(currPos++);
			if (ch == '*' && currPos < endPos && doc.getChar(currPos) == '/') {
				/* comment end found so increment the past the '/' */
				return ++currPos;
			}
		}

		return endPos;
	}

	/**
	 * Returns the position after the end of a string starting from the given <code>startPos</code>.
	 *
	 * @param doc        the document being parsed
	 * @param startPos   the first character position in the document to be considered
	 * @param endPos     the last character position in the document to be considered
	 * @param ch         the string delimiter, e.g. '"' or '''.
	 *
	 * @return the position right after the closing delimiter. If there is no closing delimiter,
	 * <code>endPos</code> is returned.
	 *
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int getStringEnd(IDocument doc, int startPos, int endPos, char ch) throws BadLocationException {
		int currPos = startPos;
		while (currPos < endPos) {
			char currentChar = doc.getChar(currPos++);
			// A backslash consumes the next character, so an escaped delimiter does not end the
			// literal. For it\'s' scanned from the 'i', the result is 6.
			if (currentChar == '\\') {
				// ignore escaped characters
				currPos++;
			} else if (currentChar == ch) {
				return currPos;
			}
		}
		return endPos;
	}

	/**
	 * Determines the number of apostrophes (') excluding those in comments
	 *
	 * @param doc        the document being parsed
	 * @param startPos   the first character position in the document to be considered
	 * @param endPos     the last character position in the document to be considered
	 *
	 * @return the number of apostrophes
	 *
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int countCodeApostrophes(IDocument doc, int startPos, int endPos)
			throws BadLocationException {
		int currPos = startPos;
		char ch;
		int commentEndPos;
		int count = 0;

		while (currPos < endPos) {
			ch = doc.getChar(currPos++);
			switch (ch) {
			/* Scan for java comments or chars */
			case '/':
				if (currPos < endPos) {
					ch = doc.getChar(currPos);

					if (ch == '*') {
						commentEndPos = getCommentEnd(doc, currPos + 1, endPos);
						currPos = commentEndPos;
						break;

					} else if (ch == '/') {
						int lineComEndPos = skipLineComment(doc, currPos, endPos);
						currPos = lineComEndPos;
						break;

					}
				}
				break;

			case '*':
				if (currPos < endPos) {
					ch = doc.getChar(currPos);

					if (ch == '/') {
						count = 0;
						currPos++;
					}
				}
				break;
			// An escaped apostrophe is skipped together with its backslash and is not counted.
			case '\\':
				// ignore escaped characters
				currPos++;
				break;
			case '\'':
				count++;
				break;
			}
		}

		return count;
	}

	/**
	 * Finds the offset of last character of code on a line.
	 * Searches for whitespace, excluding whitespace in comments.
	 *
	 * @param doc        the document being parsed
	 * @param currLine   the line to be searched
	 * @return           the offset of last character of code, or -1 if line contains no code
	 * @throws BadLocationException if the position is not valid in the given doc
	 */
	public static int getLastLineCharOffset(IDocument doc, IRegion currLine) throws BadLocationException {
		// The scan starts at the position just past the line's text and walks backwards to the
		// line's first character.
		int offset = Math.min(currLine.getOffset() + currLine.getLength(), doc.getLength() - 1);
		ITypedRegion partition;

		while (offset >= currLine.getOffset()) {
			partition = doc.getPartition(offset);
			// Characters outside the default content type, such as comments, are ignored even if
			// they are not whitespace.
			if (partition.getType().equals(IDocument.DEFAULT_CONTENT_TYPE)) {

				char currChar = doc.getChar(offset);

				if (!Character.isWhitespace(currChar)) {
					return offset;
				}
			}

			offset--;
		}

		return -1;
	}

	/**
	 * Determines whether a position is in the default partition
	 * @param doc            the document being examined
	 * @param pos            the position to check
	 * @param partitionName  the partitioning to use
	 * @return true if at pos the doc is in the default partition
	 */
	public static boolean isDefaultPartition(IDocument doc, int pos, String partitionName) {
		// pos may equal the document length, which is the position after the last character.
		Assert.isTrue(pos >= 0);
		Assert.isTrue(pos <= doc.getLength());

		try {
			final ITypedRegion region = TextUtilities.getPartition(doc, partitionName, pos, false);
			return region.getType().equals(IDocument.DEFAULT_CONTENT_TYPE);
		} catch (BadLocationException e) {
			// An offset the partitioner rejects is reported as not being in the default partition.
			return false;
		}
	}

	/**
	 * Returns the leading text of the line that counts as indentation. Leading "//" pairs are
	 * included in it, and for a doc or multiline comment line the space before '*' is left out.
	 */
	public static String getCurrentIndent(IDocument document, int startLine)
			throws BadLocationException {
		IRegion line = document.getLineInformation(startLine);
		int start = line.getOffset();
		int end = start + line.getLength();
		int nonWhitespace= start;

		// Leading "//" pairs count as indentation, so commented-out lines keep the indent of the
		// code under them. A line that is exactly "//" is not skipped.
		while (nonWhitespace < end - 2 && document.get(nonWhitespace, 2).equals(LINE_COMMENT)) {
			nonWhitespace += 2;
		}

		nonWhitespace += getWhitespaceAfterLength(document, nonWhitespace, end);

		// For "   * text", nonWhitespace is 3 and the two characters at 2..3 are " *". In a
		// comment partition the indent becomes "  ", which drops the space before '*'.
		if (nonWhitespace > start && nonWhitespace < end && document.get(nonWhitespace - 1, 2).equals(" *")) {
			// In doc/multiline comment - adjust indentation
			String partitionType = TextUtilities.getContentType(document, "___apex_partitioning", nonWhitespace, true);
			if (partitionType.equals("__apex_doc") ||
					partitionType.equals("__apex_multiline_comment")) {
				nonWhitespace--;
			}
		}

		// The returned indent is always a prefix of the line.
		return document.get(start, nonWhitespace - start);
	}

	/**
	 * Modifies a set of tabs and/or spaces to contain the correct number of tabs and/or spaces
	 * given the requested indentation level.
	 *
	 * @param currentIndent the current whitespace
	 * @param indentLevel   the requested level of indent
	 * @return              the new whitespace
	 */
	public static String generateIndent(String currentIndent, int indentLevel) {
		final int tabLength = ApexEditor.getTabWidthPreference();

		int requestedLength = indentLevel * tabLength;
		int currentLength = computeVisualLength(currentIndent, tabLength);

		// Tabs are added until the visual length reaches or passes the request. With tab width 4,
		// current "  " and level 1, the result is "  \t", visual length 4.
		if (requestedLength > currentLength) {
			while (requestedLength > currentLength) {
				currentIndent += '\t';
				currentLength = computeVisualLength(currentIndent, tabLength);
			}
		} else if (requestedLength < currentLength) {

			// Characters are removed one at a time, and removal stops once none remain.
			while (requestedLength < currentLength && currentIndent.length() >= 1) {
				currentIndent = currentIndent.substring(0, currentIndent.length() - 1);
				currentLength = computeVisualLength(currentIndent, tabLength);
			}
		}

		return currentIndent;
	}

	/**
	 * Counts the whitespace characters starting at the given offset.
	 * @param doc   the document being examined
	 * @param start the first position to examine
	 * @param end   the position marking the end of the scanning region
	 * @return the number of consecutive whitespace characters from <code>start</code>
	 */
	public static int getWhitespaceAfterLength(IDocument doc, int start, int end) throws BadLocationException {
		int whitespaceCount = start;

		while (whitespaceCount < end) {
			char ch = doc.getChar(whitespaceCount);

			if (!Character.isWhitespace(ch)) {
				break;
			}

			whitespaceCount++;
		}

		// Returns 0 when start is at or past end.
		return whitespaceCount - start;
	}

	/**
	 * Determine the difference between two whitespace strings.
	 *
	 * @param correct     the correct whitespace
	 * @param current     the current whitespace
	 * @param difference  a buffer to hold the difference (whitespace to add to current
	 *                    to be correct)
	 * @param tabLength   the tab length
	 * @return            the visual length difference between correct and current whitespace;
	 *                    zero or negative if current whitespace is not shorter
	 */
	public static int subtractIndent(CharSequence correct, CharSequence current, StringBuffer difference, int tabLength) {
		// Returns correctLen - currentLen. Only when this is positive is the difference buffer
		// reset and filled.
		final int correctLen = computeVisualLength(correct, tabLength);

		final int currentLen = computeVisualLength(current, tabLength);

		final int diff = correctLen - currentLen;
		// The difference buffer is left untouched in this case.
		if (diff <= 0)
			return diff;

		difference.setLength(0);
		int diffLen = 0;
		// Leading characters of correct are copied until their summed per-character width reaches
		// diff. Here a tab always counts as a full tabLength.
		for (int i = 0; diffLen < diff; ) {
			final char c = correct.charAt(i++);
			difference.append(c);
			diffLen += computeVisualLength(c, tabLength);
		}

		return diff;
	}

	/**
	 * Compute the total visual size of a text, using tab as size-tabLength
	 * @param seq the text to compute the length
	 * @param tabLength the tab length
	 * @return the total size in characters taking into account tabs as size-tabLength
	 */
	public static int computeVisualLength(CharSequence seq, int tabLength) {
		int size = 0;

		for (int i = 0; i < seq.length(); i++) {
			char ch = seq.charAt(i);
			if (ch == '\t') {
				if (tabLength != 0) {
					// A tab advances to the next multiple of tabLength. For " \t" with width 4,
					// the length is 1 + 3 = 4. With tabLength 0, tabs add nothing.
					size += tabLength - size % tabLength;
				}
			} else {
				size++;
			}
		}

		return size;
	}

	/**
	 * Compute the visual size of one char, using tab as size-tabLength
	 * @param ch the char to compute the length
	 * @param tabLength the tab length
	 * @return the total size in characters taking into account tabs as size-tabLength
	 */
	public static int computeVisualLength(char ch, int tabLength) {
		// Unlike the sequence version, a tab here counts as a full tabLength whatever column it is
		// in.
		return ch == '\t' ? tabLength : 1;
	}

	/**
	 * @return always <code>false</code>; spaces are not inserted for tabs
	 */
	public static boolean isInsertingSpacesForTab() {
		return false;
	}


	/**
	 * Determines whether the given text is a legal line delimiter of the document.
	 * @param doc  the document whose line delimiters are used
	 * @param text the text to check
	 * @return true if text is one of the document's legal line delimiters
	 */
	public static boolean isLineDelimiter(IDocument doc, String text) {
		String[] delimiters= doc.getLegalLineDelimiters();

		if (delimiters != null)
			return TextUtilities.equals(delimiters, text) > -1;

		return false;
	}

	/**
	 * Returns false for null. Because isInsertingSpacesForTab always returns false, only a
	 * one-character tab string returns true.
	 */
	public static boolean isRepresentingTab(String string) {
		if (string == null)
			return false;

		if (isInsertingSpacesForTab()) {
			if (string.length() == 0 || string.length() > ApexEditor.getTabWidthPreference()) {
				return false;
			}
			for (int i = 0; i < string.length(); i++) {
				char ch = string.charAt(i);
				if (ch != ' ') {
					return false;
				}
			}
			return true;

		} else if (string.length() == 1 && string.charAt(0) == '\t') {
			return true;
		}

		return false;
	}
}
