/*
 * Creates every visual option object in one constructor: one new MobileVisualRelations and the
 * caller's scrolling options are passed by reference into the generic, text and image option
 * objects. The accessors then hand out those same objects, not copies, so callers change settings
 * in place. No setter replaces any of them, so the wiring made here holds for the life of the
 * instance.
 */
package com.zalvavel.selenium.options;

import com.zalvavel.selenium.options.visual.MobileVisualRelations;
import com.zalvavel.selenium.options.visual.image.MobileImageClickOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageFindOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageGetOptions;
import com.zalvavel.selenium.options.visual.image.MobileImageSetOptions;
import com.zalvavel.selenium.options.visual.text.MobileScreenTextOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextClickOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextFindOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextGetOptions;
import com.zalvavel.selenium.options.visual.text.MobileTextSetOptions;

/**
 * Options of the visual driver's text and image commands. All of them share the given scrolling
 * options and one set of visual relations (the generic options), so a change made through any of
 * them applies to every visual command.
 */
public class MobileVisualOptions {

	private MobileVisualGenericOptions _genericOptions;
	private MobileScreenTextOptions _screenTextOptions;
	private MobileTextFindOptions _textFindOptions;
	private MobileTextClickOptions _textClickOptions;
	private MobileTextSetOptions _textSetOptions;
	private MobileTextGetOptions _textGetOptions;
	private MobileImageFindOptions _imageFindOptions;
	private MobileImageClickOptions _imageClickOptions;
	private MobileImageSetOptions _imageSetOptions;
	private MobileImageGetOptions _imageGetOptions;

	/**
	 * None of the nine holders copies the scrollingOptions reference, so a later change made by
	 * the caller shows in all of them. If it is null, the parameter utilities skip scrolling and
	 * add nothing for it.
	 */
	public MobileVisualOptions(MobileScrollingOptions scrollingOptions) {
		// Setting a direction or inline through genericOptions().visualRelations() or any analysis
		// option's getVisualRelations() changes the relations that every later text and image
		// analysis sends.
		MobileVisualRelations visualRelations = new MobileVisualRelations();
		_genericOptions = new MobileVisualGenericOptions(visualRelations);
		// Screen-text options get no relations, so relation settings never reach the parameters of
		// a whole-screen read.
		_screenTextOptions = new MobileScreenTextOptions(scrollingOptions);
		_textFindOptions = new MobileTextFindOptions(scrollingOptions, visualRelations);
		_textClickOptions = new MobileTextClickOptions(scrollingOptions, visualRelations);
		_textSetOptions = new MobileTextSetOptions(scrollingOptions, visualRelations);
		_textGetOptions = new MobileTextGetOptions(scrollingOptions, visualRelations);
		_imageFindOptions = new MobileImageFindOptions(scrollingOptions, visualRelations);
		_imageClickOptions = new MobileImageClickOptions(scrollingOptions, visualRelations);
		_imageSetOptions = new MobileImageSetOptions(scrollingOptions, visualRelations);
		_imageGetOptions = new MobileImageGetOptions(scrollingOptions, visualRelations);
	}

	/**
	 * Returns the same object on every call, so changes made through it persist for later
	 * commands.
	 */
	public MobileVisualGenericOptions genericOptions() {
		return _genericOptions;
	}

	public MobileScreenTextOptions screenTextOptions() {
		return _screenTextOptions;
	}

	public MobileTextFindOptions textFindOptions() {
		return _textFindOptions;
	}

	public MobileTextClickOptions textClickOptions() {
		return _textClickOptions;
	}

	public MobileTextSetOptions textSetOptions() {
		return _textSetOptions;
	}

	public MobileTextGetOptions textGetOptions() {
		return _textGetOptions;
	}

	public MobileImageFindOptions imageFindOptions() {
		return _imageFindOptions;
	}

	public MobileImageClickOptions imageClickOptions() {
		return _imageClickOptions;
	}

	public MobileImageSetOptions imageSetOptions() {
		return _imageSetOptions;
	}

	public MobileImageGetOptions imageGetOptions() {
		return _imageGetOptions;
	}
}
