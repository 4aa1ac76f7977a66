/*
 * Feeds one keystroke at a time through ApexAutoEditStrategy with Typing.type, where '|' marks the
 * caret before the edit and the caret after it. Each case compares the whole resulting text. The
 * cases cover brackets and quotes getting their partner, closing characters stepping over one
 * already there, ';' and '{' moving to the line end, Enter opening an indented block, and no
 * change inside a comment.
 */
package hr.alnotor.apexeditor.editors.autoedit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Typing aids in code. Enter elsewhere than after '{' reads the tab width from the running
 * platform, so it is not covered here.
 */
public class ApexAutoEditStrategyTest {

	private static String type(String before, String typed) throws Exception {
		return Typing.type(new ApexAutoEditStrategy(), before, typed);
	}

	@Test
	public void enterAfterOpenBraceIndentsAndClosesTheBlock() throws Exception {
		// Enter after an unmatched '{' adds one more tab than the opening line, then a closing '}'
		// at the opening line's indentation.
		assertEquals("class A {\n\tvoid f() {\n\t\t|\n\t}\n}", type("class A {\n\tvoid f() {|\n}", "\n"));
	}

	@Test
	public void enterKeepsTheDocumentsLineDelimiter() throws Exception {
		// Enter typed as "\r\n" yields "\r\n" for every line the strategy inserts.
		assertEquals("class A {\r\n\tvoid f() {\r\n\t\t|\r\n\t}\r\n}",
				type("class A {\r\n\tvoid f() {|\r\n}", "\r\n"));
	}

	@Test
	public void enterAfterBalancedOpenBraceOnlyIndents() throws Exception {
		// The '{' already has its '}' right after the caret, so only the indented caret line is
		// added and no second brace.
		assertEquals("void f() {\n\t|}", type("void f() {|}", "\n"));
	}

	@Test
	public void brackets() throws Exception {
		assertEquals("x = f(|);\n", type("x = f|;\n", "("));
		assertEquals("x = a[|];\n", type("x = a|;\n", "["));
		assertEquals("List<|>", type("List|", "<"));
	}

	@Test
	public void closingBracketStepsOverTheExistingOne() throws Exception {
		assertEquals("x = f()|;", type("x = f(|);", ")"));
		assertEquals("x = a[]|;", type("x = a[|];", "]"));
	}

	@Test
	public void semicolonTypedMidLineGoesToTheLineEnd() throws Exception {
		assertEquals("x = f(a);|\n}", type("x = f(a|)\n}", ";"));
		assertEquals("x = f(a);|", type("x = f(a|)", ";"));
	}

	@Test
	public void openBraceTypedMidLineGoesToTheLineEnd() throws Exception {
		assertEquals("if (x) {|\n}", type("if (x|)\n}", "{"));
	}

	@Test
	public void closingBraceIsIndentedAsItsOpeningLine() throws Exception {
		// The caret line's two tabs become one, the indentation of "\tvoid f() {", the line whose
		// '{' this brace closes.
		assertEquals("class A {\n\tvoid f() {\n\t}|\n}", type("class A {\n\tvoid f() {\n\t\t|\n}", "}"));
	}

	@Test
	public void apostropheOpensAStringAndStepsOverItsEnd() throws Exception {
		assertEquals("x = '|';", type("x = |;", "'"));
		assertEquals("x = '|'", type("x = |", "'"));
		assertEquals("x = 'ab'|;", type("x = 'ab|';", "'"));
	}

	@Test
	public void nothingChangesInAComment() throws Exception {
		// Typing connects the editor's partitioner, so the "//" puts the caret in a comment
		// partition, and '(' goes in as typed without a ')'.
		assertEquals("// f(|\n}", type("// f|\n}", "("));
	}
}
