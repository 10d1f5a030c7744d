/*
 * Callbacks that receive an antitheft Command with its arguments and remote sender, and
 * SmsCommandHandler events.
 */
package com.quanorix.emsw.library;

import com.quanorix.emsw.antitheft.commands.Command;
import com.quanorix.emsw.antitheft.commands.SmsCommandHandler;

public interface AntitheftListener {
    boolean handleAntitheftCommand(Command command, String arguments, String remoteNumber, String remoteId);

    void onAntitheftEvent(SmsCommandHandler handler);
}
