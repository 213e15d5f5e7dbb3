/*
 * Represents a mobile element that is located by visual analysis of on-screen text or images, and
 * turns WebElement calls into device commands. Each action (click, sendKeys, getText) branches on
 * the kind of locator. Text locators send a text label. Image locators first upload the image
 * through the device's mobile driver and send the key it returns. Visual-relation locators first
 * look up the reference element, then repeat the same action on the target locator. Location and
 * size come from the application's visual analysis result after the lookup of this element's
 * locator runs again. Command failures are rethrown as RuntimeException naming the device.
 */
package com.zalvavel.selenium.visual;

import com.zalvavel.httpclient.HttpClientException;
import com.zalvavel.selenium.MobileElement;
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
 * This implementation represents a mobile visual element managed by the driver.
 */
public class MobileVisualElement extends MobileElement
{
    private static final Logger _logger = LoggerFactory.getLogger(MobileVisualElement.class);

    /**
     * Create the visual element for the visual driver.
     */
    MobileVisualElement(HttpClientCollector clients, MobileVisualApplication application, ByMobile by)
    {
        // The constructor is package-private, so only code in this package creates these elements;
        // the locator given here becomes the _by that every action below works from.
        super(clients, application, by);
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.WebElement#click()
     */
    @Override
    public void click()
    {
        click(_by);
    }

    /**
     * The application is cast to MobileVisualApplication to build the find parameters, so it must
     * be one. A locator of any other kind throws UnsupportedOperationException before any command
     * is sent.
     */
    private void click(By by)
    {
        if (by instanceof ByMobileText)
        {
            String text = ByMobileUtils.getValue((ByMobileText)by);
            
            MobileTextClickOptions options = _application.manageMobile().visualOptions().textClickOptions();
            
            // Text clicks take their parameters from the application's createTextFindParams, while
            // sendKeys and getText build theirs with the helpers in this class.
            Map<String,String> params = ((MobileVisualApplication)_application).createTextFindParams(text, options);
            
            try
            {
                // Sends the 'select' command in the 'text' category under the current execution
                // id; an HttpClientException is wrapped with the searched text and the device id.
                executeCommand(getExecutionId(), "text", "select", params);
            }
            catch (HttpClientException ex)
            {
                throw new RuntimeException("Failed to select text '" + text + "' on device " + getDeviceId(), ex);
            }
        }
        else if (by instanceof ByMobileImage)
        {
            String imagePath = ByMobileUtils.getValue((ByMobileImage)by);
            
            // The image at imagePath is uploaded again on every click, and only the key returned
            // by the driver is sent, so the error message names that key rather than the path.
            String imageKey = uploadImage(imagePath);
            
            MobileImageClickOptions options = _application.manageMobile().visualOptions().imageClickOptions();
            
            Map<String,String> params = ((MobileVisualApplication)_application).createImageFindParams(imageKey, options);

            try
            {
                executeCommand(getExecutionId(), "image", "select", params);
            }
            catch (HttpClientException ex)
            {
                throw new RuntimeException("Failed to select image '" + imageKey + "' on device " + getDeviceId(), ex);
            }
        }
        else if (by instanceof ByMobileVisualRelation)
        {
            ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;

            // The reference is looked up before the target, so if that lookup throws, the target
            // is never clicked. A target that is itself a relation recurses again, resolving each
            // reference in turn.
            findReferenceElement(byMobile);

            click(byMobile.getTargetElement());
        }
        else
        {
            throw new UnsupportedOperationException("Click with by " + by + " is not supported.");
        }
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.WebElement#sendKeys(java.lang.CharSequence[])
     */
    @Override
    public void sendKeys(CharSequence... keysToSend)
    {
        sendKeys(_by, false, keysToSend);
    }

    /**
     * Takes the same path as sendKeys but with secured set to true, which is passed down to
     * addEditSetParams for every piece of text.
     */
    @Override
    public void sendSecuredKeys(CharSequence... keysToSend)
    {
        sendKeys(_by, true, keysToSend);
    }

    private void sendKeys(By by, boolean secured, CharSequence... keysToSend)
    {
        // One secure map serves every key in this call; the relation branch leaves it unused
        // because the recursive call makes its own.
        Map<String,String> secureParams = new HashMap<String,String>();

        if (by instanceof ByMobileText)
        {
            String label = ByMobileUtils.getValue((ByMobileText)by);

            MobileTextSetOptions options = _application.manageMobile().visualOptions().textSetOptions();

            Map<String,String> params = createObjectFindByTextParams(label, options);

            // Each CharSequence sends its own 'set' command in order, reusing the same params and
            // secure maps, which addEditSetParams fills with the next text. For example,
            // sendKeys("ab", "cd") sends two commands, first with ab and then with cd. An empty
            // keysToSend sends nothing, and a failure stops the keys that remain.
            for (CharSequence text : keysToSend)
            {
                addEditSetParams(params, secureParams, text.toString(), secured);

                try
                {
                    executeCommand(getExecutionId(), "edit-text", "set", params, secureParams);
                }
                catch (HttpClientException ex)
                {
                    throw new RuntimeException("Failed to set edit with text label '" + label + "' on device " + getDeviceId(), ex);
                }
            }
        }
        else if (by instanceof ByMobileImage)
        {
            String imagePath = ByMobileUtils.getValue((ByMobileImage)by);

            // Here too the image is uploaded on each call, and its key is sent as the label of the
            // edit to set.
            String imageKey = uploadImage(imagePath);

            MobileImageSetOptions options = _application.manageMobile().visualOptions().imageSetOptions();

            Map<String,String> params = createObjectFindByImageParams(imageKey, options);

            for (CharSequence text : keysToSend)
            {
                addEditSetParams(params, secureParams, text.toString(), secured);

                try
                {
                    executeCommand(getExecutionId(), "edit-image", "set", params, secureParams);
                }
                catch (HttpClientException ex)
                {
                    throw new RuntimeException("Failed to set edit with image '" + imageKey + "' on device " + getDeviceId(), ex);
                }
            }
        }
        else if (by instanceof ByMobileVisualRelation)
        {
            ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;

            findReferenceElement(byMobile);

            sendKeys(byMobile.getTargetElement(), secured, keysToSend);
        }
        else
        {
            throw new UnsupportedOperationException("Send keys with by " + by + " is not supported.");
        }
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.SearchContext#findElement(org.openqa.selenium.By)
     */
    @Override
    public WebElement findElement(By by)
    {
        // Searches are not limited to this element: both find methods go straight to the
        // application, so the results match a search made from the application itself.
        return _application.findElement(by);
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.SearchContext#findElements(org.openqa.selenium.By)
     */
    @Override
    public List<WebElement> findElements(By by)
    {
        return _application.findElements(by);
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.WebElement#getLocation()
     */
    @Override
    public Point getLocation()
    {
        Point location = null;

        MobileRegion region = getAnalysisRegion();

        if (region != null)
        {
            // The point returned is the centre of the analysed region. For example, left 100 and
            // width 40 with top 200 and height 60 gives (120, 230). When no region is available,
            // null is returned and an error is logged.
            int x = region.getLeftValue() + Math.round(region.getWidthValue() / 2);
            int y = region.getTopValue() + Math.round(region.getHeightValue() / 2);

            location = new Point(x, y);
        }
        else
        {
            _logger.error("No region in analysis results.");
        }

        return location;
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.WebElement#getSize()
     */
    @Override
    public Dimension getSize()
    {
        Dimension dimension = null;

        MobileRegion region = getAnalysisRegion();

        if (region != null)
        {
            // The size is taken from the same region lookup as getLocation, so each call runs the
            // element search again.
            int width = region.getWidthValue();
            int height = region.getHeightValue();

            dimension = new Dimension(width, height);
        }
        else
        {
            _logger.error("No region in analysis results.");
        }

        return dimension;
    }

    /* (non-Javadoc)
     * @see org.openqa.selenium.WebElement#getText()
     */
    @Override
    public String getText()
    {
        return getText(_by);
    }

    /**
     * The edit's value is read with a 'get' command on 'edit-text' or 'edit-image', and the
     * response string from executeCommand is returned unchanged.
     */
    private String getText(By by)
    {
        if (by instanceof ByMobileText)
        {
            String label = ByMobileUtils.getValue((ByMobileText)by);

            MobileTextGetOptions options = _application.manageMobile().visualOptions().textGetOptions();

            Map<String,String> params = createObjectFindByTextParams(label, options);
            try
            {
                String text = executeCommand(getExecutionId(), "edit-text", "get", params);

                return text;
            }
            catch (HttpClientException ex)
            {
                throw new RuntimeException("Failed to get edit with text label '" + label + "' on device " + getDeviceId(), ex);
            }
        }
        else if (by instanceof ByMobileImage)
        {
            String imagePath = ByMobileUtils.getValue((ByMobileImage)by);

            String imageKey = uploadImage(imagePath);

            MobileImageGetOptions options = _application.manageMobile().visualOptions().imageGetOptions();

            Map<String,String> params = createObjectFindByImageParams(imageKey, options);

            try
            {
                String text = executeCommand(getExecutionId(), "edit-image", "get", params);

                return text;
            }
            catch (HttpClientException ex)
            {
                throw new RuntimeException("Failed to get edit with image '" + imageKey + "' on device " + getDeviceId(), ex);
            }
        }
        else if (by instanceof ByMobileVisualRelation)
        {
            ByMobileVisualRelation byMobile = (ByMobileVisualRelation)by;

            findReferenceElement(byMobile);

            String text = getText(byMobile.getTargetElement());

            return text;
        }
        else
        {
            throw new UnsupportedOperationException("Get control property with by " + by + " is not supported.");
        }
    }

    /**
     * Relation lookups need MobileVisualApplication, so this cast fails with a ClassCastException
     * if the element belongs to any other application type.
     */
    private void findReferenceElement(ByMobileVisualRelation byMobile)
    {
    	((MobileVisualApplication)_application).findReferenceElement(byMobile);
    }

    /* (non-Javadoc)
     * @see com.zalvavel.selenium.MobileElement#isDisplayed()
     */
    public boolean isDisplayed()
    {
        // The visual locators give no visibility state, so the call throws instead of returning a
        // guess.
        throw new UnsupportedOperationException("Checking display is not supported.");
    }

    /* (non-Javadoc)
     * @see com.zalvavel.selenium.MobileElement#getTagName()
     */
    public String getTagName()
    {
        throw new UnsupportedOperationException("Getting tag name is not supported.");
    }

    /* (non-Javadoc)
     * @see com.zalvavel.selenium.MobileElement#getControlProperty(java.lang.String)
     */
    @Override
    protected String getControlProperty(String property)
    {
        throw new UnsupportedOperationException("Getting control property is not supported.");
    }

    private Map<String,String> createObjectFindByTextParams(String label, MobileTextAnalysisOptions options)
    {
        // A null label is rejected before any map is built. The map starts from the device command
        // parameters, then gets the label, then the text-analysis options.
        assertParamNotNull("label", label);

        Map<String,String> params = getDeviceCommandParameters();

        params.put("label", label);

        MobileVisualTextOptionsUtils.addTextAnalysisParameters(options, params);

        return params;
    }

    private Map<String,String> createObjectFindByImageParams(String label, MobileImageAnalysisOptions options)
    {
        assertParamNotNull("label", label);

        Map<String,String> params = getDeviceCommandParameters();

        // The uploaded image key is sent under 'label', the same name the text variant uses for
        // its label.
        params.put("label", label);

        MobileVisualImageOptionsUtils.addImageAnalysisParameters(options, params);

        return params;
    }

    private void addEditSetParams(Map<String,String> params, Map<String,String> secureParams, String text, boolean secured)
    {
        // A null text is rejected, and secured is passed so that the options helper can choose
        // between the plain map and the secure map.
        assertParamNotNull("text", text);

        MobileOptionsUtils.addTextParameter(params, secureParams, secured, "text", text);
    }

    private String uploadImage(String imagePath)
    {
        // The upload goes through the device's mobile driver, and the media key it returns is what
        // image commands use to refer to the picture.
        IMobileDriver driver = _application.getDevice().getMobileDriver();

        String imageKey = driver.uploadMedia(imagePath);

        return imageKey;
    }

    private MobileRegion getAnalysisRegion()
    {
        MobileRegion region = null;

        try
        {
            // The lookup runs first so that the analysis result read next comes after it. Only
            // NoSuchElementException is caught and turned into a null region; any other exception
            // propagates to getLocation or getSize.
            findElement(_by);

            IMobileVisualAnalysisResult analysisResult = _application.getVisualAnalysisResult();

            if (analysisResult != null)
            {
                region = analysisResult.getRegion();
            }
            else
            {
                _logger.error("No analysis results found.");
            }
        }
        catch (NoSuchElementException ex)
        {
            // Element doesn't exist, return null.
            _logger.error("Element wasn't found for By " + _by + ".");
        }

        return region;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The text shows the locator, so log lines and messages identify which visual search the
        // element stands for.
        return "Mobile visual element by " + _by;
    }
}
