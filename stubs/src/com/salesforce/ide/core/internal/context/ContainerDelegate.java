// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.salesforce.ide.core.internal.context;

/** Entry point ProjectManager.populateSObjects starts from. */
public class ContainerDelegate {
	private static final ContainerDelegate INSTANCE = new ContainerDelegate();
	private final FactoryLocator factoryLocator = new FactoryLocator();

	public static ContainerDelegate getInstance() {
		return INSTANCE;
	}

	public FactoryLocator getFactoryLocator() {
		return factoryLocator;
	}
}
