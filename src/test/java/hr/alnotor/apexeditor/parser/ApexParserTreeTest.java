/*
 * Parses the Apex samples in ./test and inline strings, either through ApexParserProvider or by
 * driving ApexParser directly. The tests check the resulting AST: declaration nodes and their
 * symbol tables, nested scopes, positions, type resolution, doc comments in tooltips, and recovery
 * from syntax errors. Two helpers do most lookups: symbol reads a scope's table by lowercased name
 * and picks the entry of a given class, and nodes walks the tree collecting every node of a class.
 * No state is shared between tests; each one parses its own input.
 */
package hr.alnotor.apexeditor.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.ConstructorDeclaration;
import hr.alnotor.apexeditor.parser.ast.EnumDeclaration;
import hr.alnotor.apexeditor.parser.ast.ErrorNode;
import hr.alnotor.apexeditor.parser.ast.FieldDeclaration;
import hr.alnotor.apexeditor.parser.ast.ForLoopStatement;
import hr.alnotor.apexeditor.parser.ast.InterfaceDeclaration;
import hr.alnotor.apexeditor.parser.ast.Invocation;
import hr.alnotor.apexeditor.parser.ast.Literal;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.NamedParam;
import hr.alnotor.apexeditor.parser.ast.Modifiers.Modifier;
import hr.alnotor.apexeditor.parser.ast.PropertyDeclaration;
import hr.alnotor.apexeditor.parser.ast.QualifiedReference;
import hr.alnotor.apexeditor.parser.ast.QueryNode;
import hr.alnotor.apexeditor.parser.ast.StatementList;
import hr.alnotor.apexeditor.parser.ast.TriggerDeclaration;
import hr.alnotor.apexeditor.parser.ast.TriggerOption;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.ast.VarFldPropReference;
import hr.alnotor.apexeditor.parser.ast.VariableDeclaration;
import hr.alnotor.apexeditor.parser.scope.GlobalScope;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.junit.Test;

/**
 * The trees ApexParser builds through ApexTreeAdaptor, read back through the AST classes and their
 * scopes. The Apex sources are the samples in ./test.
 */
public class ApexParserTreeTest {

	private static CompilationUnitDeclaration parseFile(String name) throws Exception {
		// The path is relative to the working directory, so the tests must run from the folder
		// that holds ./test.
		String src = new String(Files.readAllBytes(Paths.get("test", name)), StandardCharsets.UTF_8);
		return ApexParserProvider.parseProjectDocument("test/" + name, null, src);
	}

	private static <T> T symbol(IScope scope, String name, Class<T> type) {
		// Names are looked up in lowercase; a missing name gives null, which fails here with the
		// name in the message.
		List<ISymbol> symbols = scope.getSymbols().getSymbol(name.toLowerCase());
		assertNotNull("no symbol " + name, symbols);
		// One name can map to several symbols, for example a class's own name and its constructor,
		// so the first entry of the asked class is taken.
		for (ISymbol s : symbols)
			if (type.isInstance(s))
				return type.cast(s);
		// Reached when the name exists but none of its entries is of the asked class; the message
		// lists what was found.
		throw new AssertionError(name + " is no " + type.getSimpleName() + ": " + symbols);
	}

	/**
	 * Preorder: a node is added before its children are visited, so get(0) is the first match met
	 * from the root down.
	 */
	private static <T> List<T> nodes(AstNode root, Class<T> type, List<T> found) {
		if (type.isInstance(root))
			found.add(type.cast(root));
		for (AstNode child : root.getChildren())
			nodes(child, type, found);
		return found;
	}

	// --- declarations -----------------------------------------------------------------------

	@Test
	public void classGivesMembersInItsSymbolTable() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountService.cls");
		assertTrue(cud instanceof ClassDeclaration);
		assertEquals("AccountService", cud.getName().getFullName());
		assertTrue(cud.getModifiers().contains(Modifier.PUBLIC));
		assertTrue(cud.getModifiers().contains(Modifier.WITH_SHARING));

