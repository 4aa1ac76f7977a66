/*
 * Connects the Apex editor's pieces to a JFace source viewer. It names the partition content
 * types, and each other getter picks its behavior by those names: code is colored by a single
 * lazily created ApexCodeScanner, while comment, doc and string partitions each get one flat text
 * attribute. Content assist runs only in plain code, "//" is the comment prefix for code and
 * single-line comments, and doc or multiline comments get a separate auto-edit strategy. The hover
 * is created once in the constructor and shared by all content types.
 */
package hr.alnotor.apexeditor.editors;

import hr.alnotor.apexeditor.Activator;
import hr.alnotor.apexeditor.contentassist.ApexContentAssistProcessor;
import hr.alnotor.apexeditor.editors.autoedit.ApexAutoEditStrategy;
import hr.alnotor.apexeditor.editors.autoedit.ApexDocAutoEditStrategy;

import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.DefaultAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class ApexConfiguration extends SourceViewerConfiguration {

	private ApexDoubleClickStrategy doubleClickStrategy;
	private ApexCodeScanner codeScanner;
	private ApexEditor editor;
	private ITextHover apexTextHover;

	public ApexConfiguration(final ApexEditor apexEditor) {
		this.editor = apexEditor;
		apexTextHover = new ApexTextHover(apexEditor);
	}

	/**
	 * The reconciler, default prefixes and auto-edit strategies all select behavior by these exact
	 * names.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return new String[] {
				IDocument.DEFAULT_CONTENT_TYPE,
				"__apex_multiline_comment",
				"__apex_doc",
				"__apex_singleline_comment",
				"__apex_string"
			};
	}

	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		// A new assistant and processor are built on each call; since only the default content
		// type is registered, no proposals appear inside comments or strings.
		ContentAssistant assistant = new ContentAssistant();
		ApexContentAssistProcessor cap = new ApexContentAssistProcessor(editor);
		assistant.setContentAssistProcessor(cap,
						IDocument.DEFAULT_CONTENT_TYPE);
		// The processor's activation characters ('.' and '(') only work with auto activation on.
		assistant.enableAutoActivation(true);
		return assistant;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
	    // Created on first request and then shared by every content type.
	    if (doubleClickStrategy == null) {
	        doubleClickStrategy = new ApexDoubleClickStrategy();
	    }
		return doubleClickStrategy;
	}

	private ApexCodeScanner getApexCodeScanner() {
	    // Kept to one instance because each ApexCodeScanner constructor adds a listener to the
	    // editor's document; the document must already exist on the first call.
	    if (codeScanner == null) {
	        codeScanner = new ApexCodeScanner(editor);
	    }
		return codeScanner;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

		PresentationReconciler reconciler = new PresentationReconciler();
		/* For the apex code use the ApexCodeScanner */
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(getApexCodeScanner());
		reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		/* Apex comment */
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(
		    new TextAttribute(Activator.getDefault().getVisualsManager().getColor(
				IApexColorConstants.APEX_COMMENT)));
		reconciler.setDamager(ndr, "__apex_singleline_comment");
		reconciler.setRepairer(ndr, "__apex_singleline_comment");
		/* Apex doc comment - multiline */
		ndr = new NonRuleBasedDamagerRepairer(new TextAttribute(Activator
				.getDefault().getVisualsManager().getColor(IApexColorConstants.APEX_DOC)));
		reconciler.setDamager(ndr, "__apex_doc");
		reconciler.setRepairer(ndr, "__apex_doc");
		/* Apex multiline comment */
		ndr = new NonRuleBasedDamagerRepairer(new TextAttribute(Activator
				.getDefault().getVisualsManager().getColor(IApexColorConstants.APEX_COMMENT)));
		reconciler.setDamager(ndr, "__apex_multiline_comment");
		reconciler.setRepairer(ndr, "__apex_multiline_comment");
		/* Apex string */
		ndr = new NonRuleBasedDamagerRepairer(new TextAttribute(Activator
				.getDefault().getVisualsManager().getColor(IApexColorConstants.STRING)));
		reconciler.setDamager(ndr, "__apex_string");
		reconciler.setRepairer(ndr, "__apex_string");

		return reconciler;
	}

	@Override
	public ITextHover getTextHover(final ISourceViewer sourceViewer,
			final String contentType) {
		// The same hover instance is returned for every content type, including comments and
		// strings.
		return apexTextHover;
	}

	@Override
	public String[] getDefaultPrefixes(final ISourceViewer sourceViewer, 
				final String contentType) {
		// Toggling comments on code or a single-line comment uses "//"; other partitions defer to
		// the superclass.
		if (IDocument.DEFAULT_CONTENT_TYPE.equals(contentType) || 
					"__apex_singleline_comment".equals(contentType))
			return new String[] { "//" };

		return super.getDefaultPrefixes(sourceViewer, contentType);
	}
	
	@Override
	public IAutoEditStrategy[] getAutoEditStrategies(final ISourceViewer sourceViewer, final String contentType) {
		// Doc and multiline comments use the doc strategy; all other partitions, strings included,
		// get ApexAutoEditStrategy, with new instances on every call.
		if ("__apex_doc".equals(contentType) ||
					"__apex_multiline_comment".equals(contentType)) {
			return new IAutoEditStrategy[] { new ApexDocAutoEditStrategy() };
		}
		return new IAutoEditStrategy[] { new ApexAutoEditStrategy() };
	}

	/**
	 * Get the hover that is used to show annotations.
	 * @return the annotation hover
	 */
	public IAnnotationHover getAnnotationHover(final ISourceViewer sourceViewer) {
		// A new annotation hover is created on each call.
		return new DefaultAnnotationHover();
	}
}
