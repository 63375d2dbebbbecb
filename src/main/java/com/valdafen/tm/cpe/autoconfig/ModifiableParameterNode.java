package com.valdafen.tm.cpe.autoconfig;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.ParameterNode;
import com.valdafen.tm.cpe.core.manager.mode.autoconfig.Syntax;

/**
 * Parameter node whose value, syntax and notification settings are set from outside, as read
 * from the database or the XML models. Like ModifiableObjectNode it reports itself as not
 * validated.
 */
public class ModifiableParameterNode extends ParameterNode {

	private static final long serialVersionUID = -6164287383120443528L;

	private String mValue;

	private Syntax mSyntax;

	private boolean mHidden;

	private int mActiveNotify;

	private boolean mForcedInform;

	private String mParent;

	@Override
	public Syntax getSyntax() {
		return mSyntax;
	}

	public void setDatatype(Syntax syntax) {
		mSyntax = syntax;
	}

	@Override
	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public boolean isHidden() {
		return mHidden;
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}

	@Override
	public int getActiveNotify() {
		return mActiveNotify;
	}

	public void setActiveNotify(int activeNotify) {
		mActiveNotify = activeNotify;
	}

	@Override
	public boolean isForcedInform() {
		return mForcedInform;
	}

	public void setForcedInform(boolean forcedInform) {
		mForcedInform = forcedInform;
	}

	@Override
	public String getParent() {
		return mParent;
	}

	public void setParent(String parent) {
		mParent = parent;
	}

	@Override
	public boolean isValidate() {
		return false;
	}

	@Override
	public String toSoapXml() {
		return null;
	}

}
