/*
 * Packages form a tree by parent link and register with the context when constructed. Each holds
 * child packages, classes with a name index, and optional imports. A one-part class name is
 * searched in the package's own classes, then in its imports, then in the runtime's imports.
 * Longer names go to the runtime's fully-qualified lookup. The get methods return null on a miss;
 * the find methods throw.
 */
package com.lanvebex.catrgn.otscript.meta;

import com.lanvebex.catrgn.otscript.meta.exceptions.ClassNotFound;
import com.lanvebex.catrgn.otscript.meta.exceptions.PackageNotFound;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OtsPackage 
{
    public OtsPackage parent ;
    public String     name ;
    public OtsPackage[] imports ;
    /**
     * These start as shared immutable empties and must be replaced with mutable collections before
     * anything is added.
     */
    public List<OtsPackage> packages = Collections.emptyList() ;
    public List<OtsClass>     classes  = Collections.emptyList() ;
    public Map<String, OtsClass> classByName = Collections.emptyMap() ;
    
    public OtsPackage(OtsContext ctx, OtsPackage _parent, String _name)  { this(ctx, _parent, _name, null) ; }
    public OtsPackage(OtsContext ctx, OtsPackage _parent, String _name, OtsPackage[] _imports) 
    { 
        this.name    = _name ; 
        this.parent  = _parent ;
        this.imports = _imports ;
        // The fields are assigned before registration, so the context already sees the name,
        // parent and imports.
        ctx.addPackage(this) ; 
    }
    
    /**
     * For example, a root "a" with a child "b" gives "a.b".
     */
    public String fullName() { return this.parent == null ? this.name : this.parent.fullName() + "." + this.name ; }
    @Override public String toString()  { return "PACKAGE " + this.fullName() ; }

    public OtsPackage getChildPackageNamed(String _name) {
        // This is a linear scan, so on duplicate names the first match wins.
        for(OtsPackage pkg : this.packages)  if (pkg.name.equals(_name)) return pkg ;
        return null ;
    }
    public OtsPackage findChildPackageNamed(String _name) throws PackageNotFound{
        for(OtsPackage pkg : this.packages)  if (pkg.name.equals(_name)) return pkg ;
        throw new PackageNotFound(_name) ;
    }
    /**
     * A one-element path resolves only among direct children: ["x"] finds child x, while ["a","x"]
     * is resolved from the runtime, whatever this package is.
     */
    public OtsPackage findPackageNamed(OtsRuntime _otsrtm, String[] _pks) throws PackageNotFound
    { return _pks.length == 1 ? this.findChildPackageNamed(_pks[0]) : _otsrtm.findFullyNamedPackage(_pks) ; } 
    
    public OtsClass  getChildClassNamed(String _name) { return this.classByName.get(_name) ; }
    public OtsClass findChildClassNamed(String _name) throws ClassNotFound {
        OtsClass cls =  this.getChildClassNamed(_name) ;
        if (cls == null) throw new ClassNotFound(_name) ;
        return cls ;
    }
    /**
     * With null imports this returns null, and lookup falls through to the runtime's imports.
     */
    public OtsClass getImportedClassNamed(String _name) { return this.imports != null ? OtsRuntime.getImportedClassNamed(this.imports, _name) : null ; }
    
    public OtsClass findClassNamed(OtsRuntime _otsrtm, String[] _cls) throws ClassNotFound, PackageNotFound
    { return _cls.length == 1 ? this.findLocalClassNamed(_otsrtm, _cls[0]) : _otsrtm.findFullyNamedClass(_cls) ; } 
    public OtsClass findLocalClassNamed(OtsRuntime _otsrtm, String _name) throws ClassNotFound
    { 
        OtsClass cls =  this.getChildClassNamed(_name) ;
        if (cls == null) cls = this.getImportedClassNamed(_name) ;
        if (cls == null) cls = _otsrtm.getImportedClassNamed(_name) ;
        if (cls == null) throw new ClassNotFound(_name) ;
        return cls ;
    } 
}
