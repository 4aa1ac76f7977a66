/*
 * Climbs parent links from s, including s itself, and returns the first scope of the requested
 * type, or null.
 */
package hr.alnotor.apexeditor.parser.scope;

public class ScopeUtils {
	public static <T extends IScope> T findAncestorScopeOfType(
			IScope s,
			Class<T> scopeType ) {
		while(!(s == null || scopeType.isInstance(s))) s = s.getParentScope();
		return scopeType.cast(s);
	}
}
