// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.sforce.soap.partner.wsc;

/** One field of a described SObject. */
public class Field {
	private final String name;
	private final SoapType soapType;

	public Field(String name, SoapType soapType) {
		this.name = name;
		this.soapType = soapType;
	}

	public String getName() {
		return name;
	}

	public SoapType getSoapType() {
		return soapType;
	}
}
