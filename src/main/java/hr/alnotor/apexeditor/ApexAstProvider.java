/*
 * Turns Apex source, either a file on disk or an editor document, into a compilation unit. It
 * first checks ApexAstCache by code hash and modification stamp, and only on a miss parses with
 * ApexParserProvider against the given project scope and stores the result. The workspace change
 * listener calls getFileAst to reparse added or changed files.
 */
package hr.alnotor.apexeditor;

import hr.alnotor.apexeditor.parser.ApexParserProvider;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexAstProvider {
	public static final Logger log = LoggerFactory.getLogger(ApexAstProvider.class);

	public static CompilationUnitDeclaration getFileAst(String fileName, ProjectScope projectScope) {
		File file = new File(fileName);
		// An unreadable file yields null, and nothing is parsed or cached.
		String code = readSourceFile(file);
		if(code == null) {
			return null;
		}
		Document doc = new Document(code);
		String docHash = ApexAstCache.getCodeHash(doc.get());
		CompilationUnitDeclaration cud = ApexAstCache.getCachedAst(docHash, doc.getModificationStamp());
		if(cud == null) {
			cud = ApexParserProvider.parseProjectDocument(file.getAbsolutePath(),projectScope, code);
			ApexAstCache.putDoc(docHash, doc.getModificationStamp(), cud);
		}
		return cud;
	}

	private static String readSourceFile(File file) {
		Reader rd = null;
		try {
			// The buffer is sized by the file's byte length and filled by a single read; a read
			// that returns -1 at end of stream is clamped to 0, giving an empty string.
			int size = (int)file.length();
			rd = new FileReader(file);
			char[] codeChars = new char[size];
			// the byte length may exceed the number of decoded chars
			int read = rd.read(codeChars, 0, size);
			return new String(codeChars, 0, Math.max(read, 0));
		} catch (Exception e) {
			log.warn("Failed reading source file: " + file.getName());
			return null;
		} finally {
			if(rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static CompilationUnitDeclaration getDocumentAst(String docPath, IDocument idoc, ProjectScope projectScope) {
		String code = idoc.get();
		CompilationUnitDeclaration cud;
		// Only a Document is cached, keyed with its modification stamp, while other IDocument
		// implementations are parsed on every call and never stored.
		if(idoc instanceof Document) {
			Document doc = (Document)idoc;
			String docHash = ApexAstCache.getCodeHash(doc.get());
			cud = ApexAstCache.getCachedAst(docHash, doc.getModificationStamp());
			if(cud == null) {
				cud = ApexParserProvider.parseProjectDocument(docPath, projectScope, code);
				ApexAstCache.putDoc(docHash, doc.getModificationStamp(), cud);
			}
		} else {
			cud = ApexParserProvider.parseProjectDocument(docPath, projectScope, code);
		}
		return cud;
	}
}
