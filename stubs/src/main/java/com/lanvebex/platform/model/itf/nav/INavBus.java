// Stand-in for the PLM platform's INavBus: any navigable element (object or connection).
package com.lanvebex.platform.model.itf.nav;

public interface INavBus {
}
