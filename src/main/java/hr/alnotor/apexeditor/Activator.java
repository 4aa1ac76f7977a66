package hr.alnotor.apexeditor;

import hr.alnotor.apexeditor.editors.ProjectManager;
import hr.alnotor.apexeditor.editors.VisualsManager;
import hr.alnotor.apexeditor.icon.SymbolIconProvider;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * A static logger is used because the constructor logs before the plug-in instance is
	 * published.
	 */
	public static final Logger log = LoggerFactory.getLogger(Activator.class);
	// The plug-in ID
	public static final String PLUGIN_ID = "ApexEditorLS";

	private static Activator plugin;
	private VisualsManager visualsManager;
	private ProjectManager projectManager;
	private IResourceChangeListener resourceChangeListener;

	/**
	 * The constructor
	 */
	public Activator() {
		log.debug("Creating AELS plugin...");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		log.debug("Starting AELS plugin...");
		// The superclass must start first so the preference store and bundle are usable below.
		super.start(context);
		plugin = this;
		visualsManager = new VisualsManager();
		projectManager = new ProjectManager();
		// The project manager is initialized before the resource listener is registered, because
		// the listener reads it through handleFileChange.
		projectManager.initialize();
		
		log.debug("Preference store: " + getPreferenceStore().toString());
		// FileAssociationsUpdater sets the flag UpdatedDefaultEitors once it has asked: loading
		// that startup class starts this plug-in, so a flag set here would stop the first question.
		
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener = new IResourceChangeListener(){

			public void resourceChanged(IResourceChangeEvent ev) {
				// pre-close and pre-delete events carry no delta
				if(ev.getDelta() == null)
					return;
				try {
					ev.getDelta().accept(new IResourceDeltaVisitor(){
						public boolean visit(IResourceDelta delta)
								throws CoreException {
							IResource res = delta.getResource();
							// The guard avoids building the string when tracing is off.
							if(log.isTraceEnabled())
								log.trace("Visiting changed resource " + res.getFullPath() + " change flags: " + delta.getFlags()
									+ " change kind " + delta.getKind());
							// getFileExtension can be null, so the literal goes first in each
							// equals check.
							if(	res.getType() == IResource.FILE &&
								("cls".equals(res.getFileExtension()) ||
								 "trigger".equals(res.getFileExtension())) ) {
								return handleFileChange(delta, res);
							} else if(res.getType() == IResource.PROJECT) {
								return handleProjectChange(delta, res);
							}
								
							// Returning true keeps the visitor descending, so a project or folder
							// change still reaches its .cls and .trigger children.
							return true;
						}
					});
				} catch (CoreException e) {
					log.warn("Failed processing resource change", e);
				}
			}
			
		});
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {
		// The shared instance is cleared first so getDefault returns null while the plug-in is
		// stopping.
		plugin = null;
		// The listener reads the project manager, which is dropped below
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
		super.stop(context);
		visualsManager.dispose();
		SymbolIconProvider.dispose();
		visualsManager = null;
		projectManager = null;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public VisualsManager getVisualsManager() {
		return visualsManager;
	}

	public ProjectManager getProjectManager() {
		return projectManager;
	}
	
	private boolean handleProjectChange(IResourceDelta delta, IResource res) {
		log.debug("Project change: " + delta.getKind() + " open " + res.getProject().isOpen());
		return true;
	}

	private boolean handleFileChange(IResourceDelta delta, IResource res) {
		ProjectScope projectScope = projectManager.getProjectScope(res.getProject());
		// Only projects known to the project manager have a scope; files elsewhere are skipped but
		// still visited.
		if(projectScope == null) {
			// ignore changes to other projects
			return true;
		}
		switch(delta.getKind()) {
		case IResourceDelta.ADDED:
			log.debug("File " + res.getFullPath() + " was added or changed");
			// The result is discarded; the call parses the file against the project scope and
			// refreshes the AST cache.
			ApexAstProvider.getFileAst(res.getLocation().toOSString(), projectScope);
			break;
		case IResourceDelta.REMOVED:
			log.debug("File " + res.getFullPath() + " was removed");
			// The compilation unit is looked up by the name derived from its project-relative
			// path, so removal depends on getCudNameForPath.
			CompilationUnitDeclaration cud = projectScope.getCompilationUnitDeclaration(ProjectManager.getCudNameForPath(res.getProjectRelativePath()));
			if(cud != null) {
				projectScope.removeSubscope(cud);
				// The unit also leaves the symbol table, which completion and resolution read.
				projectScope.getSymbols().removeSymbol(cud.getName().getFullName());
			}
			break;
		case IResourceDelta.CHANGED:
			log.debug("File " + res.getFullPath() + " was added or changed");
			ApexAstProvider.getFileAst(res.getLocation().toOSString(), projectScope);
			break;
		}
		return true;
	}
	
}
