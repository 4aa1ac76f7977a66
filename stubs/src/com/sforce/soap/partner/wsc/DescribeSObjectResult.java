// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.sforce.soap.partner.wsc;

/** One described SObject: its name and its fields. */
public class DescribeSObjectResult {
	private final String name;
	private final Field[] fields;

	public DescribeSObjectResult(String name, Field[] fields) {
		this.name = name;
		this.fields = fields;
	}

	public String getName() {
		return name;
	}

	public Field[] getFields() {
		return fields;
	}
}
