/*
 * Orders LogFileInfo entries by their time, newest first, for sorting the audit log list.
 */
package com.quanorix.emsw.securityaudit;

import java.util.Comparator;

import com.quanorix.emsw.securityaudit.audit.LogFileInfo;

class AuditLogDateComparator implements Comparator
{
	final AuditLogsActivity activity;
	
	AuditLogDateComparator( AuditLogsActivity activity )
	{
		this.activity = activity;
	}

    // Newest log first
    public int compareByDate( LogFileInfo s1, LogFileInfo s2 ) 
    { 
        // Returns only the sign of the difference, never the long difference itself. Example: s1
        // at 1000 ms and s2 at 2000 ms gives 1000, so the result is 1 and s1, the older entry,
        // sorts after s2.
        long s1during = s2.time.getTime() - s1.time.getTime();
        if ( s1during > 0 )
        {
            return 1;
        }
        if ( s1during == 0 )
        {
            return 0;
        }

        return -1;
    };

    @Override
    public int compare( Object su1, Object su2 )
    {
        // Both arguments must be LogFileInfo, or the casts throw.
        return compareByDate( (LogFileInfo) su1, (LogFileInfo) su2 );
    }
}
