/*
 * Supplies Eclipse content-assist proposals for an Apex editor. computeCompletionProposals gets
 * the document's AST, turns the caret into a line and column, and climbs to the nearest completion
 * node. It then takes one of two routes. The structural route walks the parsed expression token by
 * token through computeCompletions, findTokenType and getLastTokenInExpression. The textual route
 * applies when the node holds an error or a dot was just typed inside a statement list: it cuts
 * the preceding expression out of the text and reparses it. Either route yields a
 * TokenInExpression whose name and candidates createCompletions turns into proposals. Symbols are
 * gathered scope by scope outward, with inner entries hiding equal outer ones.
 */
package hr.alnotor.apexeditor.contentassist;

import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.editors.ApexEditor;
import hr.alnotor.apexeditor.editors.ApexEditorUtils;
import hr.alnotor.apexeditor.icon.SymbolIconProvider;
import hr.alnotor.apexeditor.parser.Access;
import hr.alnotor.apexeditor.parser.ApexParserProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.ConstructorDeclaration;
import hr.alnotor.apexeditor.parser.ast.DeclarationNode;
import hr.alnotor.apexeditor.parser.ast.ErrorNode;
import hr.alnotor.apexeditor.parser.ast.ExpressionStatement;
import hr.alnotor.apexeditor.parser.ast.MethodDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.Name;
import hr.alnotor.apexeditor.parser.ast.QualifiedReference;
import hr.alnotor.apexeditor.parser.ast.ScopeNode;
import hr.alnotor.apexeditor.parser.ast.StatementList;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.ast.VarFldPropReference;
import hr.alnotor.apexeditor.parser.ast.VariableDeclaration;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ContextInformation;
import org.eclipse.jface.text.contentassist.ContextInformationValidator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.part.FileEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexContentAssistProcessor implements IContentAssistProcessor {
	public static final Logger log = LoggerFactory.getLogger(ApexContentAssistProcessor.class);

	/**
	 * Shared empty result returned by every path that finds nothing, so those paths allocate no
	 * array.
	 */
	private static final ICompletionProposal[] NO_PROPOSALS = new ICompletionProposal[0];

	private ApexEditor editor;
	/**
	 * Computed once at construction and passed to getDocumentAst on every request; inputs that are
	 * not files get the placeholder "Unknown path".
	 */
	private String editorPath;

	public ApexContentAssistProcessor(ApexEditor editor) {
		this.editor = editor;
		editorPath = editor.getEditorInput() instanceof FileEditorInput ? ((FileEditorInput)editor.getEditorInput()).getPath().toString() : "Unknown path"; 
	}
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer tv, int offset) {
		// Any Throwable is logged and turned into an empty proposal list, so a failure while
		// resolving symbols never escapes into the editor's content assist.
		try {
			CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst(editorPath, tv.getDocument(), editor.getProjectScope());
			if (cud==null) {
				log.debug("Can't compute completion proposals: failed getting AST for document");
				return NO_PROPOSALS;
			}
			
			// Both positions describe the character just before the caret (offset-1), each raised
			// by one from what the ApexEditor helpers return, before being compared with AST node
			// positions.
			int line = ApexEditor.computeLineOfOffset(tv.getDocument(), offset-1) + 1;
			int col = ApexEditor.computeColOfOffset(tv.getDocument(), offset-1) + 1;
			
			// BEGIN FINDING SYMBOLS
			AstNode cursorAstNode = findCompletionNodeAt(cud, line, col);
			if (cursorAstNode==null) {
				log.debug("Can't compute completion proposals: can't find ast node at cursor position");
				return NO_PROPOSALS;
			}
			
			IScope cursorScope = cursorAstNode.getScope();
			// Completion is attempted only inside code scopes or scope nodes; any other scope
			// gives no proposals.
			if (!cursorScope.isCodeScope() && !(cursorScope instanceof ScopeNode)) {
				log.debug("Can't compute completion proposals: scope at cursor location is not a code scope (" + cursorScope.getClass().getSimpleName() + ") and not a ScopeNode");
				return NO_PROPOSALS;
			}
			
			// compute type context
			TokenInExpression lastToken;
			// we have error in a cursor node or just fresh parsed single dot -> go to error handling
			if ( (cursorAstNode.containsError() || (tv.getDocument().get().charAt(offset-1)=='.') ) && cursorScope instanceof StatementList) {
				lastToken = computeCompletionsInErrorNode(tv, offset, line, col, cursorScope);
			}
			else {
				lastToken = computeCompletions(line, col, cursorAstNode, cursorScope);
			}
			// A null token means neither route could resolve a context at the caret.
			if (lastToken==null) {
				return NO_PROPOSALS;
			}
			// END FINDING SYMBOLS
			
			return createCompletions(offset, cursorScope, lastToken);
		}
		catch (Throwable t) {
			log.error("Failed computing completions", t);
			return NO_PROPOSALS;
		}
	}

	/**
	 * Starts from the deepest node at the position and climbs parents until one reports
	 * isCompletionNode; returns null if the root is passed without finding one.
	 */
	public static AstNode findCompletionNodeAt(CompilationUnitDeclaration cud, int line, int col) {
		AstNode cursorAstNode;
		cursorAstNode = cud.findNodeAt(line, col);
		while (cursorAstNode!=null && !cursorAstNode.isCompletionNode()) {
			cursorAstNode = cursorAstNode.getParent();
		}
		return cursorAstNode;
	}

	/**
	 * Climbs from the cursor node to the first top-level expression, declaration or type
	 * declaration, then resolves the token there. A type declaration resolves its name, a
	 * declaration describes itself, and an expression is walked by getLastTokenInExpression.
	 * Returns null when the climb runs out of parents.
	 */
	public static TokenInExpression findTokenType(int line, int col, AstNode cursorAstNode, IScope cursorScope, boolean lookingForFullTokenType) {
		AstNode handleableNode = cursorAstNode;
		while (handleableNode != null && !isTopExpressionNode(handleableNode)
				&& !(handleableNode instanceof DeclarationNode)
				&& !(handleableNode instanceof TypeDeclaration)) {
			handleableNode = handleableNode.getParent();
		}
		
		TokenInExpression lastToken;
		if (handleableNode instanceof TypeDeclaration) { // class declaration like "class A" and position before "A"
			Name typeName = ((TypeDeclaration)handleableNode).getName();
			lastToken = getLastTokenInExpression(cursorScope, typeName, line, col, lookingForFullTokenType);
		}
		else { // variable declaration or statement containing expression
			AstNode expressionNode = handleableNode;
			if (expressionNode != null) {
				if (expressionNode instanceof DeclarationNode) {
					// declaration -> skip type or whatever else and just find out type of declaration
					lastToken = new TokenInExpression(null, expressionNode);
					DeclarationNode  declarationNode= (DeclarationNode)expressionNode;
					lastToken.declaredType = declarationNode.getTypeDeclaration();
					lastToken.candidates = new LinkedList<>();
					lastToken.candidates.add(declarationNode);
					lastToken.scope = declarationNode.getScope();
					lastToken.staticContext = declarationNode instanceof ISymbolWithModifier && ((ISymbolWithModifier)declarationNode).getModifiers().contains(Modifiers.Modifier.STATIC);
				}
				else {
					lastToken = getLastTokenInExpression(cursorScope, expressionNode, line, col, lookingForFullTokenType);
				}
			}
			else {
				lastToken = null;
			}
		}
		return lastToken;
	}

	public static TokenInExpression computeCompletions(int line, int col, AstNode cursorAstNode, IScope cursorScope) {
		TokenInExpression lastToken;
		// A StatementList at the cursor means no expression has been started, so every visible
		// symbol matching the empty prefix is offered.
		if (cursorAstNode instanceof StatementList) { // start of new expression - no expression yet
			lastToken = new TokenInExpression(null, null);
			lastToken.name = "";
			lastToken.candidates = getAllVisibleSymbols(false, cursorScope, "", line, col);
		}
		else {
			lastToken = findTokenType(line, col, cursorAstNode, cursorScope, false);
		}
		return lastToken;
	}

	/**
	 * Handles positions the parser could not structure. Right after "new" it offers classes and
	 * constructors by textual lookup. Otherwise it extracts the text of the expression before the
	 * caret, reparses it alone and resolves its last token.
	 */
	public TokenInExpression computeCompletionsInErrorNode(ITextViewer tv, int offset, int line, int col, IScope cursorScope) {
		// when typing "new" errorNode is current node - use textual search
		if (StringUtils.equals(ApexEditorUtils.precedingWord(tv.getDocument(), offset), "new")) {
			TokenInExpression lastToken = new TokenInExpression(null, null);
			lastToken.name = "";
			lastToken.candidates = getAllVisibleClassesAndConstructors(false, cursorScope, "", line, col);
			return lastToken;
		}
		else {
			String strExpr = precedingExpression(tv.getDocument(), offset);
			if (strExpr == null) {
				return null;
			}
			
			// A trailing dot is stripped so the text before it parses, and it is remembered so
			// members are offered afterwards. For example "acc.owner." becomes "acc.owner" with
			// endsWithDot true. A lone "." is left as it is.
			boolean endsWithDot = strExpr.endsWith(".") && !strExpr.equals(".");
			if (endsWithDot) {
				strExpr = strExpr.substring(0, strExpr.length()-1);
			}
			
			// An ErrorNode result means even the isolated expression text is unparseable, so
			// nothing is offered.
			AstNode astExpr = ApexParserProvider.parseExpression(strExpr);
			if (astExpr instanceof ErrorNode) {
				log.debug("Error parsing expression " + strExpr + " at " + line + ", " + col);
				return null;
			}
			// Calls in the expression resolve through the scopes above their node, so the parsed
			// expression hangs below the cursor's statement list (without being one of its children)
			astExpr.setParent((AstNode) cursorScope);
			
			// After a dot, endsWithDot is passed as lookingForFullTokenType, so every name in the
			// expression is matched exactly and never cut at the cursor.
			TokenInExpression lastToken = getLastTokenInExpression(cursorScope, astExpr, line, col, endsWithDot);
			if (endsWithDot) {
				TokenInExpression prevToken = lastToken;
				// Nothing to offer when the expression before the dot has no resolved type scope.
				if (prevToken == null || prevToken.scope == null) {
					return null;
				}
				// The new token chains to the resolved expression and lists every public symbol of
				// its type scope with an empty prefix, static or instance according to the
				// previous token's staticContext.
				lastToken = new TokenInExpression(prevToken, null);
				lastToken.candidates = prevToken.scope.getVisibleSymbols("", false, prevToken.staticContext, Access.PUBLIC);
			}
			return lastToken;
		}
	}

	/**
	 * A VarFldPropReference counts as top-level only when it is not a segment of a
	 * QualifiedReference; otherwise the enclosing qualified reference is the node to walk.
	 */
	private static boolean isTopExpressionNode(AstNode expressionNode) {
		if (expressionNode instanceof QualifiedReference ||
				((expressionNode instanceof VarFldPropReference) && !(expressionNode.getParent() instanceof QualifiedReference)) ||
				expressionNode instanceof ExpressionStatement) {
			return true;
		}
		return false;
	}
	
	/**
	 * Walks the expression's children left to right, chaining each new token to the previous one,
	 * and stops at the first child that starts after the cursor. The first child is looked up in
	 * all enclosing scopes; later ones in the previous token's type scope. For "acc.Na" with the
	 * caret after "Na", "acc" is matched exactly and postprocessed to get its type scope, then
	 * "Na" becomes the prefix searched in that scope.
	 */
	public static TokenInExpression getLastTokenInExpression(IScope scope, AstNode tree, int line, int col, boolean lookingForFullTokenType) {
		CompilationUnitDeclaration cuScope = scope.getCompilationUnitDeclaration();
		List<AstNode> children;
		if (tree instanceof VarFldPropReference) { // single element, not expression
			children = Collections.singletonList(tree);
		}
		else {
			children = tree.getChildren();
		}
		
		TokenInExpression token = null;
		// Starts true and is then replaced by each resolved token's staticContext, so a type name
		// leads to static members and a variable to instance members.
		boolean staticContext = true;
		for (int i=0; i<children.size(); i++) {
			AstNode child = children.get(i);
			if (child.isPositionBeforeNode(line, col)) {
				break;
			}

			// calculate next token
			token = new TokenInExpression(token, child);
			boolean shortened = false;
			String searchPrefix = token.name;
			// Completing inside a name keeps only the part left of the cursor. For example a name
			// "Name" starting at column 5 with col 7 gives substring(0, 2) = "Na", and the token
			// is marked shortened so the walk ends at it.
			if (searchPrefix != null && !lookingForFullTokenType && token.node.isPositionInNode(line, col)) { // complete in the middle of name
				searchPrefix = searchPrefix.substring(0, col - token.node.getStartCol());
				token.name = searchPrefix;
				shortened = true;
			}

			// find symbol candidates
			if (i == 0) {
				// Exact matching is used when the whole name is wanted, or when this is not the
				// last child and the cursor lies past it, since the name is then complete.
				token.candidates = getAllVisibleSymbols(
					lookingForFullTokenType || (i < children.size()-1 && token.node.isPositionAfterNode(line, col)),
					scope, searchPrefix, line, col); // first token in list - search all enclosing scopes
				if (i == children.size()-1) {
					token.postprocess(cuScope, searchPrefix); // for single-element lists postprocess
					return token; // it is just single final token
				}
			}
			else if (i == children.size()-1 || shortened) { // last token or cursor is in the middle of a name
				// Private members are allowed when the current lookup scope lies inside the
				// cursor's compilation unit, otherwise only public ones; prefix or exact matching
				// follows lookingForFullTokenType.
				Access requiredAccess = scope.isSubscopeOf(cuScope) ? Access.PRIVATE : Access.PUBLIC;
				token.candidates = scope.getVisibleSymbols(searchPrefix, lookingForFullTokenType, staticContext, requiredAccess);
				token.postprocess(cuScope, searchPrefix);
				return token; // last child or cursor in the middle
			}
			else {
				// Intermediate tokens are already complete names, so they are matched exactly
				// among public symbols.
				token.candidates = scope.getVisibleSymbols(searchPrefix, true, staticContext, Access.PUBLIC);
			}
			token.postprocess(cuScope, searchPrefix);
			// A token with no declared type cannot lead further, so the walk stops and returns
			// that token.
			if (token.declaredType == null) {
				break;
			}
			staticContext = token.staticContext;
			scope = token.scope;
			// A type without a scope is only acceptable if the next child lies entirely after the
			// cursor; otherwise the chain cannot be followed and null is returned.
			if (scope == null && i < children.size()-1) {
				// partial recognition successful, but not enough to return correct arguments
				if (!children.get(i+1).isPositionBeforeNode(line, col)) {
					return null;
				}
			}
		}
		
		return token;
	}

	/**
	 * Each proposal replaces the typed prefix: it starts name.length() characters before the
	 * offset and spans that length. Methods get "()" appended. The cursor lands between the
	 * parentheses when the method has parameters, or after them when it has none. For example
	 * "add" with parameters gives "add()" with cursor 4, and "size" without gives "size()" with
	 * cursor 6.
	 */
	private CompletionProposal[] createCompletions(int offset, IScope cursorScope, TokenInExpression lastToken) {
		CompletionProposal[] completions = new CompletionProposal[lastToken.candidates.size()];
		int replacementLength = lastToken.name.length();
		int i=0;
		for (final ISymbol ste : lastToken.candidates) {
			final Image icon = SymbolIconProvider.composeIcon(ste);
			// Individual proposals are logged only for lists of ten or fewer; larger lists get one
			// summary line after the loop.
			if (completions.length <= 10) {
				log.debug("Adding proposal: " + ste.getName() + " - " + ste.getDeclarationScope().hashCode());
			}
			String completion;
			// A compilation unit whose type name has several levels (an inner class) is inserted
			// by its innermost name only.
			if (ste instanceof CompilationUnitDeclaration && ste.getTypeDeclaration().getName().isMultiLevelName()) { // inner classes
				completion = ste.getTypeDeclaration().getName().getInnermostName();
			}
			else {
				completion = ste.getName().getFullName();
			}
			int newCursorPos = completion.length();
			if (ste instanceof MethodDeclaration) {
				completion = completion + "()";
				newCursorPos++;
				if (((MethodDeclaration)ste).getParameters().size()==0) {
					newCursorPos++;
				}
			}
			completions[i++] = new CompletionProposal(completion, offset - replacementLength, replacementLength,
					newCursorPos, icon, formatProposal(cursorScope, ste), new IContextInformation() {
						@Override public String getInformationDisplayString() { return "information"; }
						@Override public Image getImage() { return icon; }
						@Override public String getContextDisplayString() { return "context"; }
					}, 
						"additional");
		}
		if (completions.length>10) {
			log.debug(completions.length - 10 + " more proposals...");
		}
		return completions;
	}

	/**
	 * Same outward scope walk as getAllVisibleSymbols, but only non-static lookups are made, there
	 * is no position filter, and only class and constructor declarations are kept.
	 */
	private static List<ISymbol> getAllVisibleClassesAndConstructors(boolean exactMatch, IScope cursorScope, String word, int line, int col) {
		Set<ISymbol> stEntries = new HashSet<>();
		List<ISymbol> lstEntries = new ArrayList<>();
		IScope currentScope = cursorScope;

		while (currentScope!=null) {
			//fetch entries for inside/outside same compilation unit
			Access requiredAccess = currentScope.getCompilationUnitDeclaration()==cursorScope.getCompilationUnitDeclaration() ? Access.PRIVATE : Access.PUBLIC;
			
			List<ISymbol> scopeDynamicEntries = currentScope.getVisibleSymbols(word, exactMatch, false, requiredAccess);
			
			// retain only classes and constructors
			Iterator<ISymbol> iter = scopeDynamicEntries.iterator();
			while (iter.hasNext()) {
				ISymbol symbol = iter.next();
				if (!(symbol instanceof ClassDeclaration || symbol instanceof ConstructorDeclaration)) {
					iter.remove();
				}
			}
			
			// remove matched from top scopes - hiding
			processMatchedEntries(stEntries, scopeDynamicEntries);
			

			// now sort entries
			List<ISymbol> scopeEntries = new ArrayList<>();
			scopeEntries.addAll(scopeDynamicEntries);
			sortScopeEntries(cursorScope, scopeEntries);
			
			lstEntries.addAll(scopeEntries);
			currentScope = currentScope.getParentScope();
		}
		
		return lstEntries;
	}
	
	/**
	 * Each symbol's formatted proposal text is computed once before sorting, not on every
	 * comparison. The list is then ordered case-insensitively by that text.
	 */
	static public void sortScopeEntries(IScope cursorScope, List<ISymbol> scopeEntries) {
		//populate formatted completion proposals only once and prepare in advance for sorting
		final Map<ISymbol, String> formattedCompletionProposalsCache = new HashMap<>();
		for (ISymbol s : scopeEntries) {
			formattedCompletionProposalsCache.put(s, s.formatAsCompletionProposal(cursorScope));
		}
		
		Collections.sort(scopeEntries, new Comparator<ISymbol>() {
			@Override
			public int compare(ISymbol o1, ISymbol o2) {
				String s1 = formattedCompletionProposalsCache.get(o1);
				String s2 = formattedCompletionProposalsCache.get(o2);
				return s1.compareToIgnoreCase(s2);
			}
		});
	}

	// also filters out matching static entries before returning scopeEntries
	private static List<ISymbol> getAllVisibleSymbols(boolean exactMatch, IScope cursorScope, String word, int line, int col) {
		Set<ISymbol> stEntries = new HashSet<>();
		List<ISymbol> lstEntries = new ArrayList<>();
		IScope currentScope = cursorScope;

		while (currentScope!=null) {
			//fetch entries for inside/outside same compilation unit
			Access requiredAccess = currentScope.getCompilationUnitDeclaration()==cursorScope.getCompilationUnitDeclaration() ? Access.PRIVATE : Access.PUBLIC;
			
			List<ISymbol> scopeDynamicEntries = currentScope.getVisibleSymbols(word, exactMatch, false, requiredAccess);
			
			// don't show variables declared after completion position
			removeVarsDeclaredAfterReference(line, col, scopeDynamicEntries);

			
			// remove matched from top scopes - hiding
			processMatchedEntries(stEntries, scopeDynamicEntries);
			
			// The static lookup passes through processMatchedEntries after the instance lookup of
			// the same scope, so a symbol returned by both is listed once, as an instance entry.
			List<ISymbol> scopeStaticEntries = currentScope.getVisibleSymbols(word, exactMatch, true, requiredAccess);
			
			// remove matched static from top scopes - hiding
			processMatchedEntries(stEntries, scopeStaticEntries);
			
			// now sort staticEntries + dynamic entries
			List<ISymbol> scopeEntries = new ArrayList<>();
			scopeEntries.addAll(scopeStaticEntries);
			scopeEntries.addAll(scopeDynamicEntries);
			sortScopeEntries(cursorScope, scopeEntries);
			
			lstEntries.addAll(scopeEntries);
			currentScope = currentScope.getParentScope();
		}
		
		return lstEntries;
	}

	private static void removeVarsDeclaredAfterReference(int line, int col, List<ISymbol> scopeDynamicEntries) {
		Iterator<ISymbol> iter = scopeDynamicEntries.iterator();
		while (iter.hasNext()) {
			ISymbol s = iter.next();
			if (s instanceof VariableDeclaration) {
				// A variable is kept only when the cursor position lies after its declaration
				// node.
				if (!((VariableDeclaration)s).isPositionAfterNode(line, col)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Removes from the scope's list every symbol already collected from an inner scope, by the
	 * set's equality, then records the survivors. The set is shared across the whole walk, so
	 * inner symbols hide equal outer ones.
	 */
	private static void processMatchedEntries(Set<ISymbol> stEntries, List<ISymbol> scopeEntries) {
		Iterator<ISymbol> iterator = scopeEntries.iterator();
		while (iterator.hasNext()) {
			ISymbol ste = iterator.next();
			if (stEntries.contains(ste)) {
				iterator.remove();
			}
		}
		stEntries.addAll(scopeEntries); // collect everything so that it can't be hidden by any sub-scope
	}

	// don't call this if offset is in middle of expression!
	private static String precedingExpression(IDocument doc, int offset) {
		// Scans backwards from offset-1. Identifier characters and dots extend the expression. A
		// closing bracket starts a group that is skipped until its matching opener. The first
		// other character outside a group ends the scan, and the text after it up to the offset is
		// returned. For example, on "x = foo(a, b).bar" it returns "foo(a, b).bar". If the scan
		// reaches the start of the document without such a character, the result stays null.
		String expression = null;
		int brackets = 0;
		int braces = 0;
		int curlies = 0;
		try {
			for (int backtrackOffset = offset-1; backtrackOffset>= 0; backtrackOffset--) {
				char ch = doc.getChar(backtrackOffset);
				
				// While a closing bracket is open, every character is skipped until an opening
				// bracket of the same kind turns up, so whitespace and operators inside the group
				// do not end the expression. A nested closing bracket of that kind raises the depth.
				if ((braces>0 && ch!='(' && ch!=')') || (brackets>0 && ch!='[' && ch!=']') || (curlies>0 && ch!='{' && ch!='}')) {
					continue;
				}
				
				else if (ch == '(' && braces>0) {
					braces--;
				}
				else if (ch == '[' && brackets>0) {
					brackets--;
				}
				else if (ch == '{' && curlies>0) {
					curlies--;
				}
				else if (Character.isJavaIdentifierPart(ch) || ch == '.') {
					continue;
				}
				else if (ch == ')') {
					braces++;
				}
				else if (ch == ']') {
					brackets++;
				}
				else if (ch == '}') {
					curlies++;
				}
				else {
					expression = doc.get(backtrackOffset+1, offset-backtrackOffset-1);
					break;
				}
			}
		} catch (BadLocationException e) {
			// A bad offset yields null, which computeCompletionsInErrorNode treats as nothing to
			// complete.
			e.printStackTrace();
			expression = null;
		}
		
		
		return expression;
	}

	private String formatProposal(IScope completionScope, ISymbol ste) {
		return ste.formatAsCompletionProposal(completionScope);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// Always returns one fixed context-information entry, whatever the offset.
		return new ContextInformation[] { new ContextInformation("some context", "info") };
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Typing '.' or '(' opens the proposal list automatically.
		return new char[] { '.', '(' };
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		// Null means no characters trigger context information automatically.
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return new ContextInformationValidator(this);
	}

	@Override
	public String getErrorMessage() {
		// Null means no error message is reported to the content assistant.
		return null;
	}
}