		FieldDeclaration count = symbol(cud, "processedCount", FieldDeclaration.class);
		assertTrue(count.getModifiers().contains(Modifier.STATIC));
		// formatAsCompletionProposal prints the type with its type arguments, nested ones
		// included.
		assertEquals("Integer", count.getTypeDeclaration().formatAsCompletionProposal());
		assertEquals("Map<Id, List<Contact>>",
				symbol(cud, "contactsByAccount", FieldDeclaration.class).getTypeDeclaration().formatAsCompletionProposal());
		assertEquals("List<Account>",
				symbol(cud, "recentAccounts", FieldDeclaration.class).getTypeDeclaration().formatAsCompletionProposal());

		PropertyDeclaration reportName = symbol(cud, "reportName", PropertyDeclaration.class);
		assertEquals("String", reportName.getTypeDeclaration().formatAsCompletionProposal());
		assertTrue(reportName.getSetterMods().contains(Modifier.PRIVATE));

		MethodDeclaration load = symbol(cud, "loadAccounts", MethodDeclaration.class);
		assertEquals("loadAccounts(String industry, Integer maxRows): List<Account>", load.formatAsCompletionProposal(cud));
		assertEquals("void", symbol(cud, "saveAll", MethodDeclaration.class).getTypeDeclaration().getName().getFullName());
		// The constructor is filed under the class name, in the class's own table, next to the
		// class's other members.
		assertEquals(1, symbol(cud, "AccountService", ConstructorDeclaration.class).getParameters().size());

		// parameters live in the method's scope, locals in its block, loop variables in the loop
		symbol(load, "industry", hr.alnotor.apexeditor.parser.ast.ParameterDeclaration.class);
		// The first StatementList met under the method is its body.
		StatementList body = nodes(load, StatementList.class, new ArrayList<StatementList>()).get(0);
		// The body's parent scope is the method, so lookups from the block reach the parameters.
		assertSame(load, body.getParentScope());
		assertEquals("List<Account>", symbol(body, "accounts", VariableDeclaration.class).getTypeDeclaration().formatAsCompletionProposal());
		List<ForLoopStatement> loops = nodes(load, ForLoopStatement.class, new ArrayList<ForLoopStatement>());
		// The first loop binds acc; the second declares both i and n in its header, and both land
		// in the loop's scope, not in the body.
		assertEquals(2, loops.size());
		symbol(loops.get(0), "acc", VariableDeclaration.class);
		symbol(loops.get(1), "i", VariableDeclaration.class);
		symbol(loops.get(1), "n", VariableDeclaration.class);

