/*
 * Declares JSON read access over an object type T, an array type U and a value type V. get and
 * getArrayIndex return a raw V, which castToJsonObject or castToJsonArray then narrows, while
 * getJsonObject, getJsonArray and the typed getters fetch and narrow in one call.
 */
package com.lanvebex.catrgn.report.modeller.documentmodel;

import java.util.Set;

public interface JsonReaderInterface <T, U, V>
{


   boolean containsKey ( T item, 
                         String key ) ;
  
   
   int getInt ( T item,
          String key ) ;
   
   V get ( T item,
          String key ) ;
  
   T castToJsonObject(V item) ;
 
   U castToJsonArray(V item) ;
  
   int getArraySize ( U array ) ;
   
   V getArrayIndex ( U array, int index ) ;
  
   T getJsonObject ( T item, String key ) ;
   
   U getJsonArray ( T item, String key ) ;
   
   String getStringFromArrayindex ( U array, int index ) ;
   T getJsonObjectFromArray ( U array, int index ) ;
  
   boolean getBoolean ( T item, String key ) ;
   
   String getStringFromJson ( T item, String key ) ;
   Set<String> getKeySet ( T item );
}
