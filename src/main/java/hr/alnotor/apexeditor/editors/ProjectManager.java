package hr.alnotor.apexeditor.editors;

import com.salesforce.ide.core.internal.context.ContainerDelegate;
import com.salesforce.ide.core.remote.registries.DescribeObjectRegistry;
import com.sforce.soap.partner.wsc.DescribeSObjectResult;
import com.sforce.soap.partner.wsc.Field;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.ast.ClassDeclaration;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.FieldDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.TypeDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;
import hr.alnotor.apexeditor.util.LogUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maintains Apex AST's of the Apex class files for each Force.com project, so that they are ready when
 * code completion is requested or the outline needs to be refreshed.
 * 
 * Apex AST's are built in background threads using Eclipse Jobs.
 */
public class ProjectManager {
	public static final Logger log = LoggerFactory.getLogger(ProjectManager.class);

	/**
	 * One lock per Apex source file, so that access is serialized per file rather than per project.
	 * Parse jobs read the map while later files are still being put into it.
	 * 
	 * The map is indexed by source file absolute path.
	 */
	private Map<String, ILock> sourceFileLocks = Collections.synchronizedMap(new HashMap<String, ILock > ());

	/**
	 * One root {@link ProjectScope} for each Force.com project.
	 * 
	 * The map is indexed by project name.
	 */
	private Map<String, ProjectScope> projects = new HashMap<String, ProjectScope> ();

	/**
	 * Schedules parsing of every project in the workspace.
	 */
	public void initialize() {
		final IWorkspaceRoot wsRoot = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = wsRoot.getProjects();
		for(IProject project : projects) {
			scheduleProjectParse(project);
		}
	}

