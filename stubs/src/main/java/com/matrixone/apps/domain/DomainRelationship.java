// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.DomainRelationship.
package com.matrixone.apps.domain;

public class DomainRelationship {
}
