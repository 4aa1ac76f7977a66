/*
 * Checks that connectPartitioner splits sample texts into the expected Apex partitions, comparing
 * each partition's type and text, in order, with an expected list.
 */
package hr.alnotor.apexeditor.editors;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.junit.Test;

public class ApexDocumentProviderTest {

	/** The partitions of the default partitioning, each as "type:text" */
	private static List<String> partitions(String text) throws BadLocationException {
		IDocument d = new Document(text);
		ApexDocumentProvider.connectPartitioner(d);
		List<String> result = new ArrayList<String>();
		// Passing false leaves out zero-length partitions, so only regions with text appear,
		// covering the whole document in order.
		for (ITypedRegion r : TextUtilities.computePartitioning(d,
				IDocumentExtension3.DEFAULT_PARTITIONING, 0, d.getLength(), false)) {
			result.add(r.getType() + ":" + d.get(r.getOffset(), r.getLength()));
		}
		return result;
	}

	@Test
	public void sampleHasTheFourContentTypes() throws Exception {
		assertEquals(List.of(
				IDocument.DEFAULT_CONTENT_TYPE + ":a = ",
				IApexPartitions.APEX_STRING + ":'it\\'s // not /* a comment'",
				IDocument.DEFAULT_CONTENT_TYPE + ": ",
				IApexPartitions.APEX_SINGLE_LINE_COMMENT + ":// line\n",
				IApexPartitions.APEX_DOC + ":/** doc\n */",
				IDocument.DEFAULT_CONTENT_TYPE + ":\nb; ",
				IApexPartitions.APEX_MULTI_LINE_COMMENT + ":/* block */"),
				partitions("a = 'it\\'s // not /* a comment' // line\n/** doc\n */\nb; /* block */"));
	}

	@Test
	public void emptyCommentDoesNotSwallowTheCodeAfterIt() throws Exception {
		assertEquals(List.of(
				IApexPartitions.APEX_MULTI_LINE_COMMENT + ":/**/",
				IDocument.DEFAULT_CONTENT_TYPE + ": int a; ",
				IApexPartitions.APEX_DOC + ":/** b */"),
				partitions("/**/ int a; /** b */"));
	}

	@Test
	public void unclosedCommentRunsToTheEnd() throws Exception {
		assertEquals(List.of(
				IDocument.DEFAULT_CONTENT_TYPE + ":x ",
				IApexPartitions.APEX_DOC + ":/**\n}"),
				partitions("x /**\n}"));
	}

	@Test
	public void apexPartitioningIsSetToo() throws Exception {
		IDocument d = new Document("a /* b */");
		ApexDocumentProvider.connectPartitioner(d);
		assertEquals(IApexPartitions.APEX_MULTI_LINE_COMMENT,
				TextUtilities.getContentType(d, IApexPartitions.APEX_PARTITIONING, 4, false));
	}
}
