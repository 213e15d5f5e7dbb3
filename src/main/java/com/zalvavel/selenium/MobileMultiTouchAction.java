/*
 * Collects MobileTouchAction gestures to be performed together and hands itself to the touch
 * screen, which reads them back through getActions.
 */
package com.zalvavel.selenium;

import com.zalvavel.selenium.api.IMobileTouchScreen;

import java.util.LinkedList;
import java.util.List;

public class MobileMultiTouchAction {

	private IMobileTouchScreen _touchScreen;

	private List<MobileTouchAction> _actions = new LinkedList<MobileTouchAction>();

	public MobileMultiTouchAction() {
	}

	public MobileMultiTouchAction(IMobileTouchScreen touchScreen) {
		_touchScreen = touchScreen;
	}

	public MobileMultiTouchAction add(MobileTouchAction action) {
		_actions.add(action);

		return this;
	}

	/**
	 * Needs both a touch screen and at least one action; the no-argument constructor leaves the
	 * screen null, so perform then throws.
	 */
	public void perform() {
		if (_touchScreen == null) {
			throw new RuntimeException("Can't perform multi touch action without touch screen");
		}
		if (_actions.isEmpty()) {
			throw new RuntimeException(
					"Multi touch action must have at least one touch action added before it can be performed");
		}

		_touchScreen.performMultiTouchAction(this);
	}

	List<MobileTouchAction> getActions() {
		return _actions;
	}
	
	void clearActions() {
		_actions.clear();
	}

}
