/*
 * Colors Apex source text in the editor's default content type, using a JFace rule-based scanner
 * whose rules are tried in order: single-quoted strings, whitespace, runs of operator characters,
 * runs of bracket characters, then words. Words get keyword coloring by set lookup, and the word
 * rule can also use a list of typed document regions built from the parsed compilation unit. After
 * each document edit that list is dropped and, when syntacticColoring is set, a delayed background
 * job rebuilds it from the project scope's AST. The job then asks the editor on the UI thread to
 * redraw. The job writes syntacticRegions and the scanner reads it, so readers take a local copy
 * before using it.
 */
package hr.alnotor.apexeditor.editors;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.contentassist.ApexContentAssistProcessor;
import hr.alnotor.apexeditor.contentassist.TokenInExpression;
import hr.alnotor.apexeditor.parser.ApexParser;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ISymbolWithModifier;
import hr.alnotor.apexeditor.parser.ast.AstNode;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.FieldDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.Name;
import hr.alnotor.apexeditor.parser.ast.QueryNode;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;
import hr.alnotor.apexeditor.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexCodeScanner extends RuleBasedScanner {
    public static final Logger log = LoggerFactory.getLogger(ApexCodeScanner.class);
	/**
	 * A run of any of these characters becomes one operator token, so "+=" or "!=" is colored as a
	 * single token by OperatorRule.
	 */
	private final static char[] APEX_OPERATORS = { ';', '.', '=', '/', '\\',
			'+', '-', '*', '<', '>', ':', '?', '!', ',', '|', '&', '^', '%',
			'~' };
	/**
	 * BracketRule also groups runs, so "())" yields one bracket token.
	 */
	private final static char[] APEX_BRACKETS = { '(', ')', '{', '}', '[', ']' };

	/**
	 * Lookups lowercase the word first, so "Public" and "PUBLIC" both match "public"; these
	 * keywords are colored anywhere in code.
	 */
	private static final Set<String> keywords = new HashSet<String>(Arrays.asList("abstract",
				"after", "break", "before", "catch", "class", "continue", "do",
				"delete", "enum", 
				"else", "extends", "false", "final",
				"finally", "for", "global",
				"if", "implements", "instanceof", "interface", "insert",
				"new", "null", "on", "override",
				"private", "protected", "public",
				"return", "static", "super", "sharing",
				"this", "throw", "transient", "try", "true",
				"testmethod", "trigger",
				"update", "undelete", "upsert",
				"void", "virtual", "while", "with", "without", "webservice"));
	
	/**
	 * Applied only to words whose offset falls inside a SOQL or SOSL query region; "true" and
	 * "false" also appear in the general keyword set.
	 */
	private static final Set<String> queryKeywords = new HashSet<String>(Arrays
        .asList("all", "and", "asc", "by","desc", "fields", "find", "from", "false", "group",
                "having", "in", "not", "or", "order", "returning", "select", "true", "where"));

	private ApexEditor editor;


	/**
	 * RuleBasedScanner takes the first rule that returns a token other than Token.UNDEFINED, so
	 * the order below decides precedence; for example, quoted text is claimed before the word rule
	 * can split it into words.
	 */
	public ApexCodeScanner(ApexEditor editor) {
		this.editor = editor;
		IToken apex_string = new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(
				IApexColorConstants.STRING)));

		List<IRule> rules = new ArrayList<IRule>();
		// Backslash is the escape, so in 'it\'s' the inner quote does not end the string token.
		rules.add(new SingleLineRule("'", "'", apex_string, '\\')); /* Apex kind of strings */
		rules.add(new WhitespaceRule(new ApexWhitespaceDetector()));
		rules.add(new OperatorRule(new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(
				IApexColorConstants.OPERATOR))))); /* Operators in Apex language */
		rules.add(new BracketRule(new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(
				IApexColorConstants.BRACKETS))))); /* Brackets in Apex language */
		// Tokens are passed in the constructor's parameter order: word, keyword, field, const,
		// field/property reference, static reference (italic), SObject.
		rules.add(new ApexWordRule(
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.WORD))),
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.KEYWORD), null, SWT.BOLD)), 
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.FIELD))), 
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.CONST), null, SWT.ITALIC)), 
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.FLD_PROP_REF))),
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.FLD_PROP_REF), null, SWT.ITALIC)),
			new Token(new TextAttribute(Activator.getDefault().getVisualsManager().getColor(IApexColorConstants.SOBJECT)))));

		setRules(rules.toArray(new IRule[rules.size()]));

		// Each scanner instance registers its own listener on the editor's document, so the
		// document must exist when the scanner is constructed.
		editor.getDocument().addDocumentListener(new IDocumentListener() {
			
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				
			}
			
			@Override
			public void documentChanged(DocumentEvent event) {
				// Regions hold offsets from the previous text, so they are discarded on any
				// change; until the job rebuilds them, words get only keyword coloring.
				syntacticRegions = null;
				scheduleRescan();
			}
		});
	}

    /**
     * Non-null while a job is pending, which keeps several quick edits from scheduling several
     * jobs.
     */
    private Job rescanJob;
	/**
	 * Document regions for interesting AST nodes, or null when none are available;
	 * getRegionForOffset binary-searches it, so it must be in ascending offset order.
	 */
	private List<TypedRegion> syntacticRegions = null;
    /**
     * While false, scheduleRescan creates no job and syntacticRegions stays null after the first
     * edit.
     */
    private boolean syntacticColoring = false;

	/**
	 * Schedules at most one pending job, started after a 1000 ms delay; edits arriving before the
	 * job starts are covered by that same job.
	 */
	private void scheduleRescan() {
        if (rescanJob == null && syntacticColoring) {
            rescanJob = new Job("Apex code rescanner for " + editor.getTitle()) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    long start = System.nanoTime();
                    log.debug("Preparing interesting regions list on " + editor.getTitle());
                    boolean success = false;
                    try {
                        ProjectScope projectScope = editor.getProjectScope();
                        // Cleared at the start of the run, so an edit made while regions are being
                        // extracted can schedule a new job instead of being absorbed into this
                        // one.
                        rescanJob = null;
                        if (projectScope != null && editor.getDocument() != null) {
                            IPath path = ProjectManager.getEditorPath(editor);
                            CompilationUnitDeclaration cud = projectScope.getCompilationUnitDeclaration(
                                    ProjectManager.getCudNameForPath(path));
                            if (cud != null) {
                                extractSyntacticRegions(editor.getDocument(), cud);
                                // invalidatePresentation touches the widget, so it is posted to
                                // the UI thread instead of called from the job's thread.
                                Display.getDefault().asyncExec(new Runnable() {
                                    @Override
                                    public void run() {
                                        log.debug("Initiating rescan on " + editor.getTitle());
                                        editor.invalidatePresentation();
                                    }
                                });
                                success = true;
                            }
                        }
                    } finally {
                        long end = System.nanoTime();
                        LogUtil.logTime(log, "Interesting regions on " + editor.getTitle() + " ready.", start, end);
                    }
                    // When there was no scope, document or compilation unit yet, scheduling again
                    // retries every second until the parse result exists.
                    if (!success) {
                        scheduleRescan();
                    }
                    return Status.OK_STATUS;
                }
                
            };
            // A system job is hidden from the user's progress views.
            rescanJob.setSystem(true);
            rescanJob.schedule(1000);
        }
	}

	/**
	 * Turns the AST nodes into document regions; AST lines are 1-based, hence the minus one, while
	 * columns are passed through unchanged.
	 */
	private void extractSyntacticRegions(IDocument doc, CompilationUnitDeclaration cud) {
		List<AstNode> interestingNodes = new ArrayList<AstNode>();
		interestingNodes = extractInterestingNodes(cud, interestingNodes);
		List<TypedRegion> syntacticRegions = new ArrayList<TypedRegion>();
		for (AstNode n : interestingNodes) {
			int offset = ApexEditor.computeOffset(doc, n.getStartLine() - 1, n.getStartCol());
			int endOffset = ApexEditor.computeOffset(doc, n.getEndLine() - 1, n.getEndCol());
			// A node whose start resolves to document offset 0 gets no region.
			if (offset == 0) {
				continue;
			}
			// The region type is the parser token type number as a string, which the word rule
			// compares against the SOQL_QUERY and SOSL_QUERY values.
			String regionType = String.valueOf(n.getToken().getType());
			// Names are resolved as content assist would; if the first candidate is a static final
			// field, for example a reference to "static final Integer MAX", the region type
			// becomes "CONST" and the word is drawn in the italic constant color.
			if (n instanceof Name) {
				TokenInExpression lastToken = ApexContentAssistProcessor.findTokenType(n.getStartLine(), n.getStartCol(),
						n, n.getScope(), true);
				if (lastToken != null && lastToken.candidates != null && !lastToken.candidates.isEmpty()) {
					ISymbol ste = lastToken.candidates.get(0);
					if (ste != null && ste instanceof ISymbolWithModifier) {
						ISymbolWithModifier swm = (ISymbolWithModifier) ste;
						if (swm instanceof FieldDeclaration &&
								swm.getModifiers().contains(Modifiers.Modifier.STATIC) &&
								swm.getModifiers().contains(Modifiers.Modifier.FINAL)) {
							regionType = "CONST";
						}
					}
				}
			}
			TypedRegion r = new TypedRegion(offset, endOffset - offset, regionType);
			syntacticRegions.add(r);
		}
		// The finished list replaces the field in one assignment rather than being filled in
		// place.
		this.syntacticRegions = syntacticRegions;
	}
	
	/**
	 * The comparator reports a region as equal to the zero-length key when it contains the key
	 * offset. With regions at 10 (length 5) and 20 (length 3): offset 12 gives 10 <= 12 and 15 >
	 * 12, so 0 and a hit; offset 17 compares -7 against the first and 3 against the second, so the
	 * search fails and null is returned.
	 */
	private TypedRegion getRegionForOffset(int offset) {
		// The listener or the job can replace the field at any moment; the local copy keeps one
		// list through the null check and the search.
		final List<TypedRegion> sr = syntacticRegions;
		if(sr == null) {
			return null;
		}
		Comparator<TypedRegion> comp = new Comparator<TypedRegion>() {
			public int compare(TypedRegion o1, TypedRegion o2) {
				if (o1.getOffset() <= o2.getOffset() && o1.getOffset() + o1.getLength() > o2.getOffset()) {
					return 0;
				}
				return o1.getOffset() - o2.getOffset();
			};
		};
		long start = System.nanoTime();
		try {
			int idx = Collections.binarySearch(sr, new TypedRegion(offset, 0, null), comp);
			if(idx < 0) {
				return null;
			} else {
				return sr.get(idx);
			}
		} finally {
			long end = System.nanoTime();
			LogUtil.logTime(log, "Checked syntactic region for offset at " + offset, start, end);
		}
	}

	/**
	 * Depth-first pre-order walk that adds each parent before its children and appends into the
	 * given list, which it also returns.
	 */
	private List<AstNode> extractInterestingNodes(AstNode startNode, List<AstNode> interestingNodes) {
		if (isNodeInteresting(startNode)) {
			interestingNodes.add(startNode);
		}
		for (AstNode child : startNode.getChildren()) {
			extractInterestingNodes(child, interestingNodes);
		}
		return interestingNodes;
	}

	/**
	 * Names get regions for constant detection; query nodes get regions that enable query keyword
	 * coloring.
	 */
	private boolean isNodeInteresting(AstNode startNode) {
		// Names, plus the node types whose regions get query keyword coloring
		if ((startNode instanceof Name) || startNode.getToken().getType() == ApexParser.SOQL_QUERY ||
			startNode.getToken().getType() == ApexParser.SOSL_QUERY) {
			return true;
		}
		return false;
	}

	/**
	 * True when the node itself or any ancestor reached through getParent is a QueryNode.
	 */
	private boolean isInQuery(AstNode node) {
		AstNode queryNode = node;
		while (queryNode != null && !(queryNode instanceof QueryNode)) {
			queryNode = queryNode.getParent();
		}
		if (queryNode != null) {
			return true;
		}
		return false;
	}

	/**
	 * True when any project symbol named word has a type that is SObject or derives from it;
	 * returns false when there is no scope, symbol table or matching symbol. The finally block
	 * logs the elapsed time and the result on every path.
	 */
	public boolean isSObjectName(String word) {
		boolean result = false;
        long start = System.nanoTime();
        try {
            ProjectScope projectScope = editor.getProjectScope();
            if(projectScope != null && projectScope.getSymbols() != null) {
                List<ISymbol> querySymbols = projectScope.getSymbols().getSymbol(word);
                if(querySymbols != null) {
                    for(ISymbol s : querySymbols) {
                        if (ClassDeclaration.isSameOrAncestorOf( 
                                TypeDeclaration.SOBJECT_CLASS,
                                s.getTypeDeclaration())) {
                            result = true;
                        }
                    }
                    return result;
                }
            }
        } finally {
            long end = System.nanoTime();
            LogUtil.logTime(log, "checked if '" + word + "' is SObject (" + result + ") ", start, end);
        }
		return result;
	}

	/**
	 * Rule which detects the Apex operator symbols.
	 */
	private final class OperatorRule implements IRule {
		/** The token to be returned on success */
		private final IToken fToken;

		/**
		 * Creates a new operator rule.
		 * 
		 * @param token
		 *            Token to use for this rule
		 */
		public OperatorRule(IToken token) {
			fToken = token;
		}

		/**
		 * Is this character an operator character?
		 * 
		 * @param character
		 *            Character to determine whether it is an operator
		 *            character
		 * @return <code>true</code> iff the character is an operator,
		 *         <code>false</code> otherwise.
		 */
		public boolean isOperator(final char character) {
			for (int index = 0; index < APEX_OPERATORS.length; index++) {
				if (APEX_OPERATORS[index] == character) {
					return true;
				}
			}

			return false;
		}

		/*
		 * @see
		 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text
		 * .rules.ICharacterScanner)
		 */
		public IToken evaluate(final ICharacterScanner scanner) {
			// Reads past the end of the run and then unreads one character, so the token ends just
			// before the first non-operator. At end of input read returns EOF (-1), which cast to
			// char matches no operator and ends the run.
			int character = scanner.read();

			if (isOperator((char) character)) {
				do {
					character = scanner.read();
				} while (isOperator((char) character));
				scanner.unread();

				return fToken;
			} else {
				scanner.unread();
				return Token.UNDEFINED;
			}
		}
	}

	/**
	 * Rule which detects the Apex bracket symbols.
	 */
	private static final class BracketRule implements IRule {
		/** The token to be returned on success */
		private final IToken fToken;

		/**
		 * Creates a new bracket rule.
		 * 
		 * @param token
		 *            Token to use for this rule
		 */
		public BracketRule(final IToken token) {
			fToken = token;
		}

		/**
		 * Is this character a bracket character?
		 * 
		 * @param character
		 *            Character to determine whether it is an bracket character
		 * @return <code>true</code> iff the character is a bracket,
		 *         <code>false</code> otherwise.
		 */
		public boolean isBracket(final char character) {
			for (int index = 0; index < APEX_BRACKETS.length; index++) {
				if (APEX_BRACKETS[index] == character) {
					return true;
				}
			}

			return false;
		}

		/*
		 * @see
		 * org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text
		 * .rules.ICharacterScanner)
		 */
		public IToken evaluate(final ICharacterScanner scanner) {
			// Same run-then-unread scheme as OperatorRule, with bracket characters.
			int character = scanner.read();

			if (isBracket((char) character)) {
				do {
					character = scanner.read();
				} while (isBracket((char) character));

				scanner.unread();

				return fToken;
			} else {
				scanner.unread();
				return Token.UNDEFINED;
			}
		}
	}

	/**
	 * A Apex aware word rule. Returns keyword tokens for Apex keywords and,
	 * inside query regions, for SOQL keywords; returns a constant token for
	 * static final fields.
	 */
	private final class ApexWordRule implements IRule {

		/* member variables */
		private final IToken wordToken;
		private final IToken keywordToken;
		private final IToken fieldToken;
		private final IToken constToken;
		private final IToken refToken;
		private final IToken staticRefToken;
		private final IToken sobjectToken;
		private final ApexWordDetector detector = new ApexWordDetector();
		/**
		 * Reused for each call; evaluate clears it first.
		 */
		private StringBuilder buffer = new StringBuilder();

		public ApexWordRule(IToken wordToken, IToken keywordToken,
				IToken fieldToken, IToken constToken, IToken refToken, IToken staticRefToken, IToken sobjectToken) {
			this.wordToken = wordToken;
			this.keywordToken = keywordToken;
			this.fieldToken = fieldToken;
			this.constToken = constToken;
			this.refToken = refToken;
			this.staticRefToken = staticRefToken;
			this.sobjectToken = sobjectToken;
		}

		@Override
		public IToken evaluate(ICharacterScanner scn) {
			// The cast holds because this rule is registered only in ApexCodeScanner, and it gives
			// access to the start offset of the current token.
			ApexCodeScanner scanner = (ApexCodeScanner)scn;
			buffer.setLength(0);
			int tokenOffset = scanner.getTokenOffset();
			int character = scanner.read();
			
			if (detector.isWordStart((char) character)) {
				buffer.append((char) character);

				do {
					character = scanner.read();
					// The character that ends the word is appended too, then unread and cut off
					// from the buffer below.
					buffer.append((char) character);
				} while (detector.isWordPart((char) character));

				scanner.unread();

				buffer.setLength(buffer.length() - 1);
				String word = buffer.toString();

				// Region checks come before the general keyword lookup. Inside a query region
				// "SELECT" becomes keyword by its lowercased form; a word there that is not a
				// query keyword still falls through to the general keyword check below.
				if (syntacticRegions != null) {
					TypedRegion r = getRegionForOffset(tokenOffset);
					if (r != null) {
						if (r.getType().equals(String.valueOf(ApexParser.SOQL_QUERY)) || r.getType().equals(String.valueOf(ApexParser.SOSL_QUERY))) {
							if (queryKeywords.contains(word.toLowerCase())) {
								return keywordToken;
							}
						} else if (r.getType().equals("CONST")) {
							return constToken;
						}
					}
				}

				if (keywords.contains(word.toLowerCase())) {
					return keywordToken;
				}
				
				return wordToken;
			}
			scanner.unread();
			return Token.UNDEFINED;
		}
	}
}
