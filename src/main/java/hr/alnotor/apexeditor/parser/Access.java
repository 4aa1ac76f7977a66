/*
 * Ranks access levels from most open (WEBSERVICE) to most closed (PRIVATE), and both methods rely
 * on this declaration order.
 */
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.Modifiers;

public enum Access {
	WEBSERVICE, GLOBAL, PUBLIC, DEFAULT, PRIVATE;
	
	/**
	 * The first modifier found in this order wins, and a symbol with none of these modifiers gets
	 * DEFAULT.
	 */
	public static Access accessForModifiers(Modifiers mods) {
		if (mods.contains(Modifiers.Modifier.WEBSERVICE))
			return Access.WEBSERVICE;
		if (mods.contains(Modifiers.Modifier.GLOBAL))
			return Access.GLOBAL;
		if (mods.contains(Modifiers.Modifier.PUBLIC))
			return Access.PUBLIC;
		if (mods.contains(Modifiers.Modifier.PRIVATE))
			return Access.PRIVATE;
		return Access.DEFAULT;
	} // accessForModifiers
	
	/**
	 * True when this level is at least as open as the required one, e.g.
	 * GLOBAL.isAccessible(PUBLIC) is true and PRIVATE.isAccessible(PUBLIC) is false.
	 */
	public boolean isAccessible(Access required) {
		if (this.compareTo(required) <= 0) { // compareTo is implemented compariong enum ordinals
			return true;
		} else
			return false;
	}
}
