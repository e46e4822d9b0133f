/*
 * Success status with code 200 that records the given name and value in the csrf map.
 */
package com.lanvebex.catrgn.service.schemas;

/**
 * Status for successfully completed requests
 */
public class SuccessStatus extends ResponseStatus {
	public SuccessStatus(String name, String value) {
		super(true, 200);
		this.csrf.put("name", name);
		this.csrf.put("value", value);
	}

}
