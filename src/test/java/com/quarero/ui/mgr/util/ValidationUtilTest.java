/*
 * Checks ValidationUtil's phone rule at its edges: empty passes, nine digits fail, ten and
 * eighteen digits pass, nineteen fail.
 */
package com.quarero.ui.mgr.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValidationUtilTest {
  /** Phone numbers: empty, or 10 to 18 digits whatever the separators. */
  @Test public void phoneNumberHoldsTenToEighteenDigits() {
    ValidationUtil v = new ValidationUtil();
    assertTrue(v.validateInternationalPhoneNumber(""));
    assertFalse(v.validateInternationalPhoneNumber("555-010-999"));
    // Ten digits once the plus sign, spaces, brackets and dash are ignored.
    assertTrue(v.validateInternationalPhoneNumber("+1 (555) 010-999"));
    assertTrue(v.validateInternationalPhoneNumber("123456789012345678"));
    assertFalse(v.validateInternationalPhoneNumber("1234567890123456789"));
  }
}
