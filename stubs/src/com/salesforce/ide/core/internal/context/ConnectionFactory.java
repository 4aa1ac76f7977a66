// STAND-IN: written for this repository's tests and start command from the calls in
// hr.alnotor.apexeditor.editors.ProjectManager; not the host's Salesforce IDE core plug-in.
package com.salesforce.ide.core.internal.context;

import com.salesforce.ide.core.remote.registries.DescribeObjectRegistry;

/** Returned by FactoryLocator.getConnectionFactory(); there is no server connection. */
public class ConnectionFactory {
	private final DescribeObjectRegistry describeObjectRegistry = new DescribeObjectRegistry();

	public DescribeObjectRegistry getDescribeObjectRegistry() {
		return describeObjectRegistry;
	}
}
