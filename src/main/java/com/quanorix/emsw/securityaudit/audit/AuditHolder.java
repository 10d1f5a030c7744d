/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.quanorix.emsw.securityaudit.audit;

class AuditHolder {

}
