package com.zalvavel.selenium.options;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MobileOptionsUtilsTest {

	@Test
	public void securedTextGoesOnlyIntoSecuredParameters() {
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String> securedParams = new HashMap<String, String>();

		MobileOptionsUtils.addTextParameter(params, securedParams, true, "text", "secret");
		assertEquals("secret", securedParams.get("text"));
		assertFalse(params.containsKey("text"));

		securedParams.clear();
		MobileOptionsUtils.addTextParameter(params, securedParams, false, "text", "plain");
		assertEquals("plain", params.get("text"));
		assertTrue(securedParams.isEmpty());
	}
}
