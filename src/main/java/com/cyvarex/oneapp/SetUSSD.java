/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvarex.oneapp;

public class SetUSSD{

}
