/*
 * Keeps parsed compilation units in a static map keyed by a hash of their source, where the hash
 * ignores comments and runs of whitespace, so edits to those alone still hit the same key. Each
 * entry keeps the modification stamp it was stored with, and a lookup with a different stamp drops
 * the entry and misses. Before storing, putDoc trims the map by evicting the entries with the
 * lowest stamps.
 */
package hr.alnotor.apexeditor;

import hr.alnotor.apexeditor.parser.ast.CompilationUnitDeclaration;
import hr.alnotor.apexeditor.util.LogUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApexAstCache {
	private static final Logger log = LoggerFactory.getLogger(ApexAstCache.class);

	/**
	 * Trimming starts only once the map holds more than this many entries, and it cuts the map
	 * back to exactly this many before the new entry is put.
	 */
	private static final int SIZE_LIMIT = 200;

	private static class CompilationUnitCacheEntry {
		private long modTS;
		private CompilationUnitDeclaration cud;

		CompilationUnitCacheEntry(long modTS, CompilationUnitDeclaration cud) {
			this.modTS = modTS;
			this.cud = cud;
		}
	}

	private static Map<String, CompilationUnitCacheEntry> astCache = new HashMap<String, CompilationUnitCacheEntry>();

	static CompilationUnitDeclaration getCachedAst(String docHash, long modTS) {
		long start = System.nanoTime();
		CompilationUnitCacheEntry entry = astCache.get(docHash);
		if (entry != null) {
			if (entry.modTS != modTS) {
				// document found in cache but the version is obsolete
				astCache.remove(docHash);
				LogUtil.logTime(log, "Obsolete document version found in AST cache", start, System.nanoTime());
				return null;
			} else {
				LogUtil.logTime(log, "Up to date document found in AST cache", start, System.nanoTime());
				return entry.cud;
			}
		}
		return null;
	}

	private static Pattern ptExcessSpaces = Pattern.compile("(\\s{2,})");
	// String literals are matched first and kept, so comment markers inside them stay code
	private static Pattern ptComments = Pattern.compile("('(?:\\\\.|[^'\\\\\\n])*')|(//.*\\n)|(/\\*.*?\\*/)");

	public static String getCodeHash(String code) {
		// strip comments and condense whitespace
		String sanitisedCode = ptComments.matcher(code).replaceAll("$1");
		// Any run of two or more whitespace characters, newlines included, becomes one space, and
		// single spaces stay.
		sanitisedCode = ptExcessSpaces.matcher(sanitisedCode).replaceAll(" ");

		// hash the source without comments or long whitespace
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// Reset the MD5
			messageDigest.reset();

			messageDigest.update(sanitisedCode.getBytes(Charset.forName("UTF8")));

			// Get the String
			return toHexString(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 the key falls back to the String hash of the raw, unsanitised code.
			return String.valueOf(code.hashCode());
		}
	}

	private static String toHexString(byte[] bytes) {
		StringBuffer sb = new StringBuffer();

		// Iterate through each byte of the array.
		for (int i = 0; i < bytes.length; i++) {
			// OR-ing with 0x100 forces three hex digits so the substring keeps two, zero-padded:
			// byte 0x0A gives 10a and then 0a.
			sb.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1, 3));
		}

		// Get the StringBuffer instance as a String
		return sb.toString();
	}

	static void putDoc(String docHash, long modTS, CompilationUnitDeclaration cud) {
		if (astCache.size() > SIZE_LIMIT)
			removeOldestEntries();
		astCache.put(docHash, new CompilationUnitCacheEntry(modTS, cud));
	}

	private static void removeOldestEntries() {
		long start = System.nanoTime();
		int toRemove;
		synchronized (ApexAstCache.class) {
			toRemove = astCache.size() - SIZE_LIMIT;
			if (toRemove <= 0)
				return;
			// Entries whose stamp is at or below the threshold are removed in map order, stopping
			// once toRemove are gone, so ties at the threshold are cut only as far as needed.
			long ageThreshold = findAgeThreshold(toRemove);
			Iterator<Map.Entry<String, CompilationUnitCacheEntry>> iter = astCache.entrySet().iterator();
			int removed = 0;
			while (iter.hasNext()) {
				Map.Entry<String, CompilationUnitCacheEntry> entry = iter.next();
				if (entry.getValue().modTS > ageThreshold) {
					continue;
				}
				iter.remove();
				if (++removed >= toRemove)
					break;
			}
		}
		LogUtil.logTime(log, "Reduced ast cache by " + toRemove + " entries", start, System.nanoTime());
	}

	/**
	 * Collects every entry's stamp, sorts them ascending, and picks as cut-off the stamp of the
	 * toRemove-th oldest entry.
	 */
	private static long findAgeThreshold(int toRemove) {
		long[] oldestTSs = new long[astCache.size()];
		int lastIndex = 0;
		for (CompilationUnitCacheEntry entry : astCache.values()) {
			oldestTSs[lastIndex] = entry.modTS;
			lastIndex++;
		}
		Arrays.sort(oldestTSs);
		// With stamps 3, 5, 5, 9 and toRemove 2, index 1 of the sorted array gives a threshold of
		// 5.
		return oldestTSs[toRemove - 1];
	}
}
