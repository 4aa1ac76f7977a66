// STAND-IN: part of this repository's start command (scripts/start-workbench.sh), not of the
// host's Salesforce IDE core plug-in. When the framework property apexeditor.importProjects
// names project folders (separated by the path separator), each one that holds a .project is
// created in the workspace if missing and opened, before the workbench shows, so that the
// example project is in Project Explorer at the first start. Without the property it does nothing.
package com.salesforce.ide.core.internal.standin;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class StartImport implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {
		String folders = context.getProperty("apexeditor.importProjects");
		if (folders == null || folders.isEmpty()) {
			return;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		for (String folder : folders.split(File.pathSeparator)) {
			Path dir = new Path(new File(folder).getAbsolutePath());
			if (!dir.append(".project").toFile().isFile()) {
				System.err.println("apexeditor.importProjects: no .project in " + dir);
				continue;
			}
			IProjectDescription description = workspace.loadProjectDescription(dir.append(".project"));
			IProject project = workspace.getRoot().getProject(description.getName());
			// a folder directly in the workspace root with the project's name needs no location
			if (dir.equals(workspace.getRoot().getLocation().append(description.getName()))) {
				description.setLocation(null);
			} else {
				description.setLocation(dir);
			}
			if (!project.exists()) {
				project.create(description, null);
			}
			if (!project.isOpen()) {
				project.open(null);
			}
		}
		workspace.save(true, null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
