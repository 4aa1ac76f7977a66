/*
 * Parses every file in the local test directory as a compilation unit and prints each file's
 * syntax errors and parse time. It then prints the total error count, where each thrown exception
 * counts as one error.
 */
package hr.alnotor.apexeditor.parser;

import java.io.File;

import org.antlr.runtime.ANTLRFileStream;
import org.antlr.runtime.CommonTokenStream;

public class ApexParserTest {
	private static String[] files = new String[] { "ProductConfiguratorController.cls" };

	private static final boolean drawAST = false;

	public static void main(String[] args) throws Exception {
		File testDir = new File("test");
		int errors = 0;
		for (String testFile : testDir.list()) {
				try {
				long start = System.nanoTime();
				ANTLRFileStream stream = new ANTLRFileStream("test/" + testFile);
				ApexLexer lex = new ApexLexer(stream);
				CommonTokenStream tokens = new CommonTokenStream(new DocCollectingTokenStream(lex));
				
				ApexParser parser = new ApexParser(tokens);
				parser.setTreeAdaptor(new ApexTreeAdaptor());
				parser.compilation_unit();
				long end = System.nanoTime();
				// drawAST is false, so this only reports files that had syntax errors.
				if (!drawAST && parser.getNumberOfSyntaxErrors() > 0) {
					errors += parser.getNumberOfSyntaxErrors();
					System.out.println(parser.getNumberOfSyntaxErrors() + " syntax errors found\n\t" + String.join("\n\t", parser.getErrorMessages()));
				}
				// Integer division truncates nanoseconds to whole milliseconds, e.g. 2_750_000 ns
				// prints 2ms.
				System.out.println("Parse in " + ((end - start) / 1_000_000) + "ms");
			
			} catch (Exception e) {
				e.printStackTrace();
				++errors;
			}
			System.out.println("-----");
		}
		System.out.println(errors + " errors");
	}
}
