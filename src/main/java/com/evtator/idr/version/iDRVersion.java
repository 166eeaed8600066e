/*
 * Holds fixed build identifiers for a reader terminal and joins model, major version and revision
 * into one dash-separated string, e.g. "IDR-READER-0100-7709".
 */
package com.evtator.idr.version;

public class iDRVersion {
	private final String svnUrl = "svn://203.0.113.10/android-app/tags/idr-reader-0100";
	private final String TerminalModel = "IDR-READER";
	private String MajorVersion = "0100";
	private final String svnRevision = "7709";
	private final String BuildTime = "20230519084304";
	
	public String getTerminalModel(){
		return TerminalModel;
	}
	
	//获取主版本号
	public String getMajorVersion(){
		// Takes the last four characters of the repository path ("0100") and stores them in the
		// field that getVersion reads.
		MajorVersion = svnUrl.substring(svnUrl.length()-4);
		return MajorVersion;
	}
	
	//获取svn版本号
	public String getSvnRevision(){
		return svnRevision;
	}
	
	//获取编译时间
	public String getBuildTime(){
		return BuildTime;
	}
	
	//获取终端版本号
	public String getVersion(){
		String sVersion = TerminalModel+"-"+  
			MajorVersion+ "-"+
			svnRevision;
		return 	sVersion;
	}
}
