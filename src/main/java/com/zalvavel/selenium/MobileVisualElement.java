package com.zalvavel.selenium;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.api.IMobileDriver;
import com.zalvavel.selenium.api.IMobileVisualAnalysisResult;
import com.zalvavel.selenium.by.ByMobile;
import com.zalvavel.selenium.by.ByMobileImage;
import com.zalvavel.selenium.by.ByMobileText;
import com.zalvavel.selenium.by.ByMobileUtils;
import com.zalvavel.selenium.by.ByMobileVisualRelation;
import com.zalvavel.selenium.options.MobileOptionsUtils;
import com.zalvavel.selenium.options.visual.MobileRegion;
import com.zalvavel.selenium.options.visual.image.MobileImageAnalysisOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageClickOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageGetOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageSetOptions;
import com.zalvavel.selenium.options.visual.image.MobileVisualImageOptionsUtils;
import com.zalvavel.selenium.options.visual.text.MobileTextAnalysisOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextClickOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextGetOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextSetOptions;
import com.zalvavel.selenium.options.visual.text.MobileVisualTextOptionsUtils;
import com.zalvavel.selenium.util.HttpClientCollector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.NoSuchElementException;
import org.openqa.selenium.Point;
import org.openqa.selenium.WebElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A mobile visual element represents a single UI element in the a view of the visual application on a
 * real device. It can create a new element from sub elements it contains or interact with the element
 * by clicking it or typing in it.
 * 
 */
public class MobileVisualElement extends MobileElement {

	private static final Logger _logger = LoggerFactory.getLogger(MobileVisualElement.class);

	/**
	 * Creates a new mobile visual element in the given application with the given locator.
	 * 
	 * @param clients the http client collector
	 * @param application the application that contains the web element
	 * @param by the locator for the web element
	 */
	MobileVisualElement(HttpClientCollector clients, MobileVisualApplication application, ByMobile by) {
		super(clients, application, by);
	}

	@Override
	public void click() {
		// Each click locates the element again from its stored locator. No position is cached.
		click(_by);
	}

	/**
	 * Clicks the web element represented by the given by.
	 * 
	 * @param by the by for the web element
	 */
	private void click(final By by) {
		if (by instanceof ByMobileText) {
			String value = ByMobileUtils.getValue((ByMobileText)by);
			MobileTextClickOptions textClickOptions = _application.manageMobile().visualOptions().textClickOptions();
			// Reuses the application's find parameters, so a click carries the same content,
			// timeout and report parameters as a text find, with click options in place of find
			// options.
			Map<String, String> params = ((MobileVisualApplication)_application).createTextFindParams(value, textClickOptions);
			try {
				executeCommand(getExecutionId(), "text", "select", params);
			} catch (HttpClientException ex) {
				throw new RuntimeException("Failed to select text '" + value + "' on device " + _application.getDeviceId(), ex);
			}
		} else if (by instanceof ByMobileImage) {
			String value = ByMobileUtils.getValue((ByMobileImage)by);
			// The image is uploaded on every action, before the select command.
			String imageKey = uploadImage(value);
			MobileImageClickOptions options = _application.manageMobile().visualOptions().imageClickOptions();
			Map<String, String> params = ((MobileVisualApplication)_application).createImageFindParams(imageKey, options);
			try {
				executeCommand(getExecutionId(), "image", "select", params);
			} catch (HttpClientException ex) {
				throw new RuntimeException("Failed to select image '" + imageKey + "' on device " + _application.getDeviceId(), ex);
			}
		} else if (by instanceof ByMobileVisualRelation) {
			ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;
			// The reference is searched with the relation options cleared. The recursive call then
			// acts on the target with them in effect. Nested relations recurse until a text or
			// image locator is reached.
			findReferenceElement(byMobile);
			click(byMobile.getTargetElement());
		} else {
			throw new UnsupportedOperationException("Click with by " + by + " is not supported.");
		}
	}

	@Override
	public void sendKeys(CharSequence... keys) {
		sendKeys(_by, false, keys);
	}

	@Override
	public void sendSecuredKeys(CharSequence... keys) {
		sendKeys(_by, true, keys);
	}

