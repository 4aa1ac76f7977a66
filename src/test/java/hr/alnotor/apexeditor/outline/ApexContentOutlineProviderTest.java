package hr.alnotor.apexeditor.outline;

import static org.junit.Assert.assertEquals;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.Test;

/**
 * The outline: the members the content provider gives for a class, in declaration order and,
 * after the page's "sort" toggle, alphabetically. getElements needs a FileEditorInput and the
 * running plug-in, so the class's members are asked through getChildren, as the tree does.
 */
public class ApexContentOutlineProviderTest {

	private static List<String> names(Object[] symbols) {
		List<String> names = new ArrayList<String>();
		for (Object symbol : symbols) {
			String name = ((ISymbol) symbol).getName().getFullName();
			// "this" and "super", which ClassDeclaration adds to its own symbols, are not checked here
			if (!name.equals("this") && !name.equals("super")) {
				names.add(name);
			}
		}
		return names;
	}

	@Test
	public void membersInDeclarationOrderThenAlphabetical() {
		String code = "public class Shapes {\n"
				+ "    public Integer zeta;\n"
				+ "    public void beta() {\n"
				+ "    }\n"
				+ "    public class Alpha {\n"
				+ "    }\n"
				+ "    public String delta;\n"
				+ "}\n";
		CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst("/outline/src/classes/Shapes.cls",
				new Document(code), new ProjectScope("/outline"));
		// no tree viewer: the page's viewer is only there to be refreshed
		ApexContentOutlineProvider provider = new ApexContentOutlineProvider(null);

		assertEquals(List.of("zeta", "beta", "Alpha", "delta"), names(provider.getChildren(cud)));
		provider.setSortAlpha(true);
		assertEquals(List.of("Alpha", "beta", "delta", "zeta"), names(provider.getChildren(cud)));
	}
}
