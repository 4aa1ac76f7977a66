// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.sforce.soap.partner.wsc;

/**
 * A field's value type. ProjectManager.populateSObjects makes name() the Apex type of the field,
 * so the constants are spelled as Apex type names.
 */
public enum SoapType {
	Id, String, Boolean, Integer, Double, Date, Datetime, Time, Blob;

	/** Maps a metadata field type (the text of fields/type in a .object file) to a SoapType. */
	public static SoapType forMetadataType(java.lang.String type) {
		if (type == null) {
			return String;
		}
		switch (type) {
		case "Lookup": case "MasterDetail": case "Hierarchy":
			return Id;
		case "Checkbox":
			return Boolean;
		case "Number": case "Currency": case "Percent":
			return Double;
		case "Date":
			return Date;
		case "DateTime":
			return Datetime;
		case "Time":
			return Time;
		default: // Text, TextArea, LongTextArea, Html, Email, Phone, Url, Picklist, AutoNumber, ...
			return String;
		}
	}
}
