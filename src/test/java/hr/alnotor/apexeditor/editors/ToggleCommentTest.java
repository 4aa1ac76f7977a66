/*
 * Exercises ToggleCommentAction.toggle, which takes an offset, a length and a prefix, comments or
 * uncomments every whole line the range touches, and returns the region of those lines. Passing
 * that region back reverses the change.
 */
package hr.alnotor.apexeditor.editors;

import static org.junit.Assert.assertEquals;

import hr.alnotor.apexeditor.actions.ToggleCommentAction;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.junit.Test;

public class ToggleCommentTest {

	private static final String TEXT = "\tint a;\n\tint b;\nint c;";

	@Test
	public void commentsTwoLinesAndBack() throws Exception {
		IDocument d = new Document(TEXT);
		// From inside the first line to inside the second
		IRegion lines = ToggleCommentAction.toggle(d, 2, 8, "//");
		assertEquals("//\tint a;\n//\tint b;\nint c;", d.get());
		assertEquals("//\tint a;\n//\tint b;", d.get(lines.getOffset(), lines.getLength()));

		ToggleCommentAction.toggle(d, lines.getOffset(), lines.getLength(), "//");
		assertEquals(TEXT, d.get());
	}

	@Test
	public void selectionEndingAtALineStartLeavesThatLineOut() throws Exception {
		IDocument d = new Document(TEXT);
		// 0 + 8 = 8 is the first offset of the second line, so the range ends at a line start and
		// only the first line is commented.
		ToggleCommentAction.toggle(d, 0, 8, "//");
		assertEquals("//\tint a;\n\tint b;\nint c;", d.get());
	}

	@Test
	public void mixedLinesAreCommentedAndIndentedPrefixesStripped() throws Exception {
		IDocument d = new Document("\t// int a;\n\tint b;");
		// One line lacks the prefix, so every line gets "//" at column 0, and the line already
		// commented is commented a second time.
		ToggleCommentAction.toggle(d, 0, d.getLength(), "//");
		assertEquals("//\t// int a;\n//\tint b;", d.get());

		d = new Document("\t// int a;\n\t//int b;");
		ToggleCommentAction.toggle(d, 0, d.getLength(), "//");
		// Every line starts with "//" after its indentation, so the prefix is removed and the
		// indentation is kept; the space after the first "//" stays.
		assertEquals("\t int a;\n\tint b;", d.get());
	}
}
