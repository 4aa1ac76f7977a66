package hr.alnotor.apexeditor.contentassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.ApexEditorUtils;
import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParserProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.NamedReference;
import hr.alnotor.apexeditor.parser.ast.QualifiedReference;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.GlobalScope;
import hr.alnotor.apexeditor.parser.scope.IScope;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system types of config/apexModel.xml as completion and hover see them.
 */
public class SystemModelTest {
	private static final String CODE = "public class ModelProbe {\n"
			+ "    public void run() {\n"
			+ "        String s = 'a';\n"
			+ "        Integer i = 5;\n"
			+ "        s.length();\n"
			+ "        System.debug(s);\n"
			+ "    }\n"
			+ "}\n";

	private static Document doc;
	private static CompilationUnitDeclaration cud;

	@BeforeClass
	public static void parseProbe() {
		doc = new Document(CODE);
		cud = ApexAstProvider.getDocumentAst("/probe/src/classes/ModelProbe.cls", doc, new ProjectScope("/probe"));
		assertNotNull(cud);
		assertEquals("ModelProbe", cud.getName().getFullName());
	}

	/**
	 * What the content assist processor proposes right after typing the dot of "prefix." (the
	 * fresh-dot branch of computeCompletionProposals, with the document already holding the rest
	 * of the line): the public members of the resolved type, static ones only after a type name.
	 */
	private static List<ISymbol> completeAfterDot(String prefix) {
		int offset = CODE.indexOf(prefix + ".") + prefix.length() + 1;
		int line = ApexEditor.computeLineOfOffset(doc, offset - 1) + 1;
		int col = ApexEditor.computeColOfOffset(doc, offset - 1) + 1;
		AstNode cursorNode = ApexContentAssistProcessor.findCompletionNodeAt(cud, line, col);
		assertNotNull("no completion node at " + line + ":" + col, cursorNode);
		IScope cursorScope = cursorNode.getScope();
		AstNode expression = ApexParserProvider.parseExpression(prefix);
		TokenInExpression token = ApexContentAssistProcessor.getLastTokenInExpression(cursorScope, expression, line,
				col, true);
		assertNotNull("'" + prefix + "' not resolved", token);
		assertNotNull("no type scope for '" + prefix + "'", token.scope);
		return token.scope.getVisibleSymbols("", false, token.staticContext, Access.PUBLIC);
	}

	/** What hover and go to declaration resolve at the offset of a class parsed on its own. */
	private static TokenInExpression symbolAt(String code, int offset) {
		Document classDoc = new Document(code);
		CompilationUnitDeclaration unit = ApexAstProvider.getDocumentAst("/probe/src/classes/Probe.cls", classDoc,
				new ProjectScope("/probe"));
		return ApexEditorUtils.findSymbolAtOffset(classDoc, offset, unit);
	}

	private static List<String> names(List<ISymbol> symbols) {
		List<String> names = new ArrayList<String>();
		for (ISymbol symbol : symbols) {
			names.add(symbol.getName().getFullName());
		}
		return names;
	}

	@Test
	public void stringVariableOffersInstanceMethodsOnly() {
		List<String> proposals = names(completeAfterDot("s"));
		assertTrue(proposals.toString(), proposals.contains("length"));
		assertTrue(proposals.toString(), proposals.contains("substring"));
		assertTrue(proposals.toString(), proposals.contains("contains"));
		// String's static methods belong to "String.", not to a String value
		assertFalse(proposals.toString(), proposals.contains("valueOf"));
		assertFalse(proposals.toString(), proposals.contains("isBlank"));
		assertFalse(proposals.toString(), proposals.contains("join"));
	}

	@Test
	public void expressionBeforeTheDotSpansNestedCalls() throws Exception {
		// the text the processor parses when a fresh dot follows a call with a call in its arguments
		Method preceding = ApexContentAssistProcessor.class.getDeclaredMethod("precedingExpression",
				IDocument.class, int.class);
		preceding.setAccessible(true);
		String line = "        x = String.valueOf(Math.abs(i)).";
		String expression = (String) preceding.invoke(null, new Document(line), line.length());
		assertEquals("String.valueOf(Math.abs(i)).", expression);
		assertTrue(ApexParserProvider.parseExpression(expression.substring(0, expression.length() - 1))
				instanceof QualifiedReference);
	}

	@Test
	public void systemOffersStaticDebug() {
		List<ISymbol> proposals = completeAfterDot("System");
		MethodDeclaration debug = null;
		for (ISymbol symbol : proposals) {
			if (symbol instanceof MethodDeclaration && symbol.getName().getFullName().equals("debug")) {
				debug = (MethodDeclaration) symbol;
			}
		}
		assertNotNull(names(proposals).toString(), debug);
		assertTrue(debug.getModifiers().contains(Modifiers.Modifier.STATIC));
		assertFalse(names(proposals).toString(), names(proposals).contains("length"));
	}

	@Test
	public void unqualifiedIntegerResolvesToModelType() {
		CompilationUnitDeclaration integer = GlobalScope.getInstance().findDeclarationOfType(TypeDeclaration.INTEGER_TYPE);
		assertTrue(String.valueOf(integer), integer instanceof ClassDeclaration);
		assertEquals("Integer", integer.getName().getFullName());
		assertEquals("System", integer.getOuterCompilationUnit().getName().getFullName());
		assertNotNull(integer.getSymbols().getSymbol("valueOf"));

		// the local "Integer i" of the probe class names the same declaration, looked up the way
		// completion looks up a token's type
		int offset = CODE.indexOf("Integer i");
		AstNode node = cud.findNodeAt(ApexEditor.computeLineOfOffset(doc, offset) + 1,
				ApexEditor.computeColOfOffset(doc, offset) + 1);
		ISymbol i = node.getScope().getSymbols().getSymbol("i").get(0);
		assertSame(integer, cud.findCompilationScopeOfType(i.getTypeDeclaration()));
		assertSame(integer, new TypeDeclaration(cud, "Integer").getResolvedType());
	}

