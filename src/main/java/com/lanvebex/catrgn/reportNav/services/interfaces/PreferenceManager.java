package com.lanvebex.catrgn.reportNav.services.interfaces;

/**
 * Reads and writes three preference scopes: public, per-user and admin.
 */
public interface PreferenceManager {

   //Public preferences
   String readPublicProperty(String propertyName);
   /**
    * Array form of readPublicProperty for multi-valued properties.
    */
   String[] readPublicPropertyAsArray(String propertyName);
   void savePublicProperty(String propertyName, String value) throws PreferenceException;
   // UserPreferences
   String getUserPreferenceProperty(String propertyName);
   /**
    * Array form of getUserPreferenceProperty for multi-valued properties.
    */
   String[] getUserPreferencePropertyAsArray(String propertyName);
   /**
    * Writes a user preference; failures surface as PreferenceException.
    */
   void setUserPreferenceProperty(String propertyName, String value) throws PreferenceException;
   /**
    * Retrieve preference attached to the context for specified application
    */
   // Admin / Application preferences
   String readAdminProperty(String ownerId, String context, String objectId);
   /**
    * Retrieve preference attached to the context for specified application
    */
   String[] readAdminPropertyAsArray(String ownerId, String context, String objectId);
   /**
    * Save preference attached to the context for specified application
    */
   void saveAdminProperty(String propertyName, String propertyReference, String role, String preferenceToSave) throws PreferenceException;

   /**
    * Checked exception for failed preference writes.
    */
   class PreferenceException extends Exception {

      private static final long serialVersionUID = 1779549160660557282L;

      public PreferenceException(String message,Throwable cause) {
         super(message,cause);
      }

      public PreferenceException(String message) {
         super(message);
      }
   }
}
