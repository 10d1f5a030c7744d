/*
 * Tells showAskToKillDialog which list a kill request came from, so it picks that list's title and
 * message.
 */
package com.quanorix.emsw.securityaudit;

enum TaskType 
{
	Process,
	Service,
	Task
}
