/*
 * Locator holding a native accessibility id. It reports "accessibilityId" as both its type and its
 * control type, and its find results use the xpath default inherited from ByMobile.
 */
package com.zalvavel.selenium.by;

public class ByMobileAccessibilityId extends ByMobile {
	
    private String _accessibilityId;
	
    ByMobileAccessibilityId(String id)
    {
            _accessibilityId = id;
    }
	
	@Override
	String getType() {
		return "accessibilityId";
	}
	
	@Override
	String getControlType() {
		return "accessibilityId";
	}

	@Override
	String getValue() {
		return _accessibilityId;
	}

	@Override
	public String toString() {
		return "By.accessibilityId: " + _accessibilityId;
	}
}
