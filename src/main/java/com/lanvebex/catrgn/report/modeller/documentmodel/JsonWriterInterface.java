/*
 * Declares JSON building over an object type T and an array type U. newJsonObject and newJsonArray
 * create containers, add, addObject and addArray set keyed members, and the addInArray family
 * places values at an explicit index. A nested container must exist before it is attached to its
 * parent.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

public interface JsonWriterInterface <T, U> {
   
   T newJsonObject ();
  
   U newJsonArray ();
  
   void add ( T item, String key, String value ) ;
   void add ( T item, String key, boolean value ) ;
   void add ( T item, String key, int value ) ;
   void add ( T item, String key, double value ) ;
  
   void addObject ( T item, String key, T value ) ;
   void addArray ( T item, String key, U value ) ;
   
   void forceAdd ( T item, String key, String value ) ;
  
   void addInArray ( U item, String value, int index ) ;
   void addInArray ( U item, boolean value, int index ) ;
   void addInArray ( U item, int value, int index ) ;
   void addInArray ( U item, double value, int index ) ;
 
   void addArrayInArray ( U item, U value, int index ) ;

   void addObjectInArray ( U item, T value, int index ) ;
   
}
