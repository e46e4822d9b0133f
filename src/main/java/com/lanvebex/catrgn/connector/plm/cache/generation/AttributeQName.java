package com.lanvebex.catrgn.connector.plm.cache.generation;

/**
 * A record for attribute qualified names used within business services.
 * It merely is to gather two names: a typical local name and the fully qualified name from the service.
 * @param localName Attribute local name
 * @param fullName Attribute full qualified name
 */
public record AttributeQName (String localName, String fullName) {

}
