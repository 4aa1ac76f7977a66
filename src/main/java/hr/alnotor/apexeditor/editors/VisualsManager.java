package hr.alnotor.apexeditor.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Hands out one shared color per RGB value, so scanners and damager-repairers that ask for the
 * same RGB get the same instance. The plug-in disposes all of them when it stops.
 */
public class VisualsManager {

	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public synchronized Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null) {
			color = new Color(rgb);
			colors.put(rgb, color);
		}
		return color;
	}

	public synchronized void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}
}
