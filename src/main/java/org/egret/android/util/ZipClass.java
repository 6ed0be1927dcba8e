/*
 * Extracts a zip archive into an output directory and reports progress and failures to an optional
 * listener. doUnzip first totals all entry sizes, then extracts each entry through unzipEntry in a
 * second pass, stopping at the first entry that fails. Cancellation is polled from the executor
 * registered with FrameworkUtil before each entry and after each buffer read. A stop reports
 * onError and returns false, while a complete run calls onSuccess.
 */
package org.egret.android.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.egret.egretframeworknative.FrameworkUtil;

public class ZipClass {
	private static final String FILE_NAME = "ZipClass";
	private static final int BUFFER_SIZE = 1024;
	
	public interface OnZipListener{
		public void onSuccess();
		public void onError(String errorMsg);
		
		public void onUnzipProgress(long progress, long total);
		public void onEntryProgress(String name, int index, int total);
		public void onFileProgress(int progress, int total);
	}
	/**用于临时存放字符串（相当于全局变量）**/
	private String info;
	
	/**
	 * Returns true after notifying onError when the run should stop; callers must return false
	 * right away on a true result.
	 */
	private boolean handleCancel(OnZipListener OnZipListener, String detail){
		boolean isCancel = isCancelled();
		if(isCancel){
			String msg = "unzip: 用户取消动作" + detail;
			FrameworkUtil.logInfo(FILE_NAME, msg);
			if(OnZipListener != null){
				OnZipListener.onError(FILE_NAME + ":" + msg);
			}
		}
		return isCancel;
	}

	private void handleError(OnZipListener OnZipListener, String code, String detail){
		String msg = FrameworkUtil.formatError(code, detail);
		FrameworkUtil.logError(FILE_NAME, msg);
		if(OnZipListener != null){
			OnZipListener.onError(FILE_NAME + ":" + msg);
		}
	}
	
	private boolean isCancelled(){
		ExecutorClass executor = (ExecutorClass) FrameworkUtil.getObject("executor");
		// A missing executor counts as cancelled, so extraction stops at the first check unless an
		// ExecutorClass is registered under "executor".
		return executor == null || executor.isCancelled();
	}
	
	private boolean unzipEntry(ZipFile zip, ZipEntry entry,File fOutput, OnZipListener OnZipListener) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		
		try{
			if(handleCancel(OnZipListener, info)){
				return false;
			}
			
			boolean result;
			File file = new File(fOutput, entry.getName());
			// 防止条目名中的 ".." 等路径写到输出目录之外
			String outputPath = fOutput.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// For output /data/out, an entry named ../x resolves to /data/x and fails both tests.
			// The separator suffix also rejects a sibling path such as /data/outer/x.
			if(!filePath.equals(outputPath) && !filePath.startsWith(outputPath + File.separator)){
				throw new IOException("invalid zip entry: " + entry.getName());
			}
			if(entry.isDirectory()){
				result = makeRoot(file, OnZipListener);
			}else{
				// A file entry may come before any entry for its folder, so its parent directories
				// are created here.
				boolean success = makeRoot(file.getParentFile(), OnZipListener);
				if(!success){
					result = false;
				}else{
					int zipFileProgress = 0;
					// 获取ZIP内文件长度
					int zipEntryFileSize = (int)entry.getSize();
					// 获取 zip 内部单个文件的InputStream
					is = zip.getInputStream(entry);
					// 构建写出的File 输出流
					fos = new FileOutputStream(file);

					byte[] buffer = new byte[BUFFER_SIZE];
					int bytesRead;
					while((bytesRead = is.read(buffer, 0, BUFFER_SIZE)) != -1){
						if(handleCancel(OnZipListener, info)){
							return false;
						}
						
						fos.write(buffer, 0, bytesRead);
						zipFileProgress += bytesRead;
						// 更新进度
	                    if(OnZipListener != null){
	                    	// Progress is the byte count written for this entry against its
	                    	// declared size. For example, a 3000-byte entry read in full buffers
	                    	// reports 1024, 2048 and 3000.
	                    	OnZipListener.onFileProgress(zipFileProgress, zipEntryFileSize);
	                    }
					}
					result = true;
				}
			}

			return result;
		}finally{
			FileUtil.IoClose(is);
			FileUtil.IoClose(fos);
		}
	}
	
	private boolean makeRoot(File parentFile, OnZipListener OnZipListener) {
		boolean rs = true;
		if(!parentFile.exists()){
			boolean mkdirs = parentFile.mkdirs();	
			if(!mkdirs){
				handleError(OnZipListener, "2202", parentFile.getAbsolutePath());
				rs = false;
			}
		}
		return rs;
	}

	private boolean doUnzip(File fInput, File fOutput, OnZipListener OnZipListener){
		info = String.valueOf(fInput) + "->" + String.valueOf(fOutput);

		if(fInput == null || fOutput == null){
			handleError(OnZipListener, "2200", info);
			return false;
		}

		ZipFile zip = null;
		try{
			// 打开ZIP文件
			zip = new ZipFile(fInput);
			// 获取zip内文件数量
			int zipEntryTotal = zip.size();
			
			// 所有条目解压后的总字节数
			long unzipTotal = 0;
			
			Enumeration<? extends ZipEntry> enumeration = zip.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry ze = enumeration.nextElement();
				unzipTotal += ze.getSize();
			}
			
			// 已解压的字节数
			long unzipProgress = 0;
			int currentIndex = 0;
		
			enumeration = zip.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry ze = enumeration.nextElement();
				// 更新进度
				if(OnZipListener != null){
					// The index is pre-incremented, so entries are numbered from 1 to
					// zipEntryTotal.
					OnZipListener.onEntryProgress(ze.getName(), ++currentIndex, zipEntryTotal);
				}
				boolean success = unzipEntry(zip, ze, fOutput, OnZipListener);
				if(!success){
					return false;
				}
				if(OnZipListener != null){
					// 更新进度
					unzipProgress += ze.getSize();
					OnZipListener.onUnzipProgress(unzipProgress, unzipTotal);
				}
			}

			if(OnZipListener != null){
				OnZipListener.onSuccess();	
			}
			
			return true;
		}catch(IOException ioe){
			// The path check in unzipEntry throws IOException, so a rejected entry name is also
			// reported here with code 2201.
			handleError(OnZipListener, "2201", info + ioe.getMessage());
			return false;
		}finally{
			if(zip != null){
				try {
					zip.close();
				} catch (IOException ioe) {
					FrameworkUtil.logError(FILE_NAME, ioe.getMessage());
				}
			}
		}
	}
	//--------------------------------
	// API
	//--------------------------------
	public boolean unzip(File fInput, File fOutput){
		return doUnzip(fInput, fOutput, null);
	}
	
	/**
	 * Unlike the two-argument form, this one gives its outcome only through the listener. A null
	 * listener is logged, but extraction still runs.
	 */
	public void unzip(File fInput, File fOutput, OnZipListener OnZipListener){
		if(OnZipListener == null){
			FrameworkUtil.logError(FILE_NAME, ": listener is null");
		}
		doUnzip(fInput, fOutput, OnZipListener);
	}
}
