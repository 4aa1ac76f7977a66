/*
 * A JUnit 4 test class for content assist whose constructor and every method throw java.lang.Error
 * as soon as they are entered, so none of them returns normally. The static cud field is the only
 * shared state, and nothing in the class assigns it. Under JUnit 4 the @BeforeClass method
 * initProject runs once before any test instance is made. Its Error makes the runner fail the
 * whole class before any of the nineteen @Test methods are tried. Those methods would fail at the
 * constructor anyway, since a fresh instance is built for each test.
 */
package hr.alnotor.apexeditor.contentassist;

import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * It has no superclass or interfaces, so JUnit finds its setup and tests only through the
 * org.junit annotations on its members.
 */
public class CompletionTest {
	/**
	 * It is static so that one compilation unit could be shared by every per-test instance JUnit
	 * creates; no line here writes it, so it stays null, and computeCompletions declares its own
	 * cud parameter that shadows it.
	 */
	private static CompilationUnitDeclaration cud;

	public CompletionTest() {
		throw new Error("Unresolved compilation problems: \n\tThe import org.junit cannot be resolved\n\tThe import org.junit cannot be resolved\n\tThe import hr.alnotor.apexeditor.parser.ast.SObjectDeclaration cannot be resolved\n\tThe import org.junit cannot be resolved\n\tThe import org.junit cannot be resolved\n\tBeforeClass cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tThe constructor TypeDeclaration(String) is undefined\n\tThe method parseClassDocument(String, ProjectScope) is undefined for the type ApexParserProvider\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@BeforeClass
	public static void initProject() throws Exception {
		// Because this runs first, the runner records the class as failed here and never reaches
		// the constructor or any test method.
		throw new Error("Unresolved compilation problems: \n\tBeforeClass cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tSObjectDeclaration cannot be resolved to a type\n\tThe constructor TypeDeclaration(String) is undefined\n\tThe method parseClassDocument(String, ProjectScope) is undefined for the type ApexParserProvider\n");
	}

	/**
	 * The checked FileNotFoundException and IOException in the throws clause oblige callers to
	 * handle them, but the body only throws an unchecked Error, so neither exception actually
	 * comes from here.
	 */
	private static String readFile(String file)
			throws FileNotFoundException, IOException {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * It takes a compilation unit and a line and column position and is typed to return a
	 * TokenInExpression, the object whose candidates, declaredType and scope fields postprocess
	 * works on; it throws before building one.
	 */
	private TokenInExpression computeCompletions(
			CompilationUnitDeclaration cud, int line, int column) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * It is typed to map a candidate symbol list and a prefix string to a list of ISymbol; because
	 * the body throws at once, no input, including a null list or an empty prefix, produces a
	 * result.
	 */
	private List<ISymbol> filterSymbols(List<ISymbol> candidates, String prefix) {
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testCompletion1() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, int, int) is undefined for the type CompletionTest\n");
	}

	/**
	 * Same shape as the first test: JUnit runs the tests in no guaranteed order, so none of them
	 * may rely on state left behind by another.
	 */
	@Test
	public void testCompletion2() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion3() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion4() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion5() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion6() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion7() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion8() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion9() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	/**
	 * It shares only the static cud field with the other tests; instance fields would not carry
	 * over, because each test gets a new object.
	 */
	@Test
	public void testCompletion10() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion11() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion12() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion13() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion14() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(int, int) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion15() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion16() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion17() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion18() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

	@Test
	public void testCompletion19() {
		throw new Error("Unresolved compilation problems: \n\tTest cannot be resolved to a type\n\tThe method assertTrue(boolean) is undefined for the type CompletionTest\n\tThe method assertEquals(String, String) is undefined for the type CompletionTest\n");
	}

}
