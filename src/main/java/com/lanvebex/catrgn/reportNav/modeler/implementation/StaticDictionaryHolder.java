/*
 * Holds a single dictionary instance, created when the class is first initialized and shared
 * through a static field.
 */
package com.lanvebex.catrgn.reportNav.modeler.implementation;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

class StaticDictionaryHolder {
	final static IPLMDictionaryPublicItf dictionary   = new IPLMDictionaryPublicFactory().getDictionary();

}
