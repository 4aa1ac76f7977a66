/*
 * Placeholder compilation unit for a file that failed to parse; it carries its file name, or
 * "Unknown" when that is null, and the same value serves as its name.
 */
package hr.alnotor.apexeditor.parser.ast;

import hr.alnotor.apexeditor.parser.ApexParser;

public class CompilationUnitWithError extends CompilationUnitDeclaration {

	private String fileName;

	public CompilationUnitWithError(String fileName) {
		super(createToken(ApexParser.ERROR));
		this.fileName = fileName != null ? fileName : "Unknown";
	}

	@Override
	public Name getName() {
		return new Name(fileName);
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public boolean isCompletionNode() {
		return false;
	}

}
