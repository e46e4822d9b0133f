// Stand-in for the PLM server kernel API: com.matrixone.apps.common.Person.
package com.matrixone.apps.common;

public class Person {
}