		// inner classes are members; implements without extends keeps Object as superclass
		ClassDeclaration summary = symbol(cud, "AccountSummary", ClassDeclaration.class);
		// With only implements, the superclass stays Object and the interface goes to
		// getInterfaces.
		assertEquals("Object", summary.getSuper().getName().getFullName());
		assertEquals("Comparable", summary.getInterfaces().get(0).getName().getFullName());
		// An inner class's parent scope is the outer class, so outer members are reachable from
		// it.
		assertSame(cud, summary.getParentScope());
		symbol(summary, "contactCount", FieldDeclaration.class);
		symbol(summary, "compareTo", MethodDeclaration.class);
		assertEquals("Exception", symbol(cud, "ServiceException", ClassDeclaration.class).getSuper().getName().getFullName());
	}

	@Test
	public void queriesAreQueryNodesWithPositionsAndBindReferences() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountService.cls");
		List<QueryNode> queries = nodes(cud, QueryNode.class, new ArrayList<QueryNode>());
		// The sample holds two queries; the two assertions on token types show that they are
		// parsed as different node kinds.
		assertEquals(2, queries.size());
		assertEquals(172, queries.get(0).getToken().getType());
		assertEquals(62, queries.get(1).getToken().getType());
		QueryNode soql = queries.get(0);
		assertEquals(29, soql.getStartLine());
		assertEquals(35, soql.getEndLine());
		List<VarFldPropReference> binds = nodes(soql, VarFldPropReference.class, new ArrayList<VarFldPropReference>());
		// The bind variables come out as VarFldPropReference nodes inside the query, in the order
		// they appear in it.
		assertEquals("industry", binds.get(0).getName());
		assertEquals("maxRows", binds.get(1).getName());
	}

	@Test
	public void triggerGivesSObjectOptionsAndBody() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountTrigger.trigger");
		assertTrue(cud instanceof TriggerDeclaration);
		TriggerDeclaration trigger = (TriggerDeclaration) cud;
		assertEquals("AccountTrigger", trigger.getName().getFullName());
		assertEquals("AccountTrigger.trigger", trigger.getFileName());
		assertEquals(3, trigger.getOptions().size());
		// Options keep the header's order; the third is after delete.
		assertEquals(TriggerOption.When.AFTER, trigger.getOptions().get(2).getWhen());
		assertEquals(TriggerOption.What.DELETE, trigger.getOptions().get(2).getWhat());
		// A trigger declares a field named Trigger whose type argument is the trigger's object,
		// here Account.
		assertEquals("Trigger<Account>",
				symbol(cud, "Trigger", FieldDeclaration.class).getTypeDeclaration().formatAsCompletionProposal());
		ForLoopStatement loop = nodes(cud, ForLoopStatement.class, new ArrayList<ForLoopStatement>()).get(0);
		symbol(loop, "acc", VariableDeclaration.class);
	}

	@Test
	public void interfaceGivesMethodsAndExtendedInterfaces() throws Exception {
		CompilationUnitDeclaration cud = parseFile("Shape.cls");
		assertTrue(cud instanceof InterfaceDeclaration);
		assertEquals("Shape", cud.getName().getFullName());
		assertTrue(cud.getModifiers().contains(Modifier.GLOBAL));
		// An interface with extends keeps Object as its super and lists the extended interface
		// among its interfaces.
		assertEquals("Object", cud.getSuper().getName().getFullName());
		assertEquals("Comparable", cud.getInterfaces().get(0).getName().getFullName());
		assertEquals("area(): Decimal", symbol(cud, "area", MethodDeclaration.class).formatAsCompletionProposal(cud));
		assertEquals(1, symbol(cud, "describe", MethodDeclaration.class).getParameters().size());
	}

	@Test
	public void enumGivesStaticFinalConstantsOfItsType() throws Exception {
		CompilationUnitDeclaration cud = parseFile("Priority.cls");
		assertTrue(cud instanceof EnumDeclaration);
		assertEquals("Priority", cud.getName().getFullName());
		for (String value : new String[] { "LOW", "MEDIUM", "HIGH", "CRITICAL" }) {
			// Every enum value is a static final field whose type is the enum itself.
			FieldDeclaration constant = symbol(cud, value, FieldDeclaration.class);
			assertTrue(constant.getModifiers().contains(Modifier.STATIC));
			assertTrue(constant.getModifiers().contains(Modifier.FINAL));
			assertEquals("Priority", constant.getTypeDeclaration().getName().getFullName());
		}
	}

	// --- positions, scopes and resolution ---------------------------------------------------

	@Test
	public void positionFindsInnermostScopeAndContainingLeaf() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountService.cls");
		MethodDeclaration load = symbol(cud, "loadAccounts", MethodDeclaration.class);
		StatementList body = nodes(load, StatementList.class, new ArrayList<StatementList>()).get(0);
		// line 37 lies in the first for loop's block inside loadAccounts
		IScope inner = cud.findScope(37, 20);
		assertNotNull(inner);
		assertTrue(String.valueOf(inner), inner.isSubscopeOf(body) && inner != body);

		// a method's block is static only in a static method
		assertFalse(load.isStatic());
		assertFalse(body.isStatic());
		MethodDeclaration search = symbol(cud, "search", MethodDeclaration.class);
		assertTrue(nodes(search, StatementList.class, new ArrayList<StatementList>()).get(0).isStatic());

		// the position inside "processedCount" gives that identifier's leaf
		AstNode name = symbol(cud, "processedCount", FieldDeclaration.class).getName();
		// Three columns past the identifier's start is inside it, and the leaf returned is the
		// identifier's own token node.
		AstNode leaf = cud.findPreceedingOrContainingLeaf(name.getStartLine(), name.getStartCol() + 3);
		assertEquals("processedCount", leaf.getText());
	}

	@Test
	public void parsedTypesResolveThroughTheirScope() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountService.cls");
		// getResolvedType finds the declaration through the scope chain; Integer resolves to a
		// declaration named Integer.
		CompilationUnitDeclaration integer = symbol(cud, "processedCount", FieldDeclaration.class).getTypeDeclaration()
				.getResolvedType();
		assertNotNull(integer);
		assertEquals("Integer", integer.getName().getFullName());
		// assertSame: the implicit superclass resolves to the very instance GlobalScope holds for
		// Object.
		assertSame(GlobalScope.getInstance().findDeclarationOfType(TypeDeclaration.OBJECT_TYPE),
				symbol(cud, "AccountSummary", ClassDeclaration.class).getSuper().getResolvedType());
	}

	@Test
	public void annotationParameterKeepsItsName() throws Exception {
		CompilationUnitDeclaration cud = ApexParserProvider.parseProjectDocument("Api.cls", null,
				"@RestResource(urlMapping='/accounts/*')\nglobal class Api {\n}\n");
		NamedParam param = nodes(cud, NamedParam.class, new ArrayList<NamedParam>()).get(0);
		assertEquals("urlMapping", param.getName());
		// The value's text keeps its quotes.
		assertEquals("'/accounts/*'", param.getValue().getText());
	}

	// --- documentation ----------------------------------------------------------------------

	/** Tooltips wrap the doc to the width of the signature; the test reads it as one line. */
	private static String tooltip(ISymbol symbol) {
		// Every run of whitespace, line breaks included, becomes one space.
		return symbol.formatAsTooltip().replaceAll("\\s+", " ");
	}

	@Test
	public void docCommentReachesTooltip() throws Exception {
		CompilationUnitDeclaration cud = parseFile("AccountService.cls");
		// A type's tooltip is its name followed by its doc text.
		assertEquals("AccountService Service methods for accounts and their contacts.", tooltip(cud));
		assertTrue(tooltip(symbol(cud, "loadAccounts", MethodDeclaration.class))
				.endsWith(" Loads accounts of an industry with their contacts."));
		// A field's tooltip is "name: Type" followed by its doc text.
		assertEquals("processedCount: Integer Number of accounts handled so far",
				tooltip(symbol(cud, "processedCount", FieldDeclaration.class)));
		assertEquals("reportName: String The name shown in reports",
				tooltip(symbol(cud, "reportName", PropertyDeclaration.class)));
		assertEquals("Priority Priority of a support case.", tooltip(parseFile("Priority.cls")));
	}

	// --- errors -----------------------------------------------------------------------------

	private static final String BROKEN = "public class Broken {\n" //
			+ "    private Integer count;\n" //
			+ "    public void run(Account acc) {\n" //
			+ "        Integer x = 5;\n" //
			+ "        acc.\n" //
			+ "    }\n" //
			+ "    public void other() { count = ; }\n" //
			+ "}\n";

	@Test
	public void syntaxErrorIsRecoveredFrom() throws Exception {
		// The lexer, DocCollectingTokenStream and CommonTokenStream are chained by hand so that
		// the parser's error count and messages can be read afterwards.
		ApexParser parser = new ApexParser(new CommonTokenStream(
				new DocCollectingTokenStream(new ApexLexer(new ANTLRStringStream(BROKEN)))));
		parser.setTreeAdaptor(new ApexTreeAdaptor());
		Object tree = parser.compilation_unit().getTree();
		assertTrue(tree instanceof ClassDeclaration);
		assertEquals(2, parser.getNumberOfSyntaxErrors());
		assertEquals("line 6:4 no viable alternative at input '}'", parser.getErrorMessages().get(0));

		// The same input through parseProjectDocument still yields a tree: containsError is set,
		// yet both methods and the local x are declared.
		CompilationUnitDeclaration cud = ApexParserProvider.parseProjectDocument("Broken.cls", null, BROKEN);
		assertTrue(cud.containsError());
		MethodDeclaration run = symbol(cud, "run", MethodDeclaration.class);
		symbol(cud, "other", MethodDeclaration.class);
		StatementList body = nodes(run, StatementList.class, new ArrayList<StatementList>()).get(0);
		symbol(body, "x", VariableDeclaration.class);
		// the error node marks the spot after "acc." and lies inside the block
		ErrorNode error = nodes(run, ErrorNode.class, new ArrayList<ErrorNode>()).get(0);
		// The error node starts inside the body, and its scope is a block, so completion there can
		// see the block's locals.
		assertTrue(body.isPositionInNode(error.getStartLine(), error.getStartCol()));
		assertTrue(error.getScope() instanceof StatementList);
		assertTrue(nodes(run, QualifiedReference.class, new ArrayList<QualifiedReference>()).get(0)
				.isPositionInNode(5, 12));
	}

	@Test
	public void apexParserTestMainPrintsErrorsOfTheSamples() throws Exception {
		// System.out is redirected to a buffer to capture what main prints, and restored in
		// finally so a failure in main leaves it as it was.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ApexParserTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString("UTF-8");
		// The output must end with "0 errors" on a line of its own and report no syntax errors.
		assertTrue(printed, printed.trim().endsWith("\n0 errors"));
		assertFalse(printed, printed.contains("syntax errors found"));
	}

	// --- entry points -----------------------------------------------------------------------

	@Test
	public void typeDeclarationExtParsesGenericAndArrayTypes() {
		TypeDeclaration map = ApexParserProvider.parseTypeDeclaration("Map<String, List<Integer>>");
		assertEquals("Map", map.getName().getFullName());
		// The two type arguments are String and List<Integer>; the chain below reads Integer out
		// of the second one.
		assertEquals(2, map.getTypeParameters().size());
		assertEquals("Integer", map.getTypeParameters().get(1).getTypeParameters().get(0).getName().getFullName());
		assertEquals("Map<String, List<Integer>>", map.formatAsCompletionProposal());
		// Array syntax is turned into a List of the element type.
		assertEquals("List<Account>", ApexParserProvider.parseTypeDeclaration("Account[]").formatAsCompletionProposal());
		TypeDeclaration qualified = ApexParserProvider.parseTypeDeclaration("System.Foo");
		// A dotted type name is kept as its separate parts.
		assertEquals("[System, Foo]", qualified.getName().getParts().toString());
	}

	@Test
	public void expressionParsesChainWithCall() {
		// "foo(1).bar" becomes a QualifiedReference whose two elements are the call foo, with the
		// literal 1 as its child at index 1, and the reference bar.
		AstNode expr = ApexParserProvider.parseExpression("foo(1).bar");
		assertTrue(expr instanceof QualifiedReference);
		List<?> elements = ((QualifiedReference) expr).getElements();
		assertEquals(2, elements.size());
		Invocation call = (Invocation) elements.get(0);
		assertEquals("foo", call.getName());
		assertTrue(call.getChildren().get(1) instanceof Literal);
		assertEquals("bar", ((VarFldPropReference) elements.get(1)).getName());

		QualifiedReference abc = (QualifiedReference) ApexParserProvider.parseExpression("a.b.c");
		assertEquals(3, abc.getElements().size());
		assertEquals("Name", ((VarFldPropReference) ApexParserProvider.parseExpression("acc.Name").getChildren().get(1)).getName());
		// A single name with no dot comes back as a bare VarFldPropReference, not wrapped in a
		// QualifiedReference.
		assertTrue(ApexParserProvider.parseExpression("acc") instanceof VarFldPropReference);
	}
}
