package com.quanorix.emsw.library;

/**
 * Disk entry of an audit. Each size is split into two 32-bit halves.
 */
public class LogApiAuditDisk
{
	/// CSTR
	public String strDisk; ///< Disk full path
	public int iFreeSizeLo; ///< Free size low part
	public int iFreeSizeHi; ///< Free size high part
	public int iTotalSizeLo; ///< Total size low part
	public int iTotalSizeHi; ///< Total size high part
	public int bSpaceOk; ///< Is space ok

	public LogApiAuditDisk()
	{
		strDisk = "";
		iFreeSizeLo = 0;
		iFreeSizeHi = 0;
		iTotalSizeLo = 0;
		iTotalSizeHi = 0;
		bSpaceOk = 0;
	}
	
	public LogApiAuditDisk(String strDisk, int iFreeSizeLo, int iFreeSizeHi, 
			int iTotalSizeLo, int iTotalSizeHi, int bSpaceOk)
	{
		this.strDisk = strDisk;
		this.iFreeSizeLo = iFreeSizeLo;
		this.iFreeSizeHi = iFreeSizeHi;
		this.iTotalSizeLo = iTotalSizeLo;
		this.iTotalSizeHi = iTotalSizeHi;
		this.bSpaceOk = bSpaceOk;
	}
	
	/**
	 * Joins the halves into one 64-bit value, with lo read as unsigned. Example: hi 1 and lo -1
	 * give 0x1FFFFFFFF = 8589934591. hi keeps its sign.
	 */
	public long getTotalSize()
	{
		long res = iTotalSizeHi;
		long lo = iTotalSizeLo;
		if (lo < 0)
		{
			lo += 0x100000000L;
		}
		res = (res << 32) | lo;
		return res;
	}
	
	/**
	 * Same join as getTotalSize, applied to the free-space halves.
	 */
	public long getFreeSize()
	{
		long res = iFreeSizeHi;
		long lo = iFreeSizeLo;
		if (lo < 0)
		{
			lo += 0x100000000L;
		}
		res = (res << 32) | lo;
		return res;
	}
}
