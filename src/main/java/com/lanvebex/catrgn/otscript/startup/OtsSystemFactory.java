/*
 * Creates an OTScript system bound to the script context it is given.
 */
package com.lanvebex.catrgn.otscript.startup;

import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.meta.OtsContext;

public interface OtsSystemFactory
{
    OtsSystem makeSystem(OtsContext context);
}
