/*
 * Plugs the rich text system into startup by building it against the script context it is given.
 */
package com.lanvebex.catrgn.otscript.richText;

import com.lanvebex.catrgn.otscript.core.OtsSystem;
import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.startup.OtsSystemFactory;

public class OtsRichTextSystemFactory implements OtsSystemFactory
{
    @Override
    public OtsSystem makeSystem(final OtsContext context)
    {
	return new OtsRichTextSystem(context);
    }
}
