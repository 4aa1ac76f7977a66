package hr.alnotor.apexeditor.editors;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

/**
 * Colors a whole partition (a comment or a string) with one text attribute. Any change inside
 * the partition damages all of it, and the repair is a single style range over it.
 */
public class NonRuleBasedDamagerRepairer implements IPresentationDamager, IPresentationRepairer {

	private final TextAttribute textAttribute;

	public NonRuleBasedDamagerRepairer(TextAttribute textAttribute) {
		this.textAttribute = textAttribute;
	}

	@Override
	public void setDocument(IDocument document) {
		// The partition handed to each call carries all this class needs.
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event,
			boolean documentPartitioningChanged) {
		return partition;
	}

	@Override
	public void createPresentation(TextPresentation presentation, ITypedRegion region) {
		// Only the font style bits go into the style range; underline and strikethrough are not used.
		presentation.addStyleRange(new StyleRange(region.getOffset(), region.getLength(),
				textAttribute.getForeground(), textAttribute.getBackground(),
				textAttribute.getStyle() & (SWT.BOLD | SWT.ITALIC)));
	}
}