	/**
	 * Schedules parsing of all Apex class files of an open Salesforce project, followed by population
	 * of its SObject declarations.
	 */
	public void scheduleProjectParse(final IProject project) {
		try {
			if(! project.isOpen() || ! project.hasNature("com.salesforce.ide.nature.default"))
			{
				// we're not being activated for non-salesforce projects
				log.debug("Skipping pre-parse of project " + project.getName() + " - is closed or has no salesforce nature");
				return;
			}
			final ProjectScope projectScope = getProjectScope(project);
            projects.put(project.getName(), projectScope);
			List<File> sourceFiles = enumerateClassFiles(project, projectScope);
			// schedule a parse job for each source file
			for(File f: sourceFiles) {
				scheduleFileParse(project, f);
			}
			Job job = new Job(project.getName() + " SObject population") {
				
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					populateSObjects(project, projectScope);
					return Status.OK_STATUS;
				}
				
			};
			job.setSystem(true);
			job.schedule();
		}
		catch(Exception e) {
			log.warn("Failed initializing project manager", e);
		}
	}

	/**
	 * Registers a new lock for the given source file and schedules a background job that parses it.
	 * 
	 * Always returns null.
	 */
	public ILock scheduleFileParse(final IProject p, final File sourceFile) {
		ILock lock = Job.getJobManager().newLock();
		long lockStart = System.nanoTime();
		sourceFileLocks.put(sourceFile.getAbsolutePath(), lock);
		try {
			LogUtil.logTime(log, "ProjectManager.scheduleFileCompile", lockStart, System.nanoTime());
			Job job = new Job(sourceFile.getName() + " build") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					parseSourceFile(p, sourceFile);
					return Status.OK_STATUS;
				}				
			};
			job.setSystem(true); //don't show progress for this one
			job.schedule();
		} 
		catch(Exception e) { 
			log.warn("Failed initializing project manager", e);
		}
		return null;
	}

	/**
	 * Active project is considered the one associated with the active editor, if any.
	 * @return
	 */
	public static IProject getActiveProject() {
		IEditorPart editor = getActiveEditor();
		if(editor == null) return null;
		return getProject(editor);
	}

	/**
	 * Returns the project of the file edited in the specified editor, or null if there is no such file.
	 * @return
	 */
	public static IProject getProject(IEditorPart editor) {
		IEditorInput input = editor.getEditorInput();
		IFile file = input.getAdapter(IFile.class);
		if (file == null)
			return null;
		return file.getProject();
	}

	/**
	 * Active editor is the one in the tab that is currently focused.
	 * @return
	 */
	public static IPath getActiveEditorPath() {
		IEditorPart editor = getActiveEditor();
		if(editor == null) return null;
		return getEditorPath(editor);
	}
	
	/**
	 * Returns the active editor of the active page of the active workbench window.
	 */
	public static IEditorPart getActiveEditor() {
		return  Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}
	
	/**
	 * Returns the path of the given editor's input, or null if the input has no path.
	 */
	public static IPath getEditorPath(IEditorPart editor) {
		try {
			IEditorInput input = editor.getEditorInput();
			if(! (input instanceof IPathEditorInput)) {
				return null;
			}
			IPathEditorInput pathInput = (IPathEditorInput) input;
			return pathInput.getPath();
		}
		catch(NullPointerException e) {
			return null;
		}
	}

	/**
	 * Returns the project scope for the given project, creating and registering it if needed.
	 * 
	 * @param project
	 * @return
	 */
	public ProjectScope getProjectScope(IProject project) {
		synchronized(project) {
			ProjectScope projectScope = projects.get(project.getName());
			if(projectScope == null) {
				projectScope = new ProjectScope(project.getFullPath().toPortableString());
				projects.put(project.getName(), projectScope);
			}
			return projectScope;
		}		
	}

	/**
	 * Parses the file into an AST, holding the file's lock while doing so.
	 * 
	 * @param p The project we are within
	 * @param f The file to be parsed
	 */
	private void parseSourceFile(IProject p, File f) {
		long start = System.nanoTime();
		
		ILock lock = sourceFileLocks.get(f.getAbsolutePath());
			try {
				lock.acquire();
				// file ast provider files the unit in the scope it is given: the project's own, which the editors read
				ProjectScope projectScope = getProjectScope(p);
				// the parse jobs of one project share its symbol table
				synchronized(projectScope) {
		        ApexAstProvider.getFileAst(f.getAbsolutePath(), projectScope);
				}
				LogUtil.logTime(log, "ProjectManager.parseSourceFile", start, System.nanoTime());
			} catch (Exception e) {
				log.error("Exception while parsing source file " + f.getAbsolutePath(), e);
			} finally {
				lock.release();
			}
	}

	/**
	 * Lists the *.cls files in the project's src/classes directory, or an empty list if that directory does not exist.
	 */
	private List<File> enumerateClassFiles(IProject project, ProjectScope projectScope) {
		File sourceDir = project.getLocation().append("src").append("classes").toFile();
		if(! sourceDir.exists()) {
			log.warn("Apex classes path does not exist: " + sourceDir.getAbsolutePath());
			return Collections.emptyList();
		}
		List<File> sourceFiles = new LinkedList<File>();
		for(File srcFile: sourceDir.listFiles()) {
			if(srcFile.getName().endsWith(".cls")) sourceFiles.add(srcFile);
		}
		return sourceFiles;
	}
	

	/**
	 * The CUD name is the last path segment without its file extension.
	 * 
	 * @param path
	 * @return
	 */
	public static String getCudNameForPath(IPath path) {
		return path.removeFileExtension().lastSegment();
	}

	/**
	 * Adds a class declaration, with its fields, to the project scope for each cached SObject description of the project.
	 */
	public void populateSObjects(IProject proj, ProjectScope projectScope) {
		DescribeObjectRegistry describeObjectRegistry = ContainerDelegate.getInstance().getFactoryLocator().getConnectionFactory().getDescribeObjectRegistry();
		try {
			Collection<DescribeSObjectResult> describeSObjectResults = describeObjectRegistry.getCachedDescribeSObjects(proj);
			log.debug("Populating sobjects for project " + proj.getName());
			for(DescribeSObjectResult dso: describeSObjectResults) {
				Field[] fields = dso.getFields();
				String[] fnames = new String[fields.length];
				int i=0;
				for(Field f: fields) {
					fnames[i++] = f.getName();
				}
				log.debug("sobject " + dso.getName() + "[" + StringUtils.join(fnames, ", ") + "]");
			}
			for(DescribeSObjectResult dso: describeSObjectResults) {
				// replace any existing SObject declaration of the same name
				removeSObjectDeclaration(projectScope, dso.getName());
				ClassDeclaration sod = new ClassDeclaration(Modifiers.SOBJECT_TYPE_MODS, new TypeDeclaration(projectScope, dso.getName()) , TypeDeclaration.SOBJECT_CLASS, projectScope);
				projectScope.addSubscope(sod);
				for(Field f: dso.getFields()) {
					sod.addChild(new FieldDeclaration(Modifiers.SOBJECT_TYPE_MODS, new TypeDeclaration(sod, f.getSoapType().name()), f.getName().toLowerCase(), sod ));
				}
			}
		} catch (Exception e) {
			log.warn("Failed populating project scope for " + proj.getName() + " with SObjects", e);
		}
	}
	
	/**
	 * Removes the SObject declarations with the given name from the project scope.
	 * 
	 * @param projectScope
	 */
	private void removeSObjectDeclaration(ProjectScope projectScope, String name) {
		List<ISymbol> symbols = projectScope.getSymbols().getSymbol(name);
		if(symbols == null) return;
		for(ISymbol ste: symbols) {
			if(ClassDeclaration.isSameOrAncestorOf(TypeDeclaration.SOBJECT_CLASS, ste.getTypeDeclaration() )) {
				projectScope.removeSubscope((CompilationUnitDeclaration)ste);
			}
		}
	}
}
