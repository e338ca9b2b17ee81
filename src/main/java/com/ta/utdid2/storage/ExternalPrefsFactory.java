package com.ta.utdid2.storage;

import java.io.File;

/**
 * Opens the preference stores kept as XML files in one folder on external storage.
 */
public class ExternalPrefsFactory {
	private final File folder;

	public ExternalPrefsFactory(String folderPath) {
		this.folder = new File(folderPath);
	}

	/**
	 * The store kept in name.xml in this folder, loaded from it when it exists. The mode is taken
	 * as for Context.getSharedPreferences; the file's access is the folder's.
	 */
	public PrefsStore open(String name, int mode) {
		return new PrefsStore(new File(this.folder, name + ".xml"));
	}
}
