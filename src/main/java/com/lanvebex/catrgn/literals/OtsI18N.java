package com.lanvebex.catrgn.literals;

import com.lanvebex.catrgn.i18n.I18nContext;
import com.lanvebex.catrgn.i18n.NlsString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A multi-language translation database.
 */
public class OtsI18N {

	/**
	 * A translation engine, without key covered by an I18n dataBase.
	 */
	public static interface Provider {

		/**
		 * The requested directly translated value.
		 * 
		 * @param lang - the language code to look for (such as "en")
		 * @param key - the key of the text to translate
		 * @return The translated text
		 */
		public String getValue(String lang, String key);

		/**
		 * The requested translation value.
		 * 
		 * @param lang - the language code to look for (such as "en")
		 * @param nls - the tokenized text ready to translate
		 * @return The translation text
		 */
		public String getValue(String lang, NlsString nls);
	}

	/**
	 * Keys get stable indexes shared by all languages; values holds one per-language array indexed
	 * the same way.
	 */
	final List<String> keys = new ArrayList<>();
	final Map<String, Integer> indexMap = new HashMap<>();
	
	final Map<String, String[]> values = new HashMap<>();
	
	final Provider provider;

	/**
	 * The I18n manager
	 * @param provider - a low level translate provider (no caching)
	 */
	public OtsI18N(final Provider provider) {
		this.provider = provider;
	}
	
	/**
	 * Create a direct {@link Provider} from a {@link ResourceBundle}.
	 * @param resourceBundle - the translation engine based on Java JDK ResourceBundle
	 * @return A low level provider (without cache support)
	 */
	public static Provider fromResourceBundle(ResourceBundle resourceBundle) {
		return fromResourceBundle(resourceBundle, Locale.ROOT);
	}

	/**
	 * Create a direct {@link Provider} from a specified {@link ResourceBundle}.
	 * @param resourceBundle - the translation engine based on Java JDK ResourceBundle
	 * @param locale - the specified locale
	 * @return A low level provider (without cache support)
	 */
	public static Provider fromResourceBundle(ResourceBundle resourceBundle, Locale locale) {
		return new Provider(){
			
			I18nContext i18n = new I18nResourceBundleContext(locale);
			
			@Override
			public String getValue(String lang, String key) {
				return resourceBundle.getString(key);
			}

			@Override
			public String getValue(String lang, NlsString nls) {
				return nls.get(i18n);
			}};
	}

	public Session newSession(String lang) {
		return new Session(lang);
	}
	
	public class Session {
		
		String lang;
		String[] dico;
		
		Session(String lang) {
			this.lang = lang;
			this.setLang(lang);
		}
		
		public String getLang() {
			return lang;
		}
		
		public void setLang(String l) {
			lang = l;
			dico = getOrCreateLang(l);
		}

		public String getValue(String key) {
			Integer index = indexMap.get(key);
			return getValue(index == null ? getOrCreateKey(key) : index);
		}

		public String getValue(int keyIndex) {
			// A language array created before later keys were added is shorter than keys; it is
			// grown to the current key count, and an index past that count is rejected.
			if (keyIndex >= dico.length) {
				int length = keys.size();
				if (keyIndex > length) {
					throw new ArrayIndexOutOfBoundsException("OTScript I18n key index out-of-bounds");
				}
				// The enlarged copy is kept only in this session, so the shared per-language array
				// in values stays short and other sessions grow their own copies.
				dico = Arrays.copyOf(dico, length);
			}
			String tc = dico[keyIndex];
			// Each translation is fetched from the provider once per session slot, then served
			// from dico; a null provider result is fetched again next time.
			return (tc == null) ? (dico[keyIndex] = provider.getValue(lang, keys.get(keyIndex))) : tc;
		}

		public String getValue(NlsString key) {
			return provider.getValue(lang, key);
		}
		
    }
	
    
    /**
     * Returns the translation cache for the given language, creating it if needed.
     * @param lang - the wished language code such as "en"
     * @return The cache for this language code
     */
    public synchronized String[] getOrCreateLang(String lang) {
		// Synchronized with getOrCreateKey so an array is sized against a consistent key count.
		String[] row = values.get(lang);
		if (row == null)
			values.put(lang, row = new String[keys.size()]);
		return row;
	}

	public synchronized int getOrCreateKey(String key) {
		Integer i = indexMap.get(key);
		if (i == null) {
			// New keys get the next index, so with 3 keys the fourth is indexed 3 and indexes
			// never change.
			indexMap.put(key, i = keys.size());
			keys.add(key);
		}
		return i;
	}



}
