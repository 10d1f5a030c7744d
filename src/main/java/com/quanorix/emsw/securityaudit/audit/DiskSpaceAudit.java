/*
 * Measures free space on external storage, the data partition and RAM as percentages of their
 * totals, and compares each to a threshold set by audit(settings). doAudit measures, computes the
 * overall level with computeState, and builds a two-level result whose root also carries three
 * per-disk log records in RAM, ROM, SD card order. On a first audit with fixing enabled, it first
 * deletes files in the download cache, re-measures the SD card and ROM, and records the fix
 * outcome. buildResultFromLog rebuilds the display from disk records read through
 * LogConstants.readAuditDisk instead of measuring.
 */
package com.quanorix.emsw.securityaudit.audit;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.R;
import com.quanorix.emsw.library.LogApiAudit;
import com.quanorix.emsw.library.LogApiAuditDisk;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.PreferenceStore;
import com.quanorix.emsw.library.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiskSpaceAudit extends AuditItem {
	
	/**
	 * Percentages are whole numbers stored as floats because they come from long division;
	 * measureRam leaves -1 when meminfo cannot be read.
	 */
	float sdPercent;
	float romPercent;
	float ramPercent;
	int threshold;
	/**
	 * Byte counts; sdFree of -1 tells buildDetails there is no usable SD card.
	 */
	long sdFree = -1;
	long romFree = -1;
	long ramFree;
	long sdTotal;
	long romTotal;
	long ramTotal;
	/**
	 * Overall level from computeState. It becomes the summary entry's status, and an OK value
	 * makes cache clearing skip.
	 */
	ResultLevel state = ResultLevel.ERROR;
	/**
	 * computeState sets these to SPACE_OK_TRUE or SPACE_OK_FALSE on every run.
	 */
	int sdStatus = LogApiAudit.SPACE_OK_FALSE;
	int romStatus = LogApiAudit.SPACE_OK_FALSE;
	int ramStatus = LogApiAudit.SPACE_OK_FALSE;
	
	public DiskSpaceAudit(String monitorItem, String reason, String summary, Context context) {
		super(monitorItem, reason, summary, context);
	}
	
	@Override
	public int getMask() {
		return 8;
	}
	
	@Override
	public SecurityAuditResult doAudit(boolean isFirstAudit, boolean fix) {
		sdPercent = measureSdCard();
		romPercent = measureRom();
		ramPercent = measureRam();

		state = computeState();	
		
		// Cache clearing, and the recording of its fix outcome, happen only on a first audit with
		// fix true.
		if (isFirstAudit && fix)
			return generateResult(state, clearCacheAndFix());
		else
			return buildResult(state);		
	} 
	
	/**
	 * Maps Fixed and NotFixed to applied and not applied; any other value, including null, gives
	 * omitted.
	 */
	private int toFixOutcome(FixResult fi) {
		if (fi == FixResult.Fixed)
			return LogApiAudit.FIX_OUTCOME_APPLIED;
		else if (fi == FixResult.NotFixed)
			return LogApiAudit.FIX_OUTCOME_NOT_APPLIED;

		return LogApiAudit.FIX_OUTCOME_OMMITED;
	}
	
	private ResultLevel evaluateStatus(float percent){
		// Truncates before comparing: with threshold 20, 20.9 counts as equal and gives WARNING.
		int percentInt = (int)percent;
		return percentInt > threshold ? ResultLevel.OK : percentInt == threshold ? ResultLevel.WARNING : ResultLevel.ERROR;
	}
	
	/**
	 * Counts entries strictly above the threshold: all gives OK, none gives ERROR, and some gives
	 * WARNING. An empty list gives OK, since 0 equals the size.
	 */
	private ResultLevel evaluateListStatus(List listPercent){
		int countOK = 0;
		for(int i=0; i<listPercent.size(); i++){
			if((Float)listPercent.get(i)>threshold) countOK++;
		}
		return countOK==(listPercent.size()) ? ResultLevel.OK : countOK==0 ? ResultLevel.ERROR : ResultLevel.WARNING;
	}
	
	private SecurityAuditResult buildResult(ResultLevel result) {

		SecurityAuditResult diskRes = buildDetails();
		List items = new ArrayList();

		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace), null,	null, diskRes);
		dataEntry.setStatus(state);
		items.add(dataEntry);
		
		SecurityAuditResult result1 = new SecurityAuditResult(items, this);
		// Current status and outcome are logged as 0; the per-disk figures travel in the children
		// instead.
		result1.setValues(LogApiAudit.SA_ID_FREE_DISK_SPACE, LogApiAudit.MONITOR_ON,  0
				, threshold, 0, LogApiAudit.FIX_OUTCOME_OMMITED);
		// Each long is split into low and high 32-bit ints. For example, 5 GiB (5368709120 bytes)
		// gives low 1073741824 and high 1, and sdFree of -1 gives -1 for both halves.
		result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM), (int)(ramFree&0xffffffffL), (int)((ramFree>>>32)&0xffffffffL), (int)(ramTotal&0xffffffffL), (int)((ramTotal>>>32)&0xffffffffL), ramStatus));
		result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM), (int)(romFree&0xffffffffL), (int)((romFree>>>32)&0xffffffffL), (int)(romTotal&0xffffffffL), (int)((romTotal>>>32)&0xffffffffL), romStatus));
		result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard), (int)(sdFree&0xffffffffL), (int)((sdFree>>>32)&0xffffffffL), (int)(sdTotal&0xffffffffL), (int)((sdTotal>>>32)&0xffffffffL), sdStatus));
		return result1;
	}

	/**
	 * Builds the same tree as buildResult, plus the fix state and its log outcome. Any exception
	 * is logged and null is returned.
	 */
	private SecurityAuditResult generateResult(ResultLevel result, FixResult fix) {

		try {
			SecurityAuditResult diskRes = buildDetails();
			List items = new ArrayList();

			// size entry
			AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace), null,	null, diskRes);
			dataEntry.setStatus(state);
			items.add(dataEntry);
			SecurityAuditResult result1 = new SecurityAuditResult(items, this);
			result1.setFixState(fix);
			result1.setValues(LogApiAudit.SA_ID_FREE_DISK_SPACE, LogApiAudit.MONITOR_ON,  0, threshold, 0, toFixOutcome(fix));
			result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM), (int)(ramFree&0xffffffffL), (int)((ramFree>>>32)&0xffffffffL), (int)(ramTotal&0xffffffffL), (int)((ramTotal>>>32)&0xffffffffL), ramStatus));
			result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM), (int)(romFree&0xffffffffL), (int)((romFree>>>32)&0xffffffffL), (int)(romTotal&0xffffffffL), (int)((romTotal>>>32)&0xffffffffL), romStatus));
			result1.addChild(new LogApiAuditDisk(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard), (int)(sdFree&0xffffffffL), (int)((sdFree>>>32)&0xffffffffL), (int)(sdTotal&0xffffffffL), (int)((sdTotal>>>32)&0xffffffffL), sdStatus));
			return result1;
		} catch (Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DiskSpaceAudit.generateResult().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DiskSpaceAudit.generateResult().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));

			e.printStackTrace();
		}
		return null;
	}
	
	private float measureSdCard() {
		float percent = -1;

		// getBlockSize returns an int, but blockSize is a long, so the products below use long
		// arithmetic.
		StatFs sdStat = new StatFs(Environment.getExternalStorageDirectory().getPath());

		long blockSize = sdStat.getBlockSize();
		long freeBlocks = sdStat.getFreeBlocks();
		long totalSpaceSd = blockSize * freeBlocks;
		long totalSpaceSdc = blockSize * sdStat.getBlockCount();

		// A zero total gives 0 percent and sets sdFree to -1, so the details show no SD card.
		if (totalSpaceSdc == 0) {
			percent = 0;
			sdFree = -1;
			sdTotal = 0;
		} else {
			// Integer division happens before the float conversion: 3 GB free of 7 GB gives 42,
			// not 42.86.
			percent = (totalSpaceSd * 100) / totalSpaceSdc;
			sdFree = totalSpaceSd;
			sdTotal = totalSpaceSdc;
		}

		return percent;
	}

	private float measureRom() {
		float percent = -1;

		StatFs romStat = new StatFs(Environment.getDataDirectory()
				.getAbsolutePath());
		// The cast makes the product a long, so block size times count cannot overflow int.
		romFree = (long) romStat.getBlockSize() * romStat.getFreeBlocks();
		romTotal = (long) romStat.getBlockSize() * romStat.getBlockCount();
		percent = (romFree * 100) / romTotal;
		return percent;
	}

	private ResultLevel computeState() {
		// The per-disk log flags use a strict comparison, so a percentage equal to the threshold
		// is not OK.
		sdStatus = sdPercent>threshold ? LogApiAudit.SPACE_OK_TRUE : LogApiAudit.SPACE_OK_FALSE;
		ramStatus = ramPercent>threshold ? LogApiAudit.SPACE_OK_TRUE : LogApiAudit.SPACE_OK_FALSE;
		romStatus = romPercent>threshold ? LogApiAudit.SPACE_OK_TRUE : LogApiAudit.SPACE_OK_FALSE;
		
		// With threshold 20, ROM 50, SD 10 and RAM 30 give WARNING, and all three at 20 or below
		// give ERROR. An absent SD card has 0 %, so it alone prevents OK.
		if ((romPercent > threshold) 
				&& (sdPercent > threshold) && (ramPercent > threshold))
			return ResultLevel.OK;
		else if (
				(romPercent <= threshold) 
				&& (sdPercent <= threshold) && (ramPercent <= threshold))
			return ResultLevel.ERROR;
		else
			return ResultLevel.WARNING;
	}

	private SecurityAuditResult buildDetails() {

		// Rows come in the order SD card, ROM, RAM, threshold. Without an SD card, its row is a
		// WARNING notice with an empty value.
		List items = new ArrayList();
		// sd card
		if (sdFree != -1) // maybe that "No SD card" on device
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SDcard),
				formatSpace(sdTotal, sdFree),getResultColor(evaluateStatus(sdPercent)), false));
		else
			items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_SCcardNA),"",getResultColor(ResultLevel.WARNING), true));

		// ROM
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_ROM),
				formatSpace(romTotal, romFree),getResultColor(evaluateStatus(romPercent)), false));
		
		// RAM
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace_RAM),
				formatSpace(ramTotal, ramFree),getResultColor(evaluateStatus(ramPercent)), false));

		// treshold
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
				String.valueOf(threshold) + " %", getResultColor(ResultLevel.OK), false));

		SecurityAuditResult result1 = new SecurityAuditResult(items, this);
		return result1;
	}

	@Override
	public SecurityAuditResult buildResultFromLog(int[] values) {
		List items = new ArrayList();
		int monitor = values[(LogApiAudit.SA_ID_FREE_DISK_SPACE-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_MONITOR];
		// The threshold is taken from the log before the monitor check and replaces the configured
		// value.
		threshold  = values[(LogApiAudit.SA_ID_FREE_DISK_SPACE-1)*LogApiAudit.SA_ID_VALUE_CNT+LogApiAudit.SA_ID_VALUE_DESIRED_STATUS];
		if(monitor == 0) return null;
		LogApiAuditDisk aad = new LogApiAuditDisk();
		List listPercent = new ArrayList();
		// Reads disk records until readAuditDisk returns something other than 1, normally with a
		// fresh record object for each read.
		while(LogConstants.readAuditDisk(aad)==1){
			try{
				// A zero total size throws ArithmeticException in this long division, and that
				// disk is skipped. The continue also skips creating a new record, so the next read
				// reuses the same object.
				listPercent.add((float)(aad.getFreeSize()*100L/aad.getTotalSize()));
				// The list keeps a truncated percentage, while the row colour uses float division
				// that evaluateStatus truncates again.
				items.add(new AuditEntry(aad.strDisk, formatSpace(aad.getTotalSize(), aad.getFreeSize()),getResultColor(evaluateStatus((float)(aad.getFreeSize()*100L)/aad.getTotalSize())), true));
			}catch(ArithmeticException ex){
				continue;
			}
			aad = new LogApiAuditDisk();
		}
		items.add(new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_Treshold),
				String.valueOf(threshold) + " %", getResultColor(ResultLevel.OK), false));

		SecurityAuditResult diskRes = new SecurityAuditResult(items, this);
		List items1 = new ArrayList();
		AuditEntry dataEntry = new AuditEntry(context.getResources().getString(R.string.SecurityAudit_AuditItem_DiskSpace), null,	null, diskRes);
		// The summary level comes from the logged percentages, not from computeState.
		dataEntry.setStatus(evaluateListStatus(listPercent));
		items1.add(dataEntry);
		SecurityAuditResult result = new SecurityAuditResult(items1, this);
		return result;
	}
	
		
	@Override
	public FixResult fix(Handler guiHandler) {

		// Returns NotFixed without touching files or the handler; cache clearing runs through
		// doAudit instead.
		return FixResult.NotFixed;
	}	
		
	
	/**
	 * Lines are joined with <br>, so the text is meant for HTML display. The percentage is integer
	 * (100 * free) / total, and a zero total shows 0.
	 */
	public String formatSpace(long totalSpace, long freeSpace) {

		StringBuilder sb = new StringBuilder();

		sb.append(context.getResources().getString(R.string.SecurityAudit_AuditItem_TotalSpace)).append(" ").append(Tools.formatByteSize(totalSpace)).append("<br>")
				.append(context.getResources().getString(R.string.SecurityAudit_AuditItem_FreeSpace)).append(" ").append(Tools.formatByteSize(freeSpace)).append("<br>")
				.append(context.getResources().getString(R.string.SecurityAudit_AuditItem_Percentage)).append(" ").append(String.valueOf(totalSpace == 0 ? 0 : (100 * freeSpace) / totalSpace)).append(" %");

		return sb.toString();
	}
	
	@Override
	public String toString() {
		return summaryText;
	}

	@Override
	public void audit(PreferenceStore settings) {
		threshold = (settings.getInt("SECAUDIT_DISKAPCE_TRESHOLD_INDEX", 3) + 1) * 5;
	}
	
	public float measureRam() {
		float percent = -1;
		
		// The shell output only signals that meminfo was readable; the available amount comes from
		// Tools.getAvailableMemory.
		String cmd = Tools.executeCommand("cat /proc/meminfo");

		if (cmd != null) {

			// Both values are in kB, so they are multiplied by 1024 to get bytes; the percentage
			// uses the kB values with integer division.
			long ramTotalKb = Tools.parseMemValue(cmd, "MemTotal:");
			long ramFreeKb = Tools.getAvailableMemory();

			ramTotal = ramTotalKb * 1024;
			ramFree = ramFreeKb * 1024;

			percent = 100 * ramFreeKb / ramTotalKb;
		}
		return percent;
	}
	
	// clears the download cache, then re-measures SD card and ROM space
	public FixResult clearCacheAndFix(){
		// An already OK state counts as NotFixed, and no file is touched.
		if(state==ResultLevel.OK){
			return FixResult.NotFixed;
		}
		try { 
			File[] files = Environment.getDownloadCacheDirectory()
					.listFiles();

			// A null listing, meaning the directory is missing or unreadable, ends with NotFixed
			// without re-measuring.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// Each delete result is ignored; File.delete does not remove directories that
					// are not empty.
					files[i].delete();
				}
			}
			else {
				return FixResult.NotFixed;
			}
			

		} catch (Exception e) {
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DiskSpaceAudit.fix().catch+=" + e.getMessage());
			LogHelper.getInstance().logEvent(8, LogConstants.categoryGeneral, LogConstants.flagSecurity, "DiskSpaceAudit.fix().printStackTrace+=" + LogHelper.FormatStackTrace(e.getStackTrace()));

			if(LogFile.debugLogging) Log.e("Ems", String.valueOf(e.getMessage()));
		}
				
				// The method re-measures even after an exception. RAM is not re-measured, so its
				// previous percentage still counts in computeState, and Fixed needs all three
				// above the threshold.
				sdPercent = measureSdCard();
				romPercent = measureRom();
				state = computeState();
					
				return state == ResultLevel.OK?FixResult.Fixed:FixResult.NotFixed;
		
	}
}
