package com.mivolia.base.util;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ValidatorTest {

    @Test
    public void phonePasswordAndLengthRules() {
        assertTrue(Validator.isPhone("13800000001"));
        assertFalse(Validator.isPhone("23800000001"));
        assertFalse(Validator.isPhone("1380000000"));
        assertFalse(Validator.isPhone("138000000012"));
        assertFalse(Validator.isPhone("1380000000a"));
        assertFalse(Validator.isPhone(null));

        assertTrue(Validator.isPassword("abc123"));
        assertTrue(Validator.isPassword("ABCdef1234567890abcd"));
        assertFalse(Validator.isPassword("abc12"));
        assertFalse(Validator.isPassword("ABCdef1234567890abcde"));
        assertFalse(Validator.isPassword("abc 123"));
        assertFalse(Validator.isPassword("abc_123"));
        assertFalse(Validator.isPassword(null));

        assertTrue(Validator.isLengthBetween("赵一", 2, 32));
        assertFalse(Validator.isLengthBetween("赵", 2, 32));
        assertFalse(Validator.isLengthBetween(new String(new char[33]), 2, 32));
        assertTrue(Validator.isLengthWithin("x", 255));
        assertTrue(Validator.isLengthWithin(new String(new char[255]), 255));
        assertFalse(Validator.isLengthWithin("", 255));
        assertFalse(Validator.isLengthWithin(new String(new char[256]), 255));
        assertFalse(Validator.isLengthWithin(null, 255));
    }
}
