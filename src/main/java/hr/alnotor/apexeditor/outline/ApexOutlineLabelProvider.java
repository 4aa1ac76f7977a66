/*
 * Labels outline entries. A symbol gets its completion-proposal text within its declaration scope
 * and a composite icon from SymbolIconProvider. Any other element gets the default text and no
 * image.
 */
package hr.alnotor.apexeditor.outline;

import hr.alnotor.apexeditor.icon.SymbolIconProvider;
import hr.alnotor.apexeditor.parser.ISymbol;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApexOutlineLabelProvider extends LabelProvider {

    public static final Logger log = LoggerFactory.getLogger(ApexOutlineLabelProvider.class);

    @Override
    public String getText(Object element) {
        if (element instanceof ISymbol) {
            ISymbol ste = (ISymbol)element;
            return ste.formatAsCompletionProposal(ste.getDeclarationScope());
        }

        return super.getText(element);
    }

    @Override
    public Image getImage(Object element) {
        if (element instanceof ISymbol) {
            ISymbol ste = (ISymbol)element;
            // The image belongs to SymbolIconProvider's cache and is not disposed here.
            return SymbolIconProvider.composeIcon(ste);
        }
        return null;
    }



}
