// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.MultiValueSelects.
package com.matrixone.apps.domain;

public class MultiValueSelects {
}
