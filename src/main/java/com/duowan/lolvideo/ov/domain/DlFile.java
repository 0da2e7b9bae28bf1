/*
 * Serializable record of one downloaded file: its final and temporary names, two sizes and
 * download time.
 */
package com.duowan.lolvideo.ov.domain;

import java.io.Serializable;

public class DlFile implements Serializable {
	private static final long serialVersionUID = 12512L;
	public String fileName;
	public String tempFileName;
	public long size;
	public long length;
	public long dl_time;
}
