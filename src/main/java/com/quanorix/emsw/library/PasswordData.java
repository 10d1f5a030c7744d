package com.quanorix.emsw.library;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class PasswordData {
    /**
     * Raw map from ProtectionModule to Boolean; a module absent from it counts as unprotected.
     */
    private Map protectedModules;
    private String secondaryPassword;
    private String primaryPassword;

    public PasswordData(final FileInputStream aIn) {
        // this() runs first so that protectedModules exists before parsing or the catch block uses
        // it.
        this();
        try {
            LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                    LogConstants.flagDefault, "PasswordData.PasswordData() += entering constructor ...");
            final DataInputStream input = new DataInputStream(aIn);
            final BufferedReader reader = new BufferedReader(new InputStreamReader(input));

            LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                    LogConstants.flagDefault, "PasswordData.PasswordData() == start reading file with password data");

            String passwordLine = reader.readLine();
            if (passwordLine != null) {
                passwordLine = passwordLine.trim();
            }
            // An empty file gives null here, while an empty first line gives an empty string.
            this.setPrimaryPassword(passwordLine);

            passwordLine = reader.readLine();
            // A blank or missing second line leaves the secondary password null, which matches the
            // empty line save writes for null.
            if (passwordLine != null && passwordLine.trim().length() > 0) {
                this.setSecondaryPassword(passwordLine.trim());
            }

            String moduleLine = reader.readLine();
            String[] values;
            while (moduleLine != null) {
                values = moduleLine.split("_");
                // Lines that do not split on '_' into exactly two parts are ignored. An unknown
                // module name makes valueOf throw, which ends parsing in the catch below. Any
                // value other than "true", ignoring case, reads as false.
                if (values.length == 2) {
                    this.setModuleProtected((ProtectionModule) Enum.valueOf(ProtectionModule.class, values[0]
                            .trim()), Boolean.valueOf(values[1].trim()).booleanValue());
                }
                moduleLine = reader.readLine();
            }

            // A file with no module entries loads as having no passwords at all.
            if (this.protectedModules.size() == 0) {
                LogHelper.getInstance().logEvent(64, LogConstants.levelDefault,
                        LogConstants.flagDefault, "PasswordData.PasswordData() == myProtectedModules.size() = 0");
                this.setPrimaryPassword(null);
                this.setSecondaryPassword(null);
            }
            LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                    LogConstants.flagDefault, "PasswordData.PasswordData() -= leaving constructor ...");
        } catch (final Exception e) {
            LogHelper.getInstance().logEvent(64, LogConstants.levelErrorFlag,
                    LogConstants.flagDefault, "PasswordManager.PasswordData().catch+=" + e.getMessage());
            LogHelper.getInstance().logEvent(64, LogConstants.levelErrorFlag,
                    LogConstants.flagDefault,
                    "PasswordManager.PasswordData().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));

            // On any parse failure uninstall protection is switched on, and the passwords and
            // modules read before the error are kept.
            this.setModuleProtected(ProtectionModule.UninstallProtection, true);
            e.printStackTrace();
        }
    }

    public PasswordData() {
        LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                LogConstants.flagDefault, "PasswordData.PasswordData() += entering constructor ...");
        this.protectedModules = new HashMap();
        this.secondaryPassword = null;
        this.primaryPassword = null;
        LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                LogConstants.flagDefault, "PasswordData.PasswordData() -= leaving constructor ...");
    }

    public String getPrimaryPassword() {
        return this.primaryPassword;
    }

    public void setModuleProtected(final ProtectionModule module, final boolean protect) {
        this.protectedModules.put(module, protect);
    }

    public void setPrimaryPassword(final String aPassword) {
        this.primaryPassword = aPassword;
    }

    public boolean isModuleProtected(final ProtectionModule module) {
        final Boolean isProtected = (Boolean) this.protectedModules.get(module);
        if (isProtected == null) {
            return false;
        }
        return isProtected;
    }

    public boolean save(final FileOutputStream aOut) {
        // Without a primary password nothing is written.
        if (this.primaryPassword == null) {
            return false;
        }

        LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                LogConstants.flagDefault, "PasswordData.save() += entering method...");

        try {
            aOut.write((this.primaryPassword + '\n').getBytes());

            // a missing secondary password is stored as an empty line
            aOut.write((this.secondaryPassword == null ? "\n" : this.secondaryPassword + '\n').getBytes());

            // Module lines come out in HashMap iteration order; the reader handles them in any
            // order.
            final Set entries = this.protectedModules.entrySet();
            for (final Object entrie : entries) {
                final Map.Entry entry = (Map.Entry) entrie;
                aOut.write((((ProtectionModule) entry.getKey()).name() + "_"
                        + entry.getValue() + '\n').getBytes());
            }

        } catch (final Exception e) {
            LogHelper.getInstance().logEvent(64, LogConstants.maskError,
                    LogConstants.flagDefault, "PasswordData.save() == An Exception was thrown");
            LogHelper.getInstance().logEvent(64, LogConstants.maskError,
                    LogConstants.flagDefault, "PasswordData.save() == Exception:message = " + e.getMessage());
            LogHelper.getInstance().logEvent(64, LogConstants.maskError,
                    LogConstants.flagDefault,
                    "PasswordData.save() == Exception:stackTrace = " + LogHelper.FormatStackTrace(e.getStackTrace()));
            // Lines written before the failure remain in the stream.
            return false;
        }

        LogHelper.getInstance().logEvent(64, LogConstants.categoryGeneral,
                LogConstants.flagDefault, "PasswordData.save() -= leaving method (true)...");

        return true;
    }

    public String getSecondaryPassword() {
        return this.secondaryPassword;
    }

    public void setSecondaryPassword(final String matchPassword) {
        this.secondaryPassword = matchPassword;
    }
}
