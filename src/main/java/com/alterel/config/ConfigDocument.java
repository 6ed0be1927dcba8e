/*
 * Holds an INI document as sections in file order, each a key-value map in file order. parse and
 * load replace the whole content, save writes it back, and the getters read the maps directly.
 * load reads the whole file and hands the bytes to parse, so both report failure, or a document
 * with no section, as false.
 */
package com.alterel.config;

import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A config file in the INI form: "[section]" lines, then "key=value" lines. Blank lines and lines
 * starting with ';' or '#' are skipped.
 */
public class ConfigDocument {
	/**
	 * Section name to its keys. Both levels are LinkedHashMaps, so save writes back in the order
	 * the entries were read.
	 */
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * False, leaving the document empty, when the data holds no section.
	 */
	public boolean parse(byte[] data) {
		// Cleared first, so a failed parse never leaves the previous content behind.
		sections.clear();
		try {
			// The bytes are always read as UTF-8, the same encoding save writes.
			BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"));
			Map<String, String> current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Only whole lines count as comments; a ';' after a value stays part of the value.
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				if (line.startsWith("[") && line.endsWith("]")) {
					current = new LinkedHashMap<String, String>();
					// A repeated section name replaces the earlier map with a new one, so the
					// first section's keys are dropped. Within a section a repeated key keeps the
					// last value.
					sections.put(line.substring(1, line.length() - 1).trim(), current);
				} else if (current != null && line.indexOf('=') > 0) {
					int index = line.indexOf('=');
					current.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}
		} catch (Exception e) {
			// Content read before the error is discarded as well, so the result is all or nothing.
			sections.clear();
		}
		return !sections.isEmpty();
	}

	public boolean load(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized by file.length() at this moment. read may return fewer bytes
				// per call, so the loop fills the buffer until it is full or the stream ends.
				byte[] data = new byte[(int) file.length()];
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					if (n < 0) {
						break;
					}
					read += n;
				}
				return parse(data);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Writes the document in the form parse reads; with sync set, the write reaches the disk
	 * before this returns.
	 */
	public boolean save(File file, boolean sync) {
		StringBuilder text = new StringBuilder();
		// Only sections and keys are written. Comment and blank lines from the parsed file are not
		// kept.
		for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
			text.append('[').append(section.getKey()).append("]\n");
			for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(text.toString().getBytes("UTF-8"));
				if (sync) {
					out.getFD().sync();
				}
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getValue(String section, String key) {
		Map<String, String> values = sections.get(section);
		// Gives null both for an unknown section and for an unknown key.
		return values == null ? null : values.get(key);
	}

	public Collection<String> getSectionNames() {
		// This is the map's live key set, so removing a name from it also removes that section.
		return sections.keySet();
	}

	public Collection<String> getKeys(String section) {
		Map<String, String> values = sections.get(section);
		return values == null ? null : values.keySet();
	}
}
