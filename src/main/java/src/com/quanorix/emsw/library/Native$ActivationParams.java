package com.quanorix.emsw.library;

/**
 * Argument block for Native.ScanCheckActivationCode. pExpiration and iError are outputs.
 */
public class Native$ActivationParams
{
	/// Product type
	public String strProduct;
	/// Login
	public String strLoginPssw;
	/// Activation code
	public byte[] pCode;
	/// Code length
	public int nCodeLen; 
	/// Device ID.
	public byte[] pDevId;
	/// Device ID length
	public int nDevIdLen;
	/// Out VALID: expiration date.
	public long pExpiration;
	/// Out state
	public int iError; 
}
