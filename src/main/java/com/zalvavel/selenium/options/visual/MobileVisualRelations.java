package com.zalvavel.selenium.options.visual;

import java.util.Map;

/**
 * Relation of the searched element to the element found just before it. One instance is shared by
 * all text and image analysis options, so a change here applies to every visual find.
 */
public class MobileVisualRelations {

	private static final String DIRECTION_PARAM_NAME = "relation.direction";
	private static final String INLINE_PARAM_NAME = "relation.inline";

	private MobileVisualRelationDirection _direction;
	private MobileVisualRelationInline _inline;

	public MobileVisualRelationDirection getDirection() {
		return _direction;
	}

	public void setDirection(MobileVisualRelationDirection direction) {
		_direction = direction;
	}

	public MobileVisualRelationInline getInline() {
		return _inline;
	}

	public void setInline(MobileVisualRelationInline inline) {
		_inline = inline;
	}

	/**
	 * Adds relation.direction and relation.inline as lowercase names; an unset one adds nothing.
	 */
	public void addCommandParameters(Map<String, String> params) {
		if (_direction != null) {
			params.put(DIRECTION_PARAM_NAME, _direction.name().toLowerCase());
		}
		if (_inline != null) {
			params.put(INLINE_PARAM_NAME, _inline.name().toLowerCase());
		}
	}
}
