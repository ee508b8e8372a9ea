package com.weltenia.api.util;

/**
 * The same converter as HexHelper, under the name part of the code uses.
 */
public class DataTypeConverter extends HexHelper {
}
