package com.quanorix.emsw.library;

/**
 * Declares no members. It can be used only as a type.
 */
class ReservedHolder {
}
