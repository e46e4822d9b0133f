// Stand-in for the PLM platform's dictionary interface (an extension of types).
package com.lanvebex.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicInterfaceItf extends IPLMDictionaryPublicEntityItf {
}
