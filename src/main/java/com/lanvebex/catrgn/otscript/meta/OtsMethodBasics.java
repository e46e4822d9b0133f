/*
 * Holds the data shared by every method descriptor: the owning class, the name, the declared
 * argument classes, how many trailing arguments are optional, bit-flag options for the method and
 * for each argument, and display metadata.
 */
package com.lanvebex.catrgn.otscript.meta;

public class OtsMethodBasics
{
    public final OtsClass implCls ;
    public final String name ;
    public OtsClass[] args ;
    public String[] argNames = null ;
    public int     nbOptArgs = 0 ;
    public boolean applyToSet = false ;
    public boolean isRule = false ;
    
    protected int methOpts = 0 ;
    protected int[] argOpts = null ;
    
    public String          location     = null ;
    public OtsStaticNlsString category    = null ;
    public OtsStaticNlsString label       = null ;
    public OtsStaticNlsString description = null ;
    
    protected OtsMethodBasics(OtsClass _implCls, String _name, OtsClass[] _args, int nbOptArgs)
    {
        this.implCls = _implCls ;
        this.name    = _name ;
        // A null argument array becomes the shared empty array, so args.length is always safe to
        // read.
        this.args    = _args != null ? _args : OtsMethod.EMPTY_ARGS ;
        this.nbOptArgs = nbOptArgs ;
    }
    /**
     * argOpts is allocated on the first set, sized to args.length, so an _argNo outside that range
     * throws. argGetOption returns false while nothing has been set.
     */
    public void argSetOption(int _argNo,  int _opt) { if (this.argOpts == null) this.argOpts = new int[this.args.length] ; this.argOpts[_argNo] |= _opt ; }
    public boolean argGetOption(int _argNo,  int _opt) { return ((this.argOpts != null) && ((this.argOpts[_argNo] & _opt) != 0)) ; }
    public void methSetOption(int _opt) { this.methOpts |= _opt ; }
    public boolean methGetOption(int _opt) { return (this.methOpts & _opt) != 0 ; }
    /**
     * For example, with 3 args and nbOptArgs 1: a count of 4 gives 1, a count of 1 gives -1, and 2
     * or 3 give 0.
     */
    public int compareArgCount(int _argCnt) 
    {
        return  (_argCnt > this.args.length)             ?  1 : 
                (_argCnt < (this.args.length-this.nbOptArgs)) ? -1 : 0 ;
    }
}
