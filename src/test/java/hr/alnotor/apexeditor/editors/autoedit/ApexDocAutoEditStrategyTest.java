/*
 * Checks how ApexDocAutoEditStrategy handles Enter in Apex comments: each test types a newline at
 * the '|' caret through Typing.type and compares the whole resulting text, caret marker included.
 */
package hr.alnotor.apexeditor.editors.autoedit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ApexDocAutoEditStrategyTest {

	private static String enter(String before) throws Exception {
		return Typing.type(new ApexDocAutoEditStrategy(), before, "\n");
	}

	@Test
	public void enterAfterOpeningADocCommentClosesIt() throws Exception {
		assertEquals("class A {\n\t/**\n\t * |\n\t */\n}", enter("class A {\n\t/**|\n}"));
	}

	@Test
	public void enterAfterOpeningACommentClosesItBeforeALaterComment() throws Exception {
		assertEquals("\t/*\n\t * |\n\t */\n\tint a;\n\t/* b */",
				enter("\t/*|\n\tint a;\n\t/* b */"));
	}

	@Test
	public void enterInAClosedCommentKeepsTheMargin() throws Exception {
		assertEquals("\t/**\n\t * a\n\t * |\n\t */", enter("\t/**\n\t * a|\n\t */"));
		// When the comment closes on the same line, the new line gets the margin and the existing
		// closing stays after the caret.
		assertEquals("\t/** a\n\t * | */", enter("\t/** a| */"));
	}

	@Test
	public void enterAfterABareMarginKeepsItsColumn() throws Exception {
		assertEquals("\t/**\n\t *\n\t * |\n\t */", enter("\t/**\n\t *|\n\t */"));
	}
}
