// Stand-in for the PLM platform's IPLMExpandFilter: a filter applied while expanding.
package com.lanvebex.vplm.data.interfaces;

public interface IPLMExpandFilter {
}
