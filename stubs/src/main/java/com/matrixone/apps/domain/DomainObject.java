// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.DomainObject.
package com.matrixone.apps.domain;

public class DomainObject {
}
