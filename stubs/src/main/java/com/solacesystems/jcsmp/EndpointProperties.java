/*
 * Stand-in for the broker maker's endpoint properties. The stand-in broker keeps only the quota;
 * permission and access type are not enforced there.
 */
package com.solacesystems.jcsmp;

public class EndpointProperties {

	private int quota;

	public void setPermission(int permission) {
	}

	public void setAccessType(int accessType) {
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	int getQuota() {
		return quota;
	}
}
