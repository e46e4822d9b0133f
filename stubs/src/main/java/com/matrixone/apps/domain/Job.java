// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.Job.
package com.matrixone.apps.domain;

public class Job {
}
