/*
 * Abstract base with no members that makes its subclasses Java Serializable.
 */
package com.quanorix.emsw.library;

import java.io.Serializable;

public abstract class BaseSerializable implements Serializable {

}
