/*
 * Checks Syntax, which reads a template made of a type name, an optional constraint after an
 * underscore and dash-delimited arguments, then checks values against it. Every test builds its
 * Syntax through the helper below, so buildDataType has run before validate, toString or
 * getTemplate is used. An unknown type name fails while the Syntax is being built. A bad argument
 * list throws SyntaxException, which carries the expected format.
 */
package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valdafen.tm.cpe.core.manager.mode.autoconfig.datatype.DataTypeUnSupportedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The templates that SetParameterValues checks each value against. */
@RunWith(RobolectricTestRunner.class)
public class SyntaxTest {

	/**
	 * buildDataType must run before the Syntax is used, so every test goes through here, and
	 * exceptions from either step reach the test.
	 */
	private static Syntax syntax(String template) throws Exception {
		Syntax syntax = new Syntax(template);
		syntax.buildDataType();
		return syntax;
	}

	@Test
	public void templatePicksTheTypeAndItsXmlName() throws Exception {
		// toString gives only the XML type name, without the constraint or its arguments, while
		// getTemplate returns the template unchanged.
		assertEquals("string", syntax("string_size-8-").toString());
		assertEquals("unsignedInt", syntax("unsignedInt_range-1,100-").toString());
		assertEquals("boolean", syntax("boolean-true,false,0,1-").toString());
		assertEquals("string_size-8-", syntax("string_size-8-").getTemplate());
	}

	@Test
	public void stringLengthIsAnInclusiveMaximum() throws Exception {
		// size-8 allows up to eight characters: eight pass and nine fail. The empty string passes
		// because no minimum applies.
		Syntax s = syntax("string_size-8-");
		assertTrue(s.validate("12345678"));
		assertFalse(s.validate("123456789"));
		assertTrue(s.validate(""));
	}

	@Test
	public void enumerationAndBooleanMatchExactly() throws Exception {
		// Enumeration matching is case-sensitive, and the empty value is not a member. Boolean
		// accepts only its four listed spellings.
		Syntax enu = syntax("string_enu-None,Requested,Complete-");
		assertTrue(enu.validate("Requested"));
		assertFalse(enu.validate("requested"));
		assertFalse(enu.validate(""));
		Syntax bool = syntax("boolean-true,false,0,1-");
		assertTrue(bool.validate("1"));
		assertFalse(bool.validate("yes"));
	}

	@Test
	public void rangesAreInclusiveAndRejectNonNumbers() throws Exception {
		Syntax unsigned = syntax("unsignedInt_range-1,100-");
		assertTrue(unsigned.validate("1"));
		assertTrue(unsigned.validate("100"));
		assertFalse(unsigned.validate("0"));
		assertFalse(unsigned.validate("101"));
		assertFalse(unsigned.validate("ten"));
		// An empty lower bound leaves the range open below, so -5 passes even for unsignedInt.
		// Without a range, unsignedInt rejects -1 and accepts 4294967295, the largest 32-bit
		// unsigned value.
		assertTrue(syntax("unsignedInt_range-,10-").validate("-5"));
		assertTrue(syntax("int_range-1,10-").validate("10"));
		assertFalse(syntax("unsignedInt-").validate("-1"));
		assertTrue(syntax("unsignedInt-").validate("4294967295"));
	}

	@Test
	public void addressesFollowTheirFormats() throws Exception {
		Syntax ip = syntax("IPAddress-");
		assertTrue(ip.validate("192.168.1.1"));
		// An address that starts with 0 is rejected, as are one with only three parts and one with
		// an octet over 255.
		assertFalse(ip.validate("0.1.2.3"));
		assertFalse(ip.validate("1.2.3"));
		assertFalse(ip.validate("1.2.3.256"));
		Syntax mac = syntax("MACAddress-");
		assertTrue(mac.validate("00:1A:2B:3C:4D:5E"));
		// MAC hex digits must be upper case.
		assertFalse(mac.validate("00:1a:2b:3c:4d:5e"));
		Syntax list = syntax("list_size-3-");
		// list_size counts comma-separated items, so three pass and four fail.
		assertTrue(list.validate("a,b,c"));
		assertFalse(list.validate("a,b,c,d"));
		Syntax base64 = syntax("base64-");
		assertTrue(base64.validate("AAEC"));
		// Empty base64 is accepted.
		assertTrue(base64.validate(""));
	}

	@Test
	public void unknownTypeIsReportedAsUnsupported() throws Exception {
		// Type names are case-sensitive, so String_size fails like an unknown type, and so does
		// the empty template. All three give the same message.
		for (String template : new String[] { "String_size-8-", "float-", "" }) {
			try {
				syntax(template);
				fail(template);
			} catch (DataTypeUnSupportedException e) {
				assertEquals("The specified data type is not be supported currently!", e.getMessage());
			}
		}
	}

	@Test
	public void malformedTemplateThrowsItsCode() throws Exception {
		try {
			// A non-numeric bound is reported with a sample of the right format for that type.
			syntax("unsignedInt_range-a,10-").validate("5");
			fail();
		} catch (SyntaxException e) {
			assertEquals("Syntax template has error,the right format maybe :unsignedInt_range-1,100- !",
					e.getMessage());
		}
		try {
			// A template with no dash-delimited arguments at all gets the enumeration sample,
			// which ends in an ellipsis.
			syntax("string_enu").validate("x");
			fail();
		} catch (SyntaxException e) {
			assertEquals("Syntax template has error,the right format maybe :String_enu-enu1,enu2,\u2026- !",
					e.getMessage());
		}
	}
}
