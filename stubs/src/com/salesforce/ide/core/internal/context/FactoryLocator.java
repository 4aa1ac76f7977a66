// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.salesforce.ide.core.internal.context;

/** Returned by ContainerDelegate.getFactoryLocator(). */
public class FactoryLocator {
	private final ConnectionFactory connectionFactory = new ConnectionFactory();

	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}
}
