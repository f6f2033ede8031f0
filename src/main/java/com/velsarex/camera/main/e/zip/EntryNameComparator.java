/*
 * Orders ZipExtractor.EntryInfo entries by comparing their name strings with String.compareTo,
 * which makes the sort case-sensitive and lexicographic.
 */
package com.velsarex.camera.main.e.zip;

import java.util.Comparator;

/**
 * Compares ZipExtractor.EntryInfo objects by name.
 */
public final class EntryNameComparator implements Comparator {

	@Override
	public final int compare(Object o1, Object o2) {
		final ZipExtractor.EntryInfo entry1 = (ZipExtractor.EntryInfo) o1;
		final ZipExtractor.EntryInfo entry2 = (ZipExtractor.EntryInfo) o2;
		return entry1.name.compareTo(entry2.name);
	}

}
