/*
 * Checks that ApexDoubleClickStrategy widens an empty selection inside an identifier to the whole
 * identifier. A dynamic proxy implements ITextViewer, backs getDocument with a local Document and
 * backs both selection calls with one mutable Point, so the strategy's choice can be read back
 * from that Point.
 */
package hr.alnotor.apexeditor.editors;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;
import org.junit.Test;

/** Double-click: the identifier under the caret becomes the selection. */
public class ApexDoubleClickStrategyTest {

	@Test
	public void doubleClickInsideIdentifierSelectsIt() {
		String text = "x = fooBar + 1;";
		Document document = new Document(text);
		// The caret sits at offset 7, between "foo" and "Bar", with length 0; the expected result
		// is offset 4 and length 6, which covers "fooBar".
		Point selection = new Point(text.indexOf("Bar"), 0);
		// the two viewer calls the strategy makes, without a widget behind them
		ITextViewer viewer = (ITextViewer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ITextViewer.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDocument":
						return document;
					case "getSelectedRange":
						return new Point(selection.x, selection.y);
					case "setSelectedRange":
						selection.x = (Integer) args[0];
						selection.y = (Integer) args[1];
						return null;
					default:
						// Any other viewer call fails the test, so on this input the strategy gets
						// by with these three calls.
						throw new UnsupportedOperationException(method.getName());
					}
				});

		new ApexDoubleClickStrategy().doubleClicked(viewer);

		// The Point's x is the selection offset and y its length, as setSelectedRange stored them.
		assertEquals("fooBar", text.substring(selection.x, selection.x + selection.y));
	}
}
