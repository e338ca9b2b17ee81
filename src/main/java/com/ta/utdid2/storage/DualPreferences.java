/*
 * Keeps a key-value store in private SharedPreferences mirrored into a file-backed PrefsStore in a
 * folder on external storage, opened through ExternalPrefsFactory. The constructor reads a
 * timestamp from each side and copies the whole map from the newer side to the other. It reads
 * "t", or "t2" when useSecondaryTimestamp is set, and may then stamp both sides with the current
 * time. Writes go through editors for both sides that are created on first use, and take effect
 * only when commit() runs; commit() also opens the external store if storage was mounted later.
 * Reads prefer the local value and fall back to the external one.
 */
package com.ta.utdid2.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.common.utils.StringUtils;

import java.io.File;
import java.util.Map;

/**
 * 此类封装了android SharedPreference和ExternalStorage storage的操作，使之像android.content.SharedPreference一样简洁和
 * 友好,当外部存储可读写时，利用外部存储共享数据。请确保调用方已经打开了可读或可写权限。 可记录数据提交时间戳信息，更准确的掌握数据的变化。
 */
public class DualPreferences {
	/**
	 * Sets the readable and writable flags from the storage state, opens both stores and
	 * reconciles them; with a null context neither store is opened, so nothing is copied or
	 * stamped.
	 */
	public DualPreferences(Context context, String dirName, String spName, boolean allowMigration, boolean useSecondaryTimestamp) {
		this.allowMigration = allowMigration;
		this.useSecondaryTimestamp = useSecondaryTimestamp;
		this.spName = spName;
		this.dirName = dirName;
		this.mContext = context;
		long localTime = 0L;
		long externalTime = 0L;
		if (this.mContext != null){
			// A missing "t" reads as 0.
			this.localPrefs = this.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
			localTime = this.localPrefs.getLong("t", 0L);
		}
		String state = null;
		try {
			// If getExternalStorageState throws, the failure is printed and treated like an empty
			// state, which marks external storage as neither readable nor writable.
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(state)) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				this.externalWritable = true;
				this.externalReadable = true;
			} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				this.externalReadable = true;
				this.externalWritable = false;
			} else {
				this.externalWritable = false;
				this.externalReadable = false;
			}
		} else {
			this.externalWritable = false;
			this.externalReadable = false;
		}
		// The external store is opened only with a context, a non-empty folder name and a readable
		// or writable medium, so a read-only medium still gets it opened.
		if (((this.externalReadable) || (this.externalWritable)) && (this.mContext != null) && (!StringUtils.isEmpty(dirName))) {
			this.externalFactory = openExternalStore(dirName);
			if (this.externalFactory != null) {
				try {
					// Failures while opening or syncing are swallowed and keep whatever was
					// assigned so far; for example, if open throws, externalPrefs stays null and
					// externalTime stays 0.
					this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
					externalTime = this.externalPrefs.getLong("t", 0L);
					// 外部存储打开成功后才同步两边的数据
					try {
						// In secondary mode the "t2" stamps replace the "t" values read above, and
						// a zero stamp counts as never stamped. Example: local 0 and external 500
						// copies external to local; local 500 and external 0 copies local to
						// external; 0 and 0 reaches the equality branch and copies local over
						// external.
						if (this.useSecondaryTimestamp){
							localTime = this.localPrefs.getLong("t2", 0L);
							externalTime = this.externalPrefs.getLong("t2", 0L);
							if ((localTime < externalTime) && (localTime > 0L)){
								copyLocalToExternal(this.localPrefs, this.externalPrefs);
								// Each copy is followed by reopening the target store, so the
								// field reflects the contents just committed.
								this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
							} else if ((localTime > externalTime) && (externalTime > 0L)){
								copyExternalToLocal(this.externalPrefs, this.localPrefs);
								this.localPrefs = this.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
							} else if ((localTime == 0L) && (externalTime > 0L)){
								copyExternalToLocal(this.externalPrefs, this.localPrefs);
								this.localPrefs = this.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
							} else if ((externalTime == 0L) && (localTime > 0L)){
								copyLocalToExternal(this.localPrefs, this.externalPrefs);
								this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
							} else if ((localTime == externalTime)){
								copyLocalToExternal(this.localPrefs, this.externalPrefs);
								this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
							}
						} else if (localTime > externalTime){//如果本地的时间戳大于sd上的，也就是，本地的新，而sd卡上的旧，就把prefType文件拷贝到sd上去
							copyLocalToExternal(this.localPrefs, this.externalPrefs);
							this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
						} else if (localTime < externalTime){ //而如果本地prefType文件时间戳旧就把sd上的prefType文件拷贝到xml文件
							copyExternalToLocal(this.externalPrefs, this.localPrefs);
							this.localPrefs = this.mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
						} else if (localTime == externalTime){
							copyLocalToExternal(this.localPrefs, this.externalPrefs);
							this.externalPrefs = this.externalFactory.open(spName, Context.MODE_PRIVATE);
						}
					}catch (Exception e){
						
					}
				}catch (Exception e){
					
				}
			}
		}
		// Equal non-zero stamps mean both sides already agree, so no new stamp is written.
		// Example: t=100 on both sides returns here, while t=200 local and 100 external falls
		// through after the copy.
		if ((localTime == externalTime) && (localTime != 0L || externalTime != 0L))
			return;
		long now = System.currentTimeMillis();
		// Without secondary mode "t2" is refreshed on every construction that did not return
		// above; in secondary mode it is written only when neither side had a "t2" stamp, which
		// seeds the stamps on first use.
		if ((!this.useSecondaryTimestamp) || ((this.useSecondaryTimestamp) && (localTime == 0L) && (externalTime == 0L))){
			if (this.localPrefs != null) {
				SharedPreferences.Editor editor = this.localPrefs.edit();
				editor.putLong("t2", now);
				editor.commit();
			}
			// Failures while writing the external stamp are ignored.
			try {
				if (this.externalPrefs != null) {
					PrefsStore.Editor editor = this.externalPrefs.edit();
					editor.putLong("t2", now);
					editor.commit();
				}
			}catch (Exception e) {
				
			}
		}
	}
	
	/*创建指定名称的文件夹保存外部存储xml*/
	private ExternalPrefsFactory openExternalStore(String dirName) {
		// Stores the factory in the field as well as returning it, so the field is set even when a
		// caller ignores the return value.
		File dir = getOrCreateDir(dirName);
		if (dir != null) {
			this.externalFactory = new ExternalPrefsFactory(dir.getAbsolutePath());
			return this.externalFactory;
		}
		return null;
  	}
	
	/*获取或者创建文件路径*/
	private File getOrCreateDir(String dirName) {
		File dir = Environment.getExternalStorageDirectory();
		if (dir != null) {
			// The path is the external storage root, the platform separator and dirName; the
			// directory is returned whether or not mkdirs succeeds.
			dir = new File(String.format("%s%s%s", dir.getAbsolutePath(), File.separator, dirName));
			if (!dir.exists())
			dir.mkdirs();
			return dir;
		}
		return null;
  	}
	
	/**
	 * Replaces the store's whole content with the preferences: it clears first, so keys missing
	 * locally disappear externally. Only String, Integer, Long, Float and Boolean values are
	 * copied; other types such as string sets are dropped.
	 */
	private void copyLocalToExternal(SharedPreferences preferences, PrefsStore store) {
		if ((preferences != null) && (store != null)) {
			PrefsStore.Editor editor = store.edit();
			if (editor != null) {
				editor.clear();
				for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
					String key = entry.getKey();
					
					Object value = entry.getValue();
					if ((value instanceof String))
						editor.putString(key, (String) value);
					else if ((value instanceof Integer))
						editor.putInt(key, (Integer) value);
					else if ((value instanceof Long))
						editor.putLong(key, (Long) value);
					else if ((value instanceof Float))
						editor.putFloat(key, (Float) value);
					else if ((value instanceof Boolean))
						editor.putBoolean(key, (Boolean) value);
				}
				try {
					// An exception from the external commit is swallowed here.
					editor.commit();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Works like copyLocalToExternal in the other direction: it clears the local preferences first
	 * and copies the same five value types, but here an exception from commit reaches the caller.
	 */
	private void copyExternalToLocal(PrefsStore store, SharedPreferences preferences) {
		if ((store != null) && (preferences != null)) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.clear();
				for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();
					if ((value instanceof String))
						editor.putString(key, (String) value);
					else if ((value instanceof Integer))
					editor.putInt(key, (Integer) value);
					else if ((value instanceof Long))
					editor.putLong(key, (Long) value);
					else if ((value instanceof Float))
					editor.putFloat(key, (Float) value);
					else if ((value instanceof Boolean))
					editor.putBoolean(key, (Boolean) value);
				}
				editor.commit();
		      }
		}
	}

	/**
	 * Creates each editor at most once and reuses it for later puts and removes; the external
	 * editor exists only when storage was writable at construction.
	 */
	private void prepareEditors() {
		if ((this.localEditor == null) && (this.localPrefs != null))
			this.localEditor = this.localPrefs.edit();
		if ((this.externalWritable) && (this.externalEditor == null) && (this.externalPrefs != null))
			this.externalEditor = this.externalPrefs.edit();
		// As a result, every put or remove commits the external store first.
		commitExternal();
	}

	/**
	 * Returns the external store's commit result, or false when no external store is open; when
	 * that commit fails, it falls back to a full commit().
	 */
	private boolean commitExternal() {
		if (this.externalPrefs != null) {
			boolean committed = this.externalPrefs.commit();
			if (!committed)
				commit();
			return committed;
		}
		return false;
	}

	/**
	  * Commit preferences change, it will overwrite external xml
	  * 
	  * @return true if no error occoured.
	  */
	public boolean commit() {
		//获取时间戳
		long now = System.currentTimeMillis();
		// flag becomes false when any local or external commit reports failure or the external
		// commit throws.
		boolean flag = true;
		if (localEditor != null) {
			// Only non-secondary mode refreshes "t" on commit, so that stamp tracks the last local
			// write; "t2" is not touched here.
			if ( !this.useSecondaryTimestamp && this.localPrefs != null)
				this.localEditor.putLong("t", now);
			if (!this.localEditor.commit())
				flag = false;
		}
		String state = null;
		// Reloads the local preferences after the local commit.
		if (localPrefs != null && mContext != null)
			localPrefs = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!StringUtils.isEmpty(state)) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// When storage is mounted but no external store is open yet, the store is opened
				// now and seeded: local to external normally, external to local in secondary mode.
				if (externalPrefs == null) {
					ExternalPrefsFactory factory = openExternalStore(dirName);
					//本地sd卡已挂载，且externalPrefs为空，打开外部存储并同步数据
					if (factory != null) {
						externalPrefs = factory.open(spName, Context.MODE_PRIVATE);
						if (!useSecondaryTimestamp)
							copyLocalToExternal(localPrefs, externalPrefs);
						else
							copyExternalToLocal(externalPrefs, localPrefs);
						// The new editor is kept for later puts and is committed on the next
						// commit().
						externalEditor = externalPrefs.edit();
					}
				} else {
					try {
						if (externalEditor != null && !externalEditor.commit()) {
							flag = false;
						}
					} catch (Exception e) {
						flag = false;
					}
				}
			}
			//如果sd卡为挂载状态或者SD状态为只读模式
			if (state.equals(Environment.MEDIA_MOUNTED) || (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) && (this.externalPrefs != null)){
				try {
					if (this.externalFactory != null) {
						this.externalPrefs = this.externalFactory.open(this.spName, Context.MODE_PRIVATE);
					}
				} catch (Exception e) {
				}
			}
		}
		return flag;
	}

	/**
	  * Retrieve a {@link java.lang.String} from the preferences.
	  * 
	  * @param key
	  *            Name of the preference to return.
	  * @return The value of the preference or empty string
	  */
	public String getString(String key) {
		// Commits pending external state before reading.
		commitExternal();
		if (this.localPrefs != null) {
			// An empty local value counts as missing, so an empty string stored locally lets the
			// external value through; for example, local "" and external "abc" returns "abc".
			String value = this.localPrefs.getString(key, "");
			if (!StringUtils.isEmpty(value))
				return value;
		}
		if (this.externalPrefs != null)
			return this.externalPrefs.getString(key, "");
		return "";
	}

	public void putString(String key, String value) {
		// Empty keys and the "t" stamp key are rejected; values wait in the editors until
		// commit().
		if ((!StringUtils.isEmpty(key)) && (!key.equals("t"))) {
			prepareEditors();
			if (this.localEditor != null)
				this.localEditor.putString(key, value);
			if (this.externalEditor != null)
				this.externalEditor.putString(key, value);
		}
	}
	
	/**
	 * Remove a preference from the preferences.
	 * 
	 * @param key Name of the preference to remove.
	 */
	public void remove(String key){
		// Uses the same key rules as putString, and removal also waits for commit().
		if ((!StringUtils.isEmpty(key)) && (!key.equals("t"))) {
			prepareEditors();
			if (this.localEditor != null)
				this.localEditor.remove(key);
			if (this.externalEditor != null)
				this.externalEditor.remove(key);
		}
	}

	/*获取此基本文件夹*/
	public ExternalPrefsFactory externalFactory;
	
	/*文件夹下的*/
	/*xml文件*/
	public PrefsStore externalPrefs;
	//主要用来编辑sharepreference的xml文件
	public SharedPreferences.Editor localEditor;
	
	/*主要用来编辑xml文件*/
	public PrefsStore.Editor externalEditor;
	
//	主要用来获取sharepreference的xml文件
	public SharedPreferences localPrefs = null;
	/*是否可以读取*/
	public boolean externalReadable;
	
	/*外部存储可以写数据*/
	public boolean externalWritable;
	
	/*是否允许迁移*/
	public boolean allowMigration;
	
	//基本文件夹路径
	public String dirName = "";
	
	/**
	 * May be null; then the constructor opens neither store and commit() does not reload local
	 * preferences.
	 */
	public Context mContext;
	
	//xml文件名称
	public String spName = "";
	
	/**
	 * Makes "t2" the sync stamp and stops commit() from writing "t".
	 */
	public boolean useSecondaryTimestamp;
}
