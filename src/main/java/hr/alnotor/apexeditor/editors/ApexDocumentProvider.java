package hr.alnotor.apexeditor.editors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * Document provider of the Apex editor. Each document it creates is split into code, comment,
 * doc comment and string partitions of the types in {@link IApexPartitions}.
 */
public class ApexDocumentProvider extends FileDocumentProvider {

	private static final String[] CONTENT_TYPES = {
			IApexPartitions.APEX_SINGLE_LINE_COMMENT,
			IApexPartitions.APEX_MULTI_LINE_COMMENT,
			IApexPartitions.APEX_DOC,
			IApexPartitions.APEX_STRING
		};

	@Override
	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		if (document != null) {
			connectPartitioner(document);
		}
		return document;
	}

	/**
	 * Connects an Apex partitioner as the document's default partitioning, which the viewer
	 * configuration, the bracket matcher and the auto-edit strategies read, and a second one
	 * under {@link IApexPartitions#APEX_PARTITIONING}, which AutoEditUtils reads.
	 */
	public static void connectPartitioner(IDocument document) {
		IDocumentExtension3 extension = (IDocumentExtension3) document;
		for (String partitioning : new String[] { IDocumentExtension3.DEFAULT_PARTITIONING,
				IApexPartitions.APEX_PARTITIONING }) {
			FastPartitioner partitioner = new FastPartitioner(createScanner(), CONTENT_TYPES);
			partitioner.connect(document);
			extension.setDocumentPartitioner(partitioning, partitioner);
		}
	}

	private static RuleBasedPartitionScanner createScanner() {
		IToken singleLineComment = new Token(IApexPartitions.APEX_SINGLE_LINE_COMMENT);
		IToken multiLineComment = new Token(IApexPartitions.APEX_MULTI_LINE_COMMENT);
		IToken doc = new Token(IApexPartitions.APEX_DOC);
		IToken string = new Token(IApexPartitions.APEX_STRING);

		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		// "/**/" is tried before "/**", which would otherwise take it as the start of a doc
		// comment running to the next "*/". Unclosed comments run to the end of the document.
		scanner.setPredicateRules(new IPredicateRule[] {
				new EndOfLineRule("//", singleLineComment),
				new SingleLineRule("'", "'", string, '\\'),
				new EmptyCommentRule(multiLineComment),
				new MultiLineRule("/**", "*/", doc, (char) 0, true),
				new MultiLineRule("/*", "*/", multiLineComment, (char) 0, true)
			});
		return scanner;
	}

	/**
	 * Matches exactly the empty comment "/**&#47;".
	 */
	private static final class EmptyCommentRule implements IPredicateRule {
		private static final String EMPTY_COMMENT = "/**/";
		private final IToken token;

		EmptyCommentRule(IToken token) {
			this.token = token;
		}

		@Override
		public IToken getSuccessToken() {
			return token;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner, boolean resume) {
			// Resuming inside a comment partition is left to the "/*" rule.
			return resume ? Token.UNDEFINED : evaluate(scanner);
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			for (int i = 0; i < EMPTY_COMMENT.length(); i++) {
				if (scanner.read() != EMPTY_COMMENT.charAt(i)) {
					for (int j = 0; j <= i; j++) {
						scanner.unread();
					}
					return Token.UNDEFINED;
				}
			}
			return token;
		}
	}
}
