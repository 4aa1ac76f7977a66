// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.salesforce.ide.core.remote.registries;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sforce.soap.partner.wsc.DescribeSObjectResult;
import com.sforce.soap.partner.wsc.Field;
import com.sforce.soap.partner.wsc.SoapType;

/**
 * Describes the SObjects of a project. With no server to ask, the answer is read from the
 * project's own metadata, src/objects/NAME.object (a CustomObject with fields/fullName and
 * fields/type), each time it is asked; object name = file name without ".object".
 */
public class DescribeObjectRegistry {

	public Collection<DescribeSObjectResult> getCachedDescribeSObjects(IProject project) throws Exception {
		List<DescribeSObjectResult> results = new ArrayList<DescribeSObjectResult>();
		IPath location = project.getLocation();
		File[] files = location == null ? null : location.append("src").append("objects").toFile().listFiles();
		if (files == null) {
			return results;
		}
		Arrays.sort(files);
		for (File file : files) {
			String fileName = file.getName();
			if (fileName.endsWith(".object")) {
				String name = fileName.substring(0, fileName.length() - ".object".length());
				results.add(new DescribeSObjectResult(name, readFields(file)));
			}
		}
		return results;
	}

	/** Id, Name when the file has a nameField, and each field the file declares. */
	static Field[] readFields(File objectFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(objectFile);
		List<Field> fields = new ArrayList<Field>();
		fields.add(new Field("Id", SoapType.Id));
		if (doc.getDocumentElement().getElementsByTagNameNS("*", "nameField").getLength() > 0) {
			fields.add(new Field("Name", SoapType.String));
		}
		NodeList fieldNodes = doc.getDocumentElement().getElementsByTagNameNS("*", "fields");
		for (int i = 0; i < fieldNodes.getLength(); i++) {
			Element fieldNode = (Element) fieldNodes.item(i);
			String fullName = childText(fieldNode, "fullName");
			if (fullName == null) {
				continue;
			}
			String type = childText(fieldNode, "type");
			fields.add(new Field(fullName, SoapType.forMetadataType(type)));
		}
		return fields.toArray(new Field[fields.size()]);
	}

	private static String childText(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) {
				return n.getTextContent().trim();
			}
		}
		return null;
	}
}
