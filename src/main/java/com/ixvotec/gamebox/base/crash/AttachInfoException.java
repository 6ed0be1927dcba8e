/*
 * An unchecked exception that carries a block of extra text next to its message. The text is
 * either given directly or read line by line from a file while the exception is built, and
 * getAttachInfo returns it.
 */
package com.ixvotec.gamebox.base.crash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

public class AttachInfoException extends RuntimeException {
	private static final long serialVersionUID = 1945355163434843403L;
	/**
	 * Starts empty, so the file constructors give an empty string when nothing can be read.
	 */
	private String mAttachInfo = "";

	public AttachInfoException(File infoPath, String message) {
		super(message);
		readAttachInfo(infoPath);
	}

	public AttachInfoException(File infoPath, String message, Throwable cause) {
		super(message, cause);
		readAttachInfo(infoPath);
	}
	
	public AttachInfoException(String attachInfo, String message) {
        super(message);
        mAttachInfo = attachInfo;
    }

    public AttachInfoException(String attachInfo, String message, Throwable cause) {
        super(message, cause);
        mAttachInfo = attachInfo;
    }

	private void readAttachInfo(File infoPath) {
		try {
			FileInputStream fstream = new FileInputStream(infoPath);
			BufferedReader br = new BufferedReader(new FileReader(infoPath));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// Each line gets a trailing newline, so a file with lines "a" and "b" yields
				// "a\nb\n". A read error keeps what was gathered before it.
				mAttachInfo = mAttachInfo + strLine + "\n";
			}
			fstream.close();
			br.close();
		} catch (Exception e) {
			// Ignored: keep whatever has been read so far.
		}
	}

	public String getAttachInfo() {
		return mAttachInfo;
	}
}
