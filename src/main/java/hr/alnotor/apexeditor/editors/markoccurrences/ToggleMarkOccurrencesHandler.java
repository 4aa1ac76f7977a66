package hr.alnotor.apexeditor.editors.markoccurrences;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Flips the toggle state of the mark-occurrences command, which {@link ApexOccurrenceAnnotator}
 * listens to.
 */
public class ToggleMarkOccurrencesHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        HandlerUtil.toggleCommandState(event.getCommand());
        return null;
    }
}
