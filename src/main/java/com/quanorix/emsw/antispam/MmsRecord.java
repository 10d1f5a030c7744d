/*
 * Holds one MMS id together with its time, which is kept as text.
 */
package com.quanorix.emsw.antispam;

public class MmsRecord {
    int id;
    String time;
}
