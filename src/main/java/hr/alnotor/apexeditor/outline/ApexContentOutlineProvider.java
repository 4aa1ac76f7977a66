/*
 * Feeds the outline tree with symbols from the editor file's parsed compilation unit. getElements
 * parses the input through ApexAstProvider within the project's scope, and getChildren expands
 * nested compilation units. Both keep symbols whose full name matches the current filter, plus
 * containers with a matching descendant, and sort them by name or by position. setSortAlpha and
 * setFilter refresh the attached tree, which re-runs both methods. setFilter then selects the path
 * held in firstSelection: the first top-level symbol, followed by its first child once that symbol
 * is expanded.
 */
package hr.alnotor.apexeditor.outline;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.ApexAstProvider;
import hr.alnotor.apexeditor.parser.ISymbol;
import hr.alnotor.apexeditor.parser.SymbolTable;
import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.scope.ProjectScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexContentOutlineProvider implements ITreeContentProvider {

    public static final Logger log = LoggerFactory.getLogger(ApexContentOutlineProvider.class);
    private IDocumentProvider documentProvider;
    private TreeViewer outlineTree;
    private boolean sortAlpha = false;
    /**
     * Compiled into a camel-case matcher each time symbols are collected.
     */
    private String filter = "";
    /**
     * Holds the tree path that setFilter selects after a refresh. getElements restarts it, and
     * getChildren appends to it.
     */
    private List<Object> firstSelection = new ArrayList<Object>();
    public ApexContentOutlineProvider(IDocumentProvider documentProvider) {
        this.documentProvider = documentProvider;
    }

    public void setOutlineTree(TreeViewer outlineTree) {
        this.outlineTree = outlineTree;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        log.debug("Get elements {}", inputElement);
        List<ISymbol> lstElements = new ArrayList<ISymbol>();
        try {

            if (inputElement instanceof FileEditorInput) {
                FileEditorInput editorInput = (FileEditorInput)inputElement;
                // The project scope is passed to the parser so it can resolve the file within its
                // project.
                ProjectScope projectScope = Activator.getDefault().getProjectManager().getProjectScope(editorInput.getFile().getProject());
                IDocument document = documentProvider.getDocument(inputElement);
                CompilationUnitDeclaration cud = ApexAstProvider.getDocumentAst(editorInput.getPath().toString(),document, projectScope);
                // Returns an empty outline here, and firstSelection keeps its earlier contents.
                if (cud==null) {
                    log.warn("Compilation unit in file {} not found in project {}", editorInput.getPath(), projectScope.getPath());
                    return new Object[0];
                }
                collectSymbolsInScope(lstElements, cud);
                sortSymbols(lstElements);
                // firstSelection is replaced only when at least one symbol survives the filter.
                if (lstElements.size() > 0) {
                    firstSelection.clear();
                    firstSelection.add(lstElements.get(0));
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the symbols collected before it, possibly none, are still
            // returned.
            log.warn("Failed preparing outline elements",e);
        }

        return lstElements.toArray();
    }

    private void collectSymbolsInScope(List<ISymbol> lstElements, CompilationUnitDeclaration cud) {
        // One matcher is created per call and re-pointed with reset for each name.
        Matcher nameMatcher = SymbolTable.createCamelCaseMatcher(filter, false);
        for(String s:cud.getSymbols().getSymbols()) {
            List<ISymbol> entries = cud.getSymbols().getSymbol(s);
            for(ISymbol ste:entries) {
                nameMatcher.reset(ste.getName().getFullName());
                // matches() requires the whole full name to fit the pattern, not just a part of
                // it.
                if ( nameMatcher.matches()) {
                    lstElements.add(ste);
                }
                else if ( ( ste instanceof CompilationUnitDeclaration) &&
                     hasMatchingChildren((CompilationUnitDeclaration)ste, nameMatcher)) {
                    lstElements.add(ste);
                }
            }
        }
    }
    /**
     * Walks the nested symbols depth first and stops at the first match.
     */
    private boolean hasMatchingChildren(CompilationUnitDeclaration cud, Matcher nameMatcher) {
        for(String s:cud.getSymbols().getSymbols()) {
            List<ISymbol> entries = cud.getSymbols().getSymbol(s);
            for(ISymbol ste:entries) {
                nameMatcher.reset(ste.getName().getFullName());
                if ( nameMatcher.matches()) {
                    return true;
                }
                else if ( ( ste instanceof CompilationUnitDeclaration) &&
                     hasMatchingChildren((CompilationUnitDeclaration)ste, nameMatcher)) {
                     return true;
                     }
            }
        }
        return false;
    }
    @Override
    public Object getParent(Object element) {
        log.debug("Get parent {}", element);
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Decides by type alone, without collecting or filtering the children.
        return (element instanceof CompilationUnitDeclaration);
    }

    @Override
    public Object[] getChildren(Object element) {
        log.debug("Get children {}", element);
        List<ISymbol> lstElements = new ArrayList<ISymbol>();

        if (element instanceof CompilationUnitDeclaration) {
            CompilationUnitDeclaration cud = (CompilationUnitDeclaration) element;


            collectSymbolsInScope(lstElements, cud);
            sortSymbols(lstElements);

            // Adds the first child only when the element being expanded is the first top-level
            // symbol.
            if (firstSelection.size()>0 && firstSelection.get(0)==element && lstElements.size()>0) {
                firstSelection.add(lstElements.get(0));
            }
        }

        return lstElements.toArray();
    }

    private void sortSymbols(
            List<ISymbol> lstElements) {
        if (sortAlpha) {
            Collections.sort(lstElements, new Comparator<ISymbol>() {
                @Override
                public int compare(ISymbol o1, ISymbol o2) {
                    // Compares lower-cased full names, so the order ignores case.
                    return o1.getName().getFullName().toLowerCase().compareTo(o2.getName().getFullName().toLowerCase());
                }
            });
        } else {
            Collections.sort(lstElements, new Comparator<ISymbol>() {
                @Override
                public int compare(ISymbol o1, ISymbol o2) {
                    // Compares line first, then column. For example, (3,5) sorts before (3,9),
                    // which sorts before (4,1).
                    if (o1.getStartLine() != o2.getStartLine())
                        return o1.getStartLine() - o2.getStartLine();
                    return o1.getStartCol() - o2.getStartCol();
                }
            });
        }
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }

    @Override
    public void dispose() {
        log.debug("Dispose");

    }

    /**
     * Without an attached tree only the flag changes, and it takes effect on the next refresh.
     */
    public void setSortAlpha(boolean sortAlpha) {
        this.sortAlpha = sortAlpha;
        if (outlineTree != null) {
            outlineTree.refresh();
        }
    }

    public void setFilter(String filter) {
        this.filter = filter;
        if (outlineTree != null) {
            outlineTree.refresh();
            // The selection is built after refresh, which has just rebuilt firstSelection for the
            // new filter.
            TreeSelection selection = new TreeSelection(new TreePath(firstSelection.toArray(new Object[firstSelection.size()])));
            outlineTree.setSelection(selection);
        }
    }

}
