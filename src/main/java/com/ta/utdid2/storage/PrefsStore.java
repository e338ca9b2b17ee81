/*
 * Keeps one preference file's typed values in a HashMap. The constructor loads them from the XML
 * file if it exists, and the getters read the map. An Editor stages puts, removes and a clear; its
 * commit applies them to the map, then the store's commit rewrites the whole file. Each element's
 * name carries the value's type, so load and commit must agree on the names string, integer, long
 * and float, and boolean.
 */
package com.ta.utdid2.storage;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in one XML file, the external xml of DualPreferences. Each value keeps its
 * type, written as its element's name: <map><string name="k">v</string><long name="t" value="1"/></map>.
 */
public class PrefsStore {
	private final File file;

	/**
	 * Holds only String, Integer, Long, Float or Boolean values, the types the Editor's put
	 * methods take; commit derives each element's name from the value's class.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	PrefsStore(File file) {
		this.file = file;
		if (file.exists())
			load();
	}

	private void load() {
		try (FileInputStream in = new FileInputStream(this.file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Walks every start tag; the outer map tag and any unknown element name fall to
			// default and are skipped. For <long name="t" value="1"/>, name is t and value is "1",
			// stored as Long 1.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG)
					continue;
				String name = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				switch (parser.getName()) {
					// A string's value is the element's body text, not a value attribute.
					case "string": this.values.put(name, parser.nextText()); break;
					case "integer": this.values.put(name, Integer.valueOf(value)); break;
					case "long": this.values.put(name, Long.valueOf(value)); break;
					case "float": this.values.put(name, Float.valueOf(value)); break;
					case "boolean": this.values.put(name, Boolean.valueOf(value)); break;
					default: break;
				}
			}
		} catch (Exception e) {
			// Any parse or number failure, such as a missing value attribute reaching
			// Integer.valueOf, empties the store rather than leaving it half loaded, so every
			// getter returns its default.
			Log.w("PrefsStore", "unreadable " + this.file, e);
			this.values.clear();
		}
	}

	public long getLong(String key, long defValue) {
		// The cast throws ClassCastException when the key holds another type, for example an
		// Integer stored by putInt.
		Long value = (Long) this.values.get(key);
		return value != null ? value : defValue;
	}

	public String getString(String key, String defValue) {
		String value = (String) this.values.get(key);
		return value != null ? value : defValue;
	}

	public Map<String, ?> getAll() {
		// Returns a copy, so changing it does not change the store.
		return new HashMap<String, Object>(this.values);
	}

	public Editor edit() {
		return new Editor();
	}

	/** Writes the current values to the file; false when it can't be written. */
	public boolean commit() {
		// Truncates and rewrites the whole file from the map. When the folder does not exist the
		// stream cannot open, and commit returns false.
		try (FileOutputStream out = new FileOutputStream(this.file)) {
			XmlSerializer xml = Xml.newSerializer();
			xml.setOutput(out, "UTF-8");
			xml.startDocument("UTF-8", true);
			xml.startTag(null, "map");
			for (Map.Entry<String, Object> entry : this.values.entrySet()) {
				Object value = entry.getValue();
				// Integer becomes integer and Long becomes long, the names load switches on.
				String type = value.getClass().getSimpleName().toLowerCase();
				xml.startTag(null, type).attribute(null, "name", entry.getKey());
				if (value instanceof String)
					xml.text((String) value);
				else
					xml.attribute(null, "value", value.toString());
				xml.endTag(null, type);
			}
			xml.endTag(null, "map");
			xml.endDocument();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Changes take effect on commit(): a clear() first, whenever it was called, then each put or
	 * remove (a null value removes).
	 */
	public class Editor {
		/**
		 * A null value marks a removal, so each key keeps only its last staged change.
		 */
		private final Map<String, Object> changes = new HashMap<String, Object>();

		private boolean cleared;

		public Editor putString(String key, String value) {
			this.changes.put(key, value);
			return this;
		}

		public Editor putInt(String key, int value) {
			this.changes.put(key, value);
			return this;
		}

		public Editor putLong(String key, long value) {
			this.changes.put(key, value);
			return this;
		}

		public Editor putFloat(String key, float value) {
			this.changes.put(key, value);
			return this;
		}

		public Editor putBoolean(String key, boolean value) {
			this.changes.put(key, value);
			return this;
		}

		public Editor remove(String key) {
			this.changes.put(key, null);
			return this;
		}

		public Editor clear() {
			this.cleared = true;
			return this;
		}

		public boolean commit() {
			// Clearing before applying the changes means puts made before or after clear() in the
			// same edit both survive.
			if (this.cleared)
				values.clear();
			for (Map.Entry<String, Object> change : this.changes.entrySet()) {
				if (change.getValue() == null)
					values.remove(change.getKey());
				else
					values.put(change.getKey(), change.getValue());
			}
			// Reset so the same Editor can stage another round.
			this.changes.clear();
			this.cleared = false;
			// Writes the file even when nothing changed; the result is that of the file write.
			return PrefsStore.this.commit();
		}
	}
}
