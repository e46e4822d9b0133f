// Stand-in for the PLM platform's INavBusObject: a navigable business object.
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject extends INavBus {
}