	/**
	 * Types the given keys into the web element represented by the given by.
	 * 
	 * @param by the by for the web element
	 * @param secured whether the keys are secured keys or public keys
	 * @param keys the keys to type
	 */
	private void sendKeys(final By by, boolean secured, CharSequence... keys) {
		// One set command is sent per key sequence, reusing the same params and secured map for
		// each. For example, sendKeys("a", "b") sends two commands, the second carrying text "b".
		// With no keys, no command is sent.
		Map<String, String> securedParams = new HashMap<String, String>();
		if (by instanceof ByMobileText) {
			String value = ByMobileUtils.getValue((ByMobileText)by);
			MobileTextSetOptions options = _application.manageMobile().visualOptions().textSetOptions();
			// These params hold only the device, the label and the text analysis options. Unlike a
			// click, no timeout or report options are added.
			Map<String, String> params = createObjectFindByTextParams(value, options);
			for (CharSequence key : keys) {
				addEditSetParams(params, securedParams, key.toString(), secured);
				try {
					executeCommand(getExecutionId(), "edit-text", "set", params, securedParams);
				} catch (HttpClientException ex) {
					throw new RuntimeException("Failed to set edit with text label '" + value + "' on device " + _application.getDeviceId(), ex);
				}
			}
		} else if (by instanceof ByMobileImage) {
			String value = ByMobileUtils.getValue((ByMobileImage)by);
			String imageKey = uploadImage(value);
			MobileImageSetOptions options = _application.manageMobile().visualOptions().imageSetOptions();
			Map<String, String> params = createObjectFindByImageParams(imageKey, options);
			for (CharSequence key : keys) {
				addEditSetParams(params, securedParams, key.toString(), secured);
				try {
					executeCommand(getExecutionId(), "edit-image", "set", params, securedParams);
				} catch (HttpClientException ex) {
					throw new RuntimeException("Failed to set edit with image '" + imageKey + "' on device " + _application.getDeviceId(), ex);
				}
			}
		} else if (by instanceof ByMobileVisualRelation) {
			ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;
			findReferenceElement(byMobile);
			sendKeys(byMobile.getTargetElement(), secured, keys);
		} else {
			throw new UnsupportedOperationException("Send keys with by " + by + " is not supported.");
		}
	}

	@Override
	public WebElement findElement(By by) {
		// Searches the whole application screen, not within this element.
		return _application.findElement(by);
	}

	@Override
	public List<WebElement> findElements(By by) {
		return _application.findElements(by);
	}

	@Override
	public Point getLocation() {
		Point location = null;
		MobileRegion region = getAnalysisRegion();
		if (region != null) {
			// The point is the centre of the region. width / 2 is integer division done before
			// Math.round, so odd sizes round down: left 10 and width 101 give x 60.
			int x = region.getLeftValue() + Math.round(region.getWidthValue() / 2);
			int y = region.getTopValue() + Math.round(region.getHeightValue() / 2);
			location = new Point(x, y);
		} else {
			// A missing region yields null rather than an exception.
			_logger.error("No region in analysis results.");
		}
		return location;
	}

	@Override
	public Dimension getSize() {
		Dimension dimension = null;
		MobileRegion region = getAnalysisRegion();
		if (region != null) {
			int width = region.getWidthValue();
			int height = region.getHeightValue();
			dimension = new Dimension(width, height);
		} else {
			// As in getLocation, null is returned when no region is available.
			_logger.error("No region in analysis results.");
		}
		return dimension;
	}

	@Override
	public String getText() {
		return getText(_by);
	}

	/**
	 * Gets the text of the web element with the given by.
	 * 
	 * @param by the by for the web element
	 * @return the text of the web element
	 */
	private String getText(final By by) {
		// Reads through the edit-text get command for the field found by this label value, and
		// returns the command result unchanged.
		if (by instanceof ByMobileText) {
			String value = ByMobileUtils.getValue((ByMobileText)by);
			MobileTextGetOptions options = _application.manageMobile().visualOptions().textGetOptions();
			Map<String, String> params = createObjectFindByTextParams(value, options);
			try {
				String text = executeCommand(getExecutionId(), "edit-text", "get", params);
				return text;
			} catch (HttpClientException ex) {
				throw new RuntimeException("Failed to get edit with text label '" + value + "' on device " + _application.getDeviceId(), ex);
			}
		} else if (by instanceof ByMobileImage) {
			String value = ByMobileUtils.getValue((ByMobileImage)by);
			String imageKey = uploadImage(value);
			MobileImageGetOptions options = _application.manageMobile().visualOptions().imageGetOptions();
			Map<String, String> params = createObjectFindByImageParams(imageKey, options);
			try {
				String text = executeCommand(getExecutionId(), "edit-image", "get", params);
				return text;
			} catch (HttpClientException ex) {
				throw new RuntimeException("Failed to get edit with image '" + imageKey + "' on device " + _application.getDeviceId(), ex);
			}
		} else if (by instanceof ByMobileVisualRelation) {
			ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;
			findReferenceElement(byMobile);
			String text = getText(byMobile.getTargetElement());
			return text;
		} else {
			throw new UnsupportedOperationException("Get control property with by " + by + " is not supported.");
		}
	}

