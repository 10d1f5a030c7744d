/*
 * PasswordData stores these constants as text through name() and reads them back with
 * Enum.valueOf.
 */
package com.quanorix.emsw.library;

public enum ProtectionModule {
    Antivirus, Antispam, Antitheft, SecurityAudit, PasswordSettings, UninstallProtection, None
}
