/*
 * Public class with no fields, constructors or methods.
 */
package com.quanorix.emsw.library;

public class Reserved {
}