	/**
	 * Finds the reference element defined in the visual relation option associated with the
	 * visual relation by.
	 * 
	 * @param byMobile the visual relation by
	 */
	private void findReferenceElement(ByMobileVisualRelation byMobile) {
		((MobileVisualApplication)_application).findReferenceElement(byMobile);
	}

	/**
	 * Not supported
	 */
	public boolean isDisplayed() {
		throw new UnsupportedOperationException("Checking display is not supported.");
	}

	/**
	 * Not supported
	 */
	public String getTagName() {
		throw new UnsupportedOperationException("Getting tag name is not supported.");
	}

	/**
	 * Not supported
	 */
	String getControlProperty(String property) {
		throw new UnsupportedOperationException("Getting control property is not supported.");
	}

	/**
	 * Creates the parameters for an object find by text.
	 * 
	 * @param label the label that serves as the base for the object find
	 * @param options the text analysis options
	 * @return the parameters for the text object find
	 */
	private Map<String, String> createObjectFindByTextParams(String label, MobileTextAnalysisOptions options) {
		// The label is required here. Each typed text is checked separately in addEditSetParams.
		assertParamNotNull("label", label);
		Map<String, String> params = getDeviceCommandParameters();
		params.put("label", label);
		MobileVisualTextOptionsUtils.addTextAnalysisParameters(options, params);
		return params;
	}

	/**
	 * Creates the parameters for an object find by image.
	 * 
	 * @param label the label that serves as the base for the object find
	 * @param options the image analysis options
	 * @return the parameters for the image object find
	 */
	private Map<String, String> createObjectFindByImageParams(String label, MobileImageAnalysisOptions options) {
		assertParamNotNull("label", label);
		Map<String, String> params = getDeviceCommandParameters();
		params.put("label", label);
		MobileVisualImageOptionsUtils.addImageAnalysisParameters(options, params);
		return params;
	}

	/**
	 * Add the necessary parameters for an edit set command.
	 * 
	 * @param params the standard parameters
	 * @param securedParams the secured parameters
	 * @param text the text to set
	 * @param secured whether the text is a secured value
	 */
	private void addEditSetParams(Map<String, String> params, Map<String, String> securedParams, String text, boolean secured) {
		assertParamNotNull("text", text);
		MobileOptionsUtils.addTextParameter(params, securedParams, secured, "text", text);
	}

	/**
	 * Uploads the image and returns its key.
	 * 
	 * @param imageKey the key of the image
	 * @return the uploaded image key
	 */
	private String uploadImage(String imageKey) {
		// Called on every image action, so each click, set or get uploads again.
		IMobileDriver mobileDriver = _application.getDevice().getMobileDriver();
		String uploadedImageKey = mobileDriver.uploadMedia(imageKey);
		return uploadedImageKey;
	}

	/**
	 * Gets the analysis region of the web element with the current by.
	 * 
	 * @return the analysis region of the web element
	 */
	private MobileRegion getAnalysisRegion() {
		// Runs a fresh find so the application's stored analysis result belongs to this element.
		// getLocation and getSize depend on that order. A miss is logged and yields null.
		MobileRegion region = null;
		try {
			findElement(_by);
			IMobileVisualAnalysisResult analysisResult = _application.getVisualAnalysisResult();
			if (analysisResult != null) {
				region = analysisResult.getRegion();
			} else {
				_logger.error("No analysis results found.");
			}
		} catch (NoSuchElementException ex) {
			_logger.error("Element wasn't found for By " + _by + ".");
		}
		return region;
	}

	@Override
	public String toString() {
		return "Mobile visual element by " + _by;
	}
}
