package com.lanvebex.catrgn.otscript.core;

import com.lanvebex.catrgn.otscript.meta.OtsContext;
import com.lanvebex.catrgn.otscript.meta.OtsPackage;

/** OTScript's interface to system-level services. */
public interface OtsSystem {
  /** @return the system package of the current OTScript process. */
  public OtsPackage getPackage();

  /**
   * @return a per parse temporary package to store in runtime user lambda for static
   *   usage.
   */
  public OtsPackage makeTempPackage(OtsContext otsCtx);

  /** A basic system implementation (without any access to any extra information, like packages) */
  abstract class OtsBasicSystem implements OtsSystem {
    @Override
    public OtsPackage getPackage() {
      // Both defaults throw, so subclasses must override any service they support.
      throw new RuntimeException(this.getClass().getSimpleName() + " doesn't have specific package");
    }

    @Override
    public OtsPackage makeTempPackage(OtsContext otsCtx) {
      throw new RuntimeException(this.getClass().getSimpleName() + " doesn't allow temp package");
    }
  }
}
