/*
 * Stores the symbols of one scope in lists keyed by lowercased name, so lookups ignore case and
 * one name can hold several symbols. Every addition and lookup goes through _getSymbol, which
 * lowercases the key. getVisibleSymbols scans all lists and keeps symbols whose name fits a
 * camel-case or exact pattern and whose static flag and access suit the caller.
 */
package hr.alnotor.apexeditor.parser;

import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.parser.ast.Modifiers;
import hr.alnotor.apexeditor.parser.ast.VariableDeclaration;
import hr.alnotor.apexeditor.parser.scope.IScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SymbolTable {	
	private static Logger log = LoggerFactory.getLogger(SymbolTable.class);
	private IScope scope;
	/**
	 * Keys are always lowercase, and each list keeps its symbols in insertion order.
	 */
	private Map<String, List<ISymbol>> entries = new HashMap<String, List<ISymbol>>();
	

	public SymbolTable(IScope scope) {
		this.scope = scope;
	}
	
	public void addSymbol(ISymbol entry) {
		addSymbol(entry.getName().getFullName(), entry);
	} // addSymbol

	/**
	 * A scope cannot register itself, and the list for a name is created on its first addition.
	 */
	public void addSymbol(String name, ISymbol entry) {
		if (entry == scope)
			throw new IllegalArgumentException("Can't add symbol to it's ows symbol table.");
		List<ISymbol> lstEntries = _getSymbol(name);
		if (lstEntries == null) {
			lstEntries = new ArrayList<ISymbol>();
			entries.put(name.toLowerCase(), lstEntries);
		}
		lstEntries.add(entry);
	} // addSymbol
	
	/**
	 * Clears the list but keeps the key, so getSymbols still lists the name, isEmpty stays false
	 * and getSymbol returns an empty list instead of null.
	 */
	public void removeSymbol(String symbolName) {
		List<ISymbol> lstEntries = _getSymbol(symbolName);
		if (lstEntries == null)
			return;
		lstEntries.clear();
	} // removeSymbol

	public boolean isEmpty() {
		return entries.isEmpty();
	}
		
	public Set<String> getSymbols() {
		return entries.keySet();
	} // getSymbols
	
	/**
	 * Returns a read-only view of the stored list, or null if the name was never added.
	 */
	public List<ISymbol> getSymbol(String name) {
		List<ISymbol> symbols = _getSymbol(name);
		return symbols != null ? Collections.unmodifiableList(symbols) : null;
	}
	
	private List<ISymbol> _getSymbol(String name) {
		return entries.get(name.toLowerCase());
	}
	
	public IScope getScope() {
		return scope;
	} // getScope
		
	public List<ISymbol> getVisibleSymbols(String name, boolean exactMatch, boolean staticContext, Access requiredAccess) {
		List<ISymbol> symbols = new ArrayList<ISymbol>();
		Matcher matcher = createCamelCaseMatcher(name, exactMatch);
		for (String symbolName : getSymbols()) {			
			List<ISymbol> entries = _getSymbol(symbolName);
			for (ISymbol ste : entries) {				
				matcher.reset(ste.getName().getFullName());
				// Multi-level unit names get a second try on their innermost part, e.g. "MI"
				// becomes "M[a-z]*I.*", which fails on "MyOutter.MyInner" but matches "MyInner".
				// Other symbols that miss are skipped.
				if (!matcher.matches()) {
					// If CompilationUnit name is multi-part (ex. MyOutter.MyInner) 
					// and previous matcher didn't match we can (additionaly) try to match
					// MyInner part of the name 
					if (ste.getTypeDeclaration() == null) {
						log.warn("getVisibleSymbols: ste name: " + ste.getName().getFullName() + " ste.getTypeDeclaration() == null");
						continue;
					} else if (ste.getTypeDeclaration().getName() == null) {
						log.warn("getVisibleSymbols: ste name: " + ste.getName().getFullName() + " ste.getTypeDeclaration().getName() == null");
						continue;
					} else if (ste instanceof CompilationUnitDeclaration && ste.getTypeDeclaration().getName().isMultiLevelName()) {
						CompilationUnitDeclaration cudTarget = (CompilationUnitDeclaration)ste;
						matcher.reset(cudTarget.getTypeDeclaration().getName().getInnermostName());
						if (!matcher.matches()) 
							continue;
					} else 
						continue;
				}
				// Symbols without modifiers are filtered only when they are variable declarations,
				// which are dropped in a static context.
				if (ste instanceof ISymbolWithModifier) {
					ISymbolWithModifier stem = (ISymbolWithModifier)ste;
					// Non-unit symbols need their STATIC modifier to equal staticContext, and
					// units are kept only in a static context. Access must also be at least as
					// open as required, e.g. required PUBLIC drops PRIVATE and DEFAULT but keeps
					// GLOBAL.
					if ( (!(ste instanceof CompilationUnitDeclaration) && staticContext != stem.getModifiers().contains(Modifiers.Modifier.STATIC)) ||
						  (!staticContext && (ste instanceof CompilationUnitDeclaration)) ||
						  !stem.getAccess().isAccessible(requiredAccess) )
						continue;
				} else if (ste instanceof VariableDeclaration && staticContext) 
					continue;
											
				symbols.add(ste);
			}
		}
		
		return symbols;
	} // getVisibleSymbols
	
	/**
	 * Null or empty matches anything. Non-exact "MyCl" becomes "My[a-z]*Cl.*", which matches
	 * "MyClass"; matching is case-sensitive. Exact input is matched literally.
	 */
	public static Matcher createCamelCaseMatcher(String rawPattern, boolean exactMatch) {
		String pattern;
		if (rawPattern == null || rawPattern.equals("")) {
			// The returned matcher has no input yet, so callers reset it with each name before
			// calling matches.
			return Pattern.compile(".*").matcher("");
		} else {
			if (!exactMatch) {
				StringBuffer patternBuf = new StringBuffer();
				for (int i = 0; i < rawPattern.length(); ++i) {
					// The first character gets no prefix, so the name must start with it. Pattern
					// characters are not escaped and keep their regex meaning.
					if (i > 0 && Character.isUpperCase(rawPattern.charAt(i)))
						patternBuf.append("[a-z]*");
					patternBuf.append(rawPattern.charAt(i));
				}
				patternBuf.append(".*");
				pattern = patternBuf.toString();
			} else {
				// Quoting makes every character literal, and matches() still requires the whole
				// name to equal the input, case included.
				pattern = Pattern.quote(rawPattern);
			}
		}
		return Pattern.compile(pattern).matcher("");
	} // createCamelCaseMatcher
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, List<ISymbol>> symbols: entries.entrySet()) {
			sb.append(symbols.getKey()).append(": [");
			for (ISymbol s: symbols.getValue()) {
				sb.append(s.getClass().getSimpleName()).append(" ").append(s.getName().getFullName()).append(", ");
			}
			sb.append("]\n");				
		}
		return sb.toString();
	}
	
	/**
	 * Compares every pair within each name's list using equals, and only logs the matches without
	 * removing anything.
	 */
	public void checkForDuplicates() {
		for (List<ISymbol> symbolsForName: this.entries.values()) {
			for (int i = 0; i < symbolsForName.size() - 1; ++i) {
				ISymbol s1 = symbolsForName.get(i);
				for (int j = i + 1; j < symbolsForName.size(); ++j) {
					ISymbol s2 = symbolsForName.get(j);
					if (s1.equals(s2)) {
						log.warn("Duplicate symbols in " + this.scope + ": " + s1 + " == " + s2);
					}
				}
			}
		}
	}
} // class SymbolTable
