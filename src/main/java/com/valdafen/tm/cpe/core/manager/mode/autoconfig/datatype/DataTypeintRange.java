/*
 * Checks an int value against a required "min,max" pair read after the first dash of the template.
 * It returns false for unparsable or out-of-range values and throws a syntax error for a malformed
 * template.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.SyntaxException;

/**
 * <p>
 * This class will support those TR-069 parameters that maybe have int value
 * range restrictions.
 * </p>
 */
public class DataTypeintRange extends DataType {

	int minInclusive;

	int maxInclusive;

	@Override
	public String toXmlString() {
		return "int";
	}

	@Override
	public boolean validate(String object) throws SyntaxException {

		boolean result = false;

		int intValue;
		try {
			// A null or non-int value, including one beyond the int range, returns false before
			// the template is read.
			intValue = Integer.parseInt(object);
		} catch (NumberFormatException e) {
			return result;
		}

		String[] templates = template.split("-");

		if (templates == null || templates.length < 2)
			throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);

		String[] rangs = templates[1].split(",");
		if (rangs == null || rangs.length == 0)
			throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);

		long minValue;
		long maxValue;

		if (rangs[0] == null || rangs[0].length() == 0)
			throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);

		try {
			minValue = Integer.parseInt(rangs[0]);
		} catch (NumberFormatException e) {
			throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
		}

		// The upper bound is read only when the value reaches the minimum: with template "x-1",
		// "0" returns false but "5" throws, while "x-1,10" accepts "5" and rejects "11".
		if (intValue >= minValue) {
			if (rangs.length > 1 && rangs[1] != null && rangs[1].length() != 0) {

				try {
					maxValue = Integer.parseInt(rangs[1]);

				} catch (NumberFormatException e) {
					throw new SyntaxException(
							SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
				}
				if (intValue <= maxValue)
					result = true;
			} else
				throw new SyntaxException(SyntaxException.CODE_ERROR_VALIDATE_TEMPLATE_FROMAT_INT_RANGE);
		}
		return result;
	}

}
