/*
 * Wraps a SharedPreferences so that every value becomes a string. A write turns the value into
 * text with String.valueOf, encrypts it with DataCrypt, Base64-encodes it and stores it with
 * putString. A read fetches that string, reverses the steps and parses the text back to the
 * requested type. Names are stored as they are, so contains, remove, clear and change listeners go
 * straight to the wrapped preferences. The key is read once in the constructor and used for the
 * life of the object.
 */
package com.cynotro.rf.code.Data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cynotro.rf.code.Data.Help.DataCrypt;
import com.cynotro.rf.code.Util.ViewHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Preferences whose values are stored encrypted with the device key (DataCrypt), so they can't be
 * read or edited in the preferences file. A value that does not decrypt reads as missing.
 * String sets are not supported.
 */
public class ObscuredSharedPreferences implements SharedPreferences {
	private final SharedPreferences delegate;
	private final String key;

	public ObscuredSharedPreferences(Context context, SharedPreferences delegate) {
		this.delegate = delegate;
		this.key = ViewHelper.getIMEICrypt(context.getContentResolver());
	}

	private String encrypt(String value) {
		try {
			return Base64.encodeToString(DataCrypt.Encrypt(key, value.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// An encryption failure becomes an unchecked exception when the value is put, rather
			// than writing a value that can't be read back.
			throw new IllegalStateException(e);
		}
	}

	private String decrypt(String stored) {
		if (stored == null) {
			return null;
		}
		try {
			return new String(DataCrypt.Decrypt(key, Base64.decode(stored, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			// Bad Base64, a different key or a padding failure all end here, so the getters fall
			// back to their defaults.
			return null;
		}
	}

	private String read(String name) {
		// Reads with a null default, so an absent name and an undecryptable value both reach the
		// caller as null.
		return decrypt(delegate.getString(name, null));
	}

	@Override
	public Map<String, ?> getAll() {
		Map<String, String> all = new HashMap<String, String>();
		// A value that fails to decrypt appears in the map as null rather than being left out.
		for (String name : delegate.getAll().keySet()) {
			all.put(name, read(name));
		}
		return all;
	}

	@Override
	public String getString(String name, String defValue) {
		String v = read(name);
		return v == null ? defValue : v;
	}

	@Override
	public Set<String> getStringSet(String name, Set<String> defValues) {
		throw new UnsupportedOperationException("String sets are not stored obscured");
	}

	@Override
	public int getInt(String name, int defValue) {
		String v = read(name);
		// A value that decrypts but is not a number throws NumberFormatException; only a missing
		// or undecryptable value falls back to defValue.
		return v == null ? defValue : Integer.parseInt(v);
	}

	@Override
	public long getLong(String name, long defValue) {
		String v = read(name);
		return v == null ? defValue : Long.parseLong(v);
	}

	@Override
	public float getFloat(String name, float defValue) {
		String v = read(name);
		return v == null ? defValue : Float.parseFloat(v);
	}

	@Override
	public boolean getBoolean(String name, boolean defValue) {
		String v = read(name);
		// parseBoolean gives false for any text other than "true", ignoring case.
		return v == null ? defValue : Boolean.parseBoolean(v);
	}

	@Override
	public boolean contains(String name) {
		// Counts a name as present even when its value won't decrypt, although the getters then
		// return the default.
		return delegate.contains(name);
	}

	@Override
	public Editor edit() {
		return new ObscuredEditor(delegate.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		delegate.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		delegate.unregisterOnSharedPreferenceChangeListener(listener);
	}

	private class ObscuredEditor implements Editor {
		private final Editor editor;

		ObscuredEditor(Editor editor) {
			this.editor = editor;
		}

		private Editor put(String name, Object value) {
			// Example: putInt(name, 42) stores the encrypted text "42", and getInt later parses
			// that text back to 42.
			editor.putString(name, encrypt(String.valueOf(value)));
			return this;
		}

		@Override
		public Editor putString(String name, String value) {
			if (value == null) {
				// A null string removes the name, since String.valueOf would otherwise store the
				// text "null".
				return remove(name);
			}
			return put(name, value);
		}

		@Override
		public Editor putStringSet(String name, Set<String> values) {
			throw new UnsupportedOperationException("String sets are not stored obscured");
		}

		@Override
		public Editor putInt(String name, int value) {
			return put(name, value);
		}

		@Override
		public Editor putLong(String name, long value) {
			return put(name, value);
		}

		@Override
		public Editor putFloat(String name, float value) {
			return put(name, value);
		}

		@Override
		public Editor putBoolean(String name, boolean value) {
			return put(name, value);
		}

		@Override
		public Editor remove(String name) {
			editor.remove(name);
			return this;
		}

		@Override
		public Editor clear() {
			editor.clear();
			return this;
		}

		@Override
		public boolean commit() {
			return editor.commit();
		}

		@Override
		public void apply() {
			editor.apply();
		}
	}
}
