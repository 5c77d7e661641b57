/*
 * Reads whole files or streams into byte arrays and writes byte arrays to files, reporting errors
 * through Utils.showMsg instead of throwing. The path-based read opens the file and hands the
 * stream to the stream-based read, which closes it when done. Failures yield null on read and a
 * deleted file on write.
 */
package org.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写的工具类
 * 
 */
public class FileUtils {
	/**
	 * 从字节输入流中利用缓冲流读取数据
	 * @param is : 字节输入流
	 * @return 字节数组；null表示未从输入流中读取到数据
	 */
	public static byte[] readFile(InputStream is) {
		byte[] mem = null;
		if (is != null) {
			ByteArrayOutputStream bos = null;
			try {
				bos = new ByteArrayOutputStream();
				int len = -1;
				// Each read fills at most this 1 MiB chunk; the output keeps growing until end of
				// stream, so the whole content is held in memory.
				byte[] buff = new byte[1048576];
				while ((len = is.read(buff)) != -1) {
					bos.write(buff, 0, len);
				}

				mem = bos.toByteArray();
			} catch (Exception e) {
				Utils.showMsg("读取文件出错:"+e.getMessage());
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e2) {}
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {}
				}
			}
		}

		return mem;
	}

	/**
	 * 根据文件名，从缓冲区读取文件中的值
	 * @param fileName : 目标文件名
	 * @return 字节数组；null表示未从输入流中读取到数据
	 */
	public static byte[] readFile(final String fileName) {
		byte[] buff = null;
		File f = new File(fileName);
		if (f.exists()) {
			FileInputStream fis = null;

			try {
				fis = new FileInputStream(f);
			} catch (Exception e) {
				Utils.showMsg("没看见文件:"+e.getMessage());
			}

			// If opening failed, fis is null and readFile(InputStream) then returns null.
			buff = readFile(fis);
		}
		
		return buff;
	}

	/**
	 * 将指定内容写入到指定路径的文件中
	 * @param fileBuf : 需要写入文件的内容
	 * @param savePath : 文件保存的路径
	 */
	public static void wirteFile(byte[] fileBuf, String savePath) {
		File f = new File(savePath);
		// Creates missing parent folders first, since FileOutputStream does not create them.
		f.getParentFile().mkdirs();

		OutputStream os = null;
		try {
			os = new FileOutputStream(f);
			os.write(fileBuf);
		} catch (Exception e) {
			Utils.showMsg("写入文件出错:"+e.getMessage());
			// A part-written file would be read back as the whole one.
			f.delete();
		} finally {
			if (null != os) {
				try {
					os.flush();
					os.close();
				} catch (Exception e) {}
			}
		}
	}
}