	@Test
	public void hoverOnSystemMethodShowsItsDoc() {
		// as ApexTextHover.getHoverInfo: the symbol at the offset, formatted as tooltip
		int offset = CODE.indexOf("length()") + 3;
		TokenInExpression token = ApexEditorUtils.findSymbolAtOffset(doc, offset, cud);
		assertNotNull(token);
		assertFalse(token.candidates.isEmpty());
		String tooltip = token.candidates.get(0).formatAsTooltip();
		assertTrue(tooltip, tooltip.startsWith("length(): Integer"));
		assertTrue(tooltip, tooltip.replaceAll("\\s+", " ").contains("Returns the number of characters in the string."));
	}

	@Test
	public void triggerOffersTriggerVariablesThroughItsField() {
		String code = "trigger AccTrigger on Account (before insert) {\n"
				+ "    for (Account a : Trigger.new) {\n"
				+ "    }\n"
				+ "}\n";
		Document triggerDoc = new Document(code);
		CompilationUnitDeclaration trigger = ApexAstProvider.getDocumentAst("/probe/src/triggers/AccTrigger.trigger",
				triggerDoc, new ProjectScope("/probe"));
		// "Trigger." in the body: its field Trigger, of type Trigger<Account>, lists the model's vars
		int offset = code.indexOf("Trigger.new") + "Trigger.".length();
		int line = ApexEditor.computeLineOfOffset(triggerDoc, offset - 1) + 1;
		int col = ApexEditor.computeColOfOffset(triggerDoc, offset - 1) + 1;
		IScope scope = ApexContentAssistProcessor.findCompletionNodeAt(trigger, line, col).getScope();
		TokenInExpression token = ApexContentAssistProcessor.getLastTokenInExpression(scope,
				ApexParserProvider.parseExpression("Trigger"), line, col, true);
		List<String> proposals = names(token.scope.getVisibleSymbols("", false, token.staticContext, Access.PUBLIC));
		assertTrue(proposals.toString(), proposals.contains("new") && proposals.contains("isInsert"));
		// hover and go to declaration on Trigger.new
		TokenInExpression newToken = ApexEditorUtils.findSymbolAtOffset(triggerDoc, offset + 3, trigger);
		assertEquals("new: List<SObject>", newToken.candidates.get(0).formatAsTooltip());
		// the model's static vars still answer a type name: Math.PI
		assertTrue(names(completeAfterDot("System")).contains("debug"));
		CompilationUnitDeclaration math = GlobalScope.getInstance().findDeclarationOfType(new TypeDeclaration(cud, "Math"));
		assertTrue(names(math.getVisibleSymbols("", false, true, Access.PUBLIC)).contains("PI"));
	}

	@Test
	public void callOfAMethodWithTypeParameterArgumentsResolves() {
		// Map.put(K key, V value): K and V resolve to no type, and the call still finds put
		String code = "public class Index {\n"
				+ "    public void run(Map<String, Integer> counts) {\n"
				+ "        counts.put('a', 1);\n"
				+ "    }\n"
				+ "}\n";
		TokenInExpression token = symbolAt(code, code.indexOf("put(") + 1);
		assertNotNull(token);
		assertEquals("put", token.candidates.get(0).getName().getFullName());
	}

	@Test
	public void callWithAnInterfaceParameterResolves() {
		// the walk up from the argument's type (String) ends at a type without a super type
		String code = "public class Sorter {\n"
				+ "    public void take(Comparable c) { }\n"
				+ "    public void run(String s) {\n"
				+ "        this.take(s);\n"
				+ "    }\n"
				+ "}\n";
		TokenInExpression token = symbolAt(code, code.indexOf("take(s)") + 1);
		assertNotNull(token);
		assertEquals("take", token.candidates.get(0).getName().getFullName());
	}

	@Test
	public void chainThroughInstanceFieldResolves() {
		String code = "public class Holder {\n"
				+ "    public String Name;\n"
				+ "    public Integer run(Holder acc) {\n"
				+ "        return acc.Name.length();\n"
				+ "    }\n"
				+ "}\n";
		Document holderDoc = new Document(code);
		CompilationUnitDeclaration holder = ApexAstProvider.getDocumentAst("/probe/src/classes/Holder.cls",
				holderDoc, new ProjectScope("/probe"));
		// hover on length in acc.Name.length(): Name is an instance field, found after the instance acc
		TokenInExpression token = ApexEditorUtils.findSymbolAtOffset(holderDoc, code.indexOf("length()") + 3, holder);
		String tooltip = token.candidates.get(0).formatAsTooltip();
		assertTrue(tooltip, tooltip.startsWith("length(): Integer"));
		int offset = code.indexOf("Name.length");
		AstNode name = holder.findNodeAt(ApexEditor.computeLineOfOffset(holderDoc, offset) + 1,
				ApexEditor.computeColOfOffset(holderDoc, offset)).getParent().getParent();
		assertEquals("Name: String", ((NamedReference) name).getDeclaration().formatAsTooltip());
	}
}
