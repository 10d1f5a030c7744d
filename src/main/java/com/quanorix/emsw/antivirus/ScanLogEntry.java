/*
 * Holds a scan log's name and date; ScanLogDateComparator orders entries by the date.
 */
package com.quanorix.emsw.antivirus;

import java.util.Date;

public class ScanLogEntry {
    public Date date;
    public String name;

    public ScanLogEntry(String name, Date date) {
        this.name = name;
        this.date = date;
    }
}
