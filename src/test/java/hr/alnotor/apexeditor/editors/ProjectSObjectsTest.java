/*
 * Writes a custom object's metadata file into a temporary project folder and has
 * ProjectManager.populateSObjects read it through a proxy IProject that answers only getName and
 * getLocation. The test then checks the class filed in the ProjectScope and its fields. Finally it
 * parses a class that declares a variable of that type and runs the content-assist steps for the
 * position right after "x.", expecting the object's fields among the proposals.
 */
package hr.alnotor.apexeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.contentassist.ApexContentAssistProcessor;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParserProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * SObjects: populateSObjects files each object the project describes as a class of the
 * project's scope, and completion after "x." on a variable of that type lists its fields.
 */
public class ProjectSObjectsTest {

	@Test
	public void customObjectFieldsAreDeclaredAndCompleted() throws Exception {
		java.nio.file.Path root = Files.createTempDirectory("apexsobjects");
		java.nio.file.Path objects = Files.createDirectories(root.resolve("src/objects"));
		// The file declares two fields, a Number and a Checkbox; the assertion below expects them
		// as Double and Boolean.
		Files.write(objects.resolve("Widget__c.object"), ("<CustomObject xmlns=\"http://soap.sforce.com/2006/04/metadata\">"
				+ "<fields><fullName>Size__c</fullName><type>Number</type></fields>"
				+ "<fields><fullName>Active__c</fullName><type>Checkbox</type></fields>"
				+ "</CustomObject>").getBytes(StandardCharsets.UTF_8));
		// the project as the describe registry reads it: its name and its folder on disk
		IProject project = (IProject) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getName":
						return "SObjects";
					case "getLocation":
						return new Path(root.toString());
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// The scope starts empty, so whatever is found in it afterwards was filed by
		// populateSObjects.
		ProjectScope projectScope = new ProjectScope("/SObjects");

		new ProjectManager().populateSObjects(project, projectScope);

		CompilationUnitDeclaration widget = projectScope.findDeclarationOfSubType(new TypeDeclaration(projectScope, "Widget__c"));
		assertEquals("Widget__c", widget.getName().getFullName());
		Set<String> fields = new TreeSet<String>();
		// A symbol table maps each name to a list, because one name may hold several symbols;
		// every symbol is collected through its tooltip text, "name: Type".
		for (String name : widget.getSymbols().getSymbols()) {
			for (ISymbol field : widget.getSymbols().getSymbol(name)) {
				fields.add(field.formatAsTooltip());
			}
		}
		// The names come back in lowercase, and an "id" field of type Id is present although the
		// file declares none.
		assertEquals(Set.of("id: Id", "size__c: Double", "active__c: Boolean"), fields);

		// completion right after the dot of "x.", as in the content assist processor's fresh-dot branch
		String code = "public class UsesWidget {\n"
				+ "    public void run() {\n"
				+ "        Widget__c x = new Widget__c();\n"
				+ "        x.Size__c = 1;\n"
				+ "    }\n"
				+ "}\n";
		Document doc = new Document(code);
		CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst("/SObjects/src/classes/UsesWidget.cls", doc, projectScope);
		// The offset lies just after the dot, but the line and column are taken for offset - 1,
		// the dot itself, and each is raised by one before being passed on.
		int offset = code.indexOf("x.") + 2;
		int line = ApexEditor.computeLineOfOffset(doc, offset - 1) + 1;
		int col = ApexEditor.computeColOfOffset(doc, offset - 1) + 1;
		// findCompletionNodeAt gives the node at that line and column, and its scope is where "x"
		// is resolved; the returned token's scope is where the members of x are then listed.
		TokenInExpression token = ApexContentAssistProcessor.getLastTokenInExpression(
				ApexContentAssistProcessor.findCompletionNodeAt(cud, line, col).getScope(),
				ApexParserProvider.parseExpression("x"), line, col, true);
		Set<String> proposals = new TreeSet<String>();
		// An empty prefix lists every visible symbol, filtered only by the token's static context
		// and by public access.
		for (ISymbol symbol : token.scope.getVisibleSymbols("", false, token.staticContext, Access.PUBLIC)) {
			proposals.add(symbol.getName().getFullName());
		}
		// containsAll rather than equals, since the scope may also show symbols that are not
		// fields of the object.
		assertTrue(proposals.toString(), proposals.containsAll(Set.of("id", "size__c", "active__c")));
	}
}
