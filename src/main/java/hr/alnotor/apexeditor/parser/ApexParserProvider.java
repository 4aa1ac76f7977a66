/*
 * Parses Apex source text into AST nodes: whole compilation units, single expressions or type
 * declarations. Each entry point builds the same pipeline of lexer, comment-collecting token
 * source, buffered token stream and parser with a custom tree adaptor, then calls completeAst on
 * the resulting tree. parseProjectDocument also registers the parsed unit in a project scope's
 * symbol table, replacing whatever was stored under its name. Syntax errors are logged but a tree
 * is still returned. Recognition failures give an error unit for documents and null for the other
 * two entry points.
 */
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitWithError;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;
import hr.alnotor.apexeditor.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.TokenStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexParserProvider {
	public static final Logger log = LoggerFactory.getLogger(ApexParserProvider.class);
		
	/**
	 * Registration is skipped when there is no scope, and the unit is returned either way.
	 */
	public static CompilationUnitDeclaration parseProjectDocument(String documentPath, ProjectScope projectScope, String doc) {
		CompilationUnitDeclaration newCud = parseDocument(documentPath, doc);
		if (newCud != null && projectScope != null) {
			String cudName = newCud.getName().getFullName();
			CompilationUnitDeclaration oldCud = projectScope.getCompilationUnitDeclaration(cudName);
			if (oldCud != null)
				projectScope.getSymbols().removeSymbol(cudName);
			newCud.setParentScope(projectScope);
			// removeSymbol clears the name's list and lookups ignore case, so after this add the
			// name holds exactly the new unit, now parented to the project.
			projectScope.getSymbols().removeSymbol(cudName);
			projectScope.getSymbols().addSymbol(newCud);
		}
		return newCud;
	} // parseProjectDocument

	private static CompilationUnitDeclaration parseDocument(String documentPath, String document) {
		ANTLRStringStream stream = new ANTLRStringStream(document);
		// Naming the stream makes getSourceName on it report the document path, and the
		// comment-collecting source forwards that name.
		stream.name = documentPath;
		ApexLexer lex = new ApexLexer(stream);
		// The comment collector sits between the lexer and the buffer, so comment text is attached
		// to the following identifier token before the parser reads it.
		CommonTokenStream tokens = new CommonTokenStream(new DocCollectingTokenStream(lex));
		ApexParser parser = new ApexParser(tokens);
		parser.setTreeAdaptor(new ApexTreeAdaptor());

		CompilationUnitDeclaration cud = null;
		long start = System.nanoTime();
		try {
			ApexParser.compilation_unit_return cu = parser.compilation_unit(); 
			// The adaptor decides which node class the rule returns, and any root other than a
			// CompilationUnitDeclaration is treated as a failed parse.
			if (cu.getTree() instanceof CompilationUnitDeclaration) {
				cud = (CompilationUnitDeclaration)cu.getTree();
				// completeAst runs on the finished tree before the unit is handed out. Syntax
				// errors only add a warning, and the partial tree is still returned.
				cud.completeAst();
				if (parser.getNumberOfSyntaxErrors() > 0)
					log.warn(documentPath + ": " + parser.getNumberOfSyntaxErrors() + " syntax errors found\n\t" + String.join("\n\t", parser.getErrorMessages()));
			} else {
				log.debug("Failed parsing " + documentPath);
				cud = new CompilationUnitWithError(documentPath);
			}
		} catch (RecognitionException e) {
			log.warn("Recognition exception: " + e.getMessage() + " in " + documentPath + " at line " + e.line + " col " + e.charPositionInLine);
			// An error unit named by the path replaces the tree, and the finally block still logs
			// the elapsed time before this return.
			cud = new CompilationUnitWithError(documentPath);
			return cud;
		} finally {
			long end = System.nanoTime();
			// Error units are labelled by their path, since only parsed units are asked for a
			// name.
			String docName = cud instanceof CompilationUnitWithError ? "unparsable document " + documentPath : cud.getName().getFullName();
			LogUtil.logTime(log, "parseDocument: parsed " + docName, start, end);
		}
		
		return cud;
	} // parseDocument
	
	public static AstNode parseExpression(String strExpression) {
		ApexLexer lex = new ApexLexer(new ANTLRStringStream(strExpression));
		CommonTokenStream tokens = new CommonTokenStream(new DocCollectingTokenStream(lex));
		return parseExpression(tokens);
	} // parseExpression
	
	/**
	 * Parses one expression from whatever stream it is given. On a recognition failure the trace
	 * is printed and null is returned.
	 */
	public static AstNode parseExpression(TokenStream expressionStream) {
		log.debug("Parsing expression from token stream");
		ApexParser parser = new ApexParser(expressionStream);
		parser.setTreeAdaptor(new ApexTreeAdaptor());
		AstNode exp = null;
		long start = System.nanoTime();
		
		try {
			ApexParser.expression_return expRet = parser.expression();
			exp = (AstNode)expRet.getTree();
			exp.completeAst();
			log.debug("AST for expression:_" + exp.toStringTree());
			if (parser.getNumberOfSyntaxErrors() > 0)
				log.warn(parser.getNumberOfSyntaxErrors() + " syntax errors found");
		} catch (RecognitionException e) {			
			e.printStackTrace();
		} finally {
			long end = System.nanoTime();
			LogUtil.logTime(log, "parseExpression: parsed expression", start, end);
		}
		return exp;
	} // parseExpression

	/**
	 * Returns the parsed type declaration. It returns null when the rule yields another node type
	 * or recognition fails, while syntax errors alone only log a warning.
	 */
	public static TypeDeclaration parseTypeDeclaration(String typeDeclaration) {
		ApexLexer lex = new ApexLexer(new ANTLRStringStream(typeDeclaration));
		CommonTokenStream tokens = new CommonTokenStream(new DocCollectingTokenStream(lex));
		ApexParser parser = new ApexParser(tokens);
		parser.setTreeAdaptor(new ApexTreeAdaptor());
		try {
			ApexParser.type_declaration_ext_return tdr = parser.type_declaration_ext();
			if (tdr.getTree() instanceof TypeDeclaration) {
				if (parser.getNumberOfSyntaxErrors() > 0)
					log.warn("parseTypeDeclaration " + typeDeclaration + ": " + parser.getNumberOfSyntaxErrors() + " syntax errors found");
				TypeDeclaration td = (TypeDeclaration)tdr.getTree();
				td.completeAst();
				return td;
			} else 
				log.debug("Failed parsing type declaration");
		} catch (RecognitionException e) {
			e.printStackTrace();
		}
		return null;
	} // parseTypeDeclarartion
	
	/**
	 * Finds the first of the four keywords followed by whitespace and a word, ignoring case, e.g.
	 * "public class Foo {" gives "class Foo". The keyword keeps its original case, and null means
	 * no match.
	 */
	private static final Pattern cudPattern = Pattern.compile("(class|trigger|enum|interface)\\s+(\\w+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	@SuppressWarnings("unused")
	private static String extractCudName(String document) {
		Matcher m = cudPattern.matcher(document);
		if (m.find()) {
			return m.group(1) + " " + m.group(2);
		}
		return null;		
	} // extractCudName
}
