// Stand-in for the PLM platform's IPLMSecurityToken: the token a modeler presents.
package com.lanvebex.vplm.data.interfaces;

public interface IPLMSecurityToken {
}
