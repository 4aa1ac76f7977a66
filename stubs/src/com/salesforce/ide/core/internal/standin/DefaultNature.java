// STAND-IN: written for this repository's tests and start command; not the host's Salesforce
// IDE core plug-in. It only declares the nature com.salesforce.ide.nature.default (plugin.xml),
// so that IProject.hasNature is true for the example project; it configures nothing.
package com.salesforce.ide.core.internal.standin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class DefaultNature implements IProjectNature {
	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
