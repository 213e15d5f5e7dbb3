/*
 * Mutable holder for one touch action: the type is fixed at construction, while location, duration
 * and finger are optional and stay null until their setters are called.
 */
package com.zalvavel.selenium.options.touch;

import org.openqa.selenium.Point;

public class MobileTouchActionParameter {

	private MobileTouchActionType _type;
	private Point _location;
	private Integer _duration;
	private Integer _finger;

	/**
	 * Only the action type is required; everything else is filled in through the setters.
	 */
	public MobileTouchActionParameter(MobileTouchActionType type) {
		_type = type;
	}

	public MobileTouchActionType getType() {
		return _type;
	}

	public Point getLocation() {
		return _location;
	}

	public void setLocation(Point location) {
		_location = location;
	}

	public Integer getDuration() {
		return _duration;
	}

	public void setDuration(Integer duration) {
		_duration = duration;
	}

	public Integer getFinger() {
		return _finger;
	}

	public void setFinger(Integer finger) {
		_finger = finger;
	}
	
	
}
