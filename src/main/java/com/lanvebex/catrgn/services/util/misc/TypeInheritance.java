/*
 * Returns a type followed by the chain of types it derives from, each entry being the parent of
 * the one before, for example [type1, type2, type3, type4]. Chains are read through an MQL print
 * of up to four derived levels at a time, continuing from the fourth level until the top of the
 * chain is reached. TI_CACHE holds one TypeInformationCache per cache key, mapping each looked-up
 * type to its chain. After a lookup, each ancestor in the new chain that is not yet cached gets
 * its own entry built from the tail of that chain, so later lookups on those ancestors need no
 * query.
 */
package com.lanvebex.catrgn.services.util.misc;

import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.server.Cache;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * Compute and deliver all derived type of a specific type.
 * Hence if type1 is derived from type2 which is derived from type3 which is derived from type4 if asked type1 will return [type1, type2, type3, type4]
 *
 * This class avoid using the iterative call of Type.getDerived().<br/>
 * Cache derived in a tree use the tree above each time if asked on the same type
 *
 */
@Deprecated
public final class TypeInheritance {
    
    /**
     * compute creates one empty TypeInformationCache per cache key; the queries happen later, on
     * the first getDerived for each type.
     */
    private static Cache<TypeInformationCache> TI_CACHE = new Cache<TypeInformationCache>() {
        
        @Override
        protected TypeInformationCache compute( String key, RequestNfo request ) throws Cache.CacheException
        {
            return new TypeInformationCache();
        }
        
    };
    
    /**
     * Holds a chain whose first element is always the type the entry was built for, followed by
     * its ancestors in order.
     */
    private static final class TypeInformation {
        
        private List<String> derived;
        
        public TypeInformation(String derivedName)
        {
            derived = new ArrayList<>();
            derived.add(derivedName); // this will serves to keep the link between a specific node in the cache and the original type it
                                      // was received
        }
        
        /**
         * @param type
         * @param derivedNames
         *            a copy of the derived list of the super type
         */
        public TypeInformation(String type, List<String> derivedNames)
        {
            this(type);
            // The given names are copied into this list, so a subList view of another chain can be
            // passed safely.
            derived.addAll(derivedNames);
        }
        
        public void addDerived(String derivedName)
        {
            derived.add(derivedName);
        }
        
        public void addAllDerived(List<String> derivedNames)
        {
            derived.addAll(derivedNames);
        }
        
        public List<String> getDerived()
        {
            // The live list is returned, and getAllDerived hands it straight to callers, so any
            // change to it would appear in later results.
            return derived;
        }
    }
    
    private static final class TypeInformationCache {
        
        private static final String DERIVED1 = "derived";
        /**
         * Each extra .derived segment asks for one more level up, so one query reaches up to four
         * ancestors.
         */
        private static final String DERIVED2 = DERIVED1 + ".derived";
        private static final String DERIVED3 = DERIVED2 + ".derived";
        private static final String DERIVED4 = DERIVED3 + ".derived";

        /**
         * Replaced by a HashMap on the first miss; until then it is the shared immutable empty
         * map.
         */
        Map<String, TypeInformation> typeInfo = Collections.emptyMap();
        
        private TypeInformation getTypeInformation( String type, RequestNfo request ) throws IOException
        {
            TypeInformation ti = typeInfo.get(type);
            if (ti == null) {
                Context context = request.getProperty(Context.class);
                if( typeInfo.isEmpty() )
                {
                    typeInfo = new HashMap<>();
                }
                ti = new TypeInformation(type);
                loadDerived(context, type, ti);
                processInfo(ti);
                // Stored only after processInfo, so the entries for the ancestors are already in
                // place.
                this.typeInfo.put(type, ti);
            }
            
            return ti;
        }
        
        private void loadDerived( Context context, String type, TypeInformation ti ) throws IOException
        {
            // On the first call this is always null, since getTypeInformation loads only missing
            // types; a hit happens when recursion reaches a fourth-level ancestor that is already
            // cached.
            TypeInformation tiInCache = typeInfo.get(type);
            if (tiInCache == null) {
                try
                {
                    TclArray slDerived = MQLServices.tclPrintAdmin(context, "type", type, DERIVED1, DERIVED2, DERIVED3, DERIVED4).getArray(0);
                    List<String> result1 = slDerived.searchGroupNamed(DERIVED1).collectGroupValues();
                    if (!result1.isEmpty())
                    {
                        // Only the first value at each level is used.
                        ti.addDerived(result1.get(0));
                    }
                    
                    List<String> result2 = slDerived.searchGroupNamed(DERIVED2).collectGroupValues();
                    if (!result2.isEmpty())
                    {
                        ti.addDerived(result2.get(0));
                    }
                    
                    List<String> result3 = slDerived.searchGroupNamed(DERIVED3).collectGroupValues();
                    if (!result3.isEmpty())
                    {
                        ti.addDerived(result3.get(0));
                    }
                    
                    List<String> result4 = slDerived.searchGroupNamed(DERIVED4).collectGroupValues();
                    if (!result4.isEmpty())
                    {
                        String nextDerived = result4.get(0);
                        ti.addDerived(nextDerived);
                        // The fourth ancestor is already appended, so the recursive call continues
                        // with its parents. For example, for A with parents B, C, D, E and F, this
                        // query adds B, C, D and E, and the call on E adds F.
                        loadDerived(context, nextDerived, ti);
                    }
                }
                catch( FrameworkException e )
                {
                    // An MQL failure is logged, and the chain stops at whatever was read.
                    Logger.error(e.toString(), e);
                }
            } else {
                // Skips the first element, which is the cached type itself and has already been
                // appended.
                ti.addAllDerived(tiInCache.getDerived().subList(1, tiInCache.getDerived().size()));
            }
        }
        
        /**
         * Seeds entries for the ancestors from the chain just built. For [A, B, C, D], B gets [B,
         * C, D], then C gets [C, D], then D gets [D]; recursion stops at an ancestor that is
         * already cached or at a chain of one element.
         */
        private void processInfo( TypeInformation ti )
        {
            List<String> derived = ti.derived;
            int derivedSize = derived.size();
            if (derivedSize > 1) {
                String nextDerivedName = derived.get(1);
                TypeInformation nextInCache = typeInfo.get(nextDerivedName);
                if( nextInCache == null )
                {
                    // With only one ancestor left, the new entry holds just that type.
                    if (derivedSize == 2) {
                        nextInCache = new TypeInformation(nextDerivedName);
                    } else {
                        nextInCache = new TypeInformation(nextDerivedName, derived.subList(2, derivedSize));
                    }
                    typeInfo.put(nextDerivedName, nextInCache);
                    processInfo(nextInCache);
                }
            }
        }
        
        List<String> getDerived( RequestNfo request, String type ) throws IOException
        {
            return getTypeInformation(type, request).getDerived();
        }
    }
    
    public static List<String> getAllDerived( final RequestNfo request, final String type ) throws TypeInheritanceException
    {
        try
        {
            return TI_CACHE.get(request).getDerived(request, type);
        }
        catch( IOException e )
        {
            // Both kinds of failure are wrapped with the cause's message.
            throw new TypeInheritanceException(e.getMessage(), e);
        }
        catch( Cache.CacheException e )
        {
            throw new TypeInheritanceException(e.getMessage(), e);
        }
    }
    
    public static class TypeInheritanceException extends Exception {

        public TypeInheritanceException( String message, Throwable cause )
        {
            super(message, cause);
        }
        
    }
}
