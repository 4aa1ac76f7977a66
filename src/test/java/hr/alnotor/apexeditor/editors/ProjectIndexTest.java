package hr.alnotor.apexeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The project index: a class file that no editor opened is parsed by ProjectManager's
 * background job into the project's scope, and a second file, parsed as an editor does, reaches
 * its type and its static method there.
 */
public class ProjectIndexTest {
	private static final String HELPER = "public class Helper {\n"
			+ "    /** Doubles x. */\n"
			+ "    public static Integer twice(Integer x) {\n"
			+ "        return x * 2;\n"
			+ "    }\n"
			+ "    public class Box {\n"
			+ "        public Integer size;\n"
			+ "    }\n"
			+ "}\n";
	private static final String CALLER = "public class Caller {\n"
			+ "    public Integer run() {\n"
			+ "        Helper h = new Helper();\n"
			+ "        return Helper.twice(3);\n"
			+ "    }\n"
			+ "}\n";

	private static ProjectManager projectManager;
	/** No workspace here: the overridden getProjectScope below ignores the project. */
	private static final IProject project = null;
	private static ProjectScope projectScope;
	private static Document callerDoc;
	private static CompilationUnitDeclaration caller;

	@BeforeClass
	public static void indexHelperAndParseCaller() throws Exception {
		File classes = Files.createTempDirectory("apexindex").resolve("src/classes").toFile();
		assertTrue(classes.mkdirs());
		File helperFile = new File(classes, "Helper.cls");
		Files.write(helperFile.toPath(), HELPER.getBytes(StandardCharsets.UTF_8));

		// getProjectScope is where ProjectManager keeps each project's scope; here it keeps one
		// (an IProject needs a workspace), and the background parse must file into it
		projectScope = new ProjectScope("/IndexProject");
		projectManager = new ProjectManager() {
			@Override
			public ProjectScope getProjectScope(IProject p) {
				return projectScope;
			}
		};
		projectManager.scheduleFileParse(project, helperFile);
		long deadline = System.currentTimeMillis() + 30000;
		while (projectScope.getSymbols().getSymbol("helper") == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		Job.getJobManager().join(null, null);

		callerDoc = new Document(CALLER);
		caller = ApexAstProvider.getDocumentAst("/IndexProject/src/classes/Caller.cls", callerDoc,
				projectManager.getProjectScope(project));
		assertNotNull(caller);
	}

	private static CompilationUnitDeclaration helper() {
		CompilationUnitDeclaration helper = projectScope.findDeclarationOfSubType(new TypeDeclaration(projectScope, "Helper"));
		assertNotNull("Helper.cls, parsed by the background job, is not in the project's scope", helper);
		return helper;
	}

	/** The symbol go to declaration would jump to for the identifier that ends at the text's end. */
	private static ISymbol symbolBefore(String textEndingInIdentifier) {
		int offset = CALLER.indexOf(textEndingInIdentifier) + textEndingInIdentifier.length();
		TokenInExpression token = ApexEditorUtils.findSymbolAtOffset(callerDoc, offset, caller);
		assertNotNull("nothing resolved at " + textEndingInIdentifier, token);
		assertNotNull("no candidates at " + textEndingInIdentifier, token.candidates);
		assertTrue("no candidates at " + textEndingInIdentifier, !token.candidates.isEmpty());
		return token.candidates.get(0);
	}

	@Test
	public void backgroundParseFilesTheClassInTheProjectsScope() {
		CompilationUnitDeclaration helper = helper();
		assertEquals("Helper", helper.getName().getFullName());
		assertSame(projectScope, helper.getProjectScope());
	}

	@Test
	public void typeOfAnotherFileResolves() {
		assertSame(projectScope, caller.getProjectScope());
		CompilationUnitDeclaration helper = helper();
		assertSame(helper, caller.findDeclarationOfType(new TypeDeclaration(caller, "Helper")));
		assertSame(helper, symbolBefore("        Helper"));
	}

	@Test
	public void staticMethodOfAnotherFileResolves() {
		ISymbol twice = symbolBefore("Helper.twice");
		assertEquals("twice", twice.getName().getFullName());
		assertSame(helper(), twice.getDeclarationScope().getCompilationUnitDeclaration());
	}
}
