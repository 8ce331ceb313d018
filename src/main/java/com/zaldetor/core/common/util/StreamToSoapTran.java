/*
 * Converts strings and input streams into Base64 text, optionally deflate-compressing them first,
 * and decodes that text back. The compressing methods write zlib data at the highest level, which
 * strUnZipToByte and strUnZip inflate after MIME Base64 decoding. StreamToBase64 and
 * StreamZipToBase64 read a whole stream into memory through the shared buffer field.
 * StreamFixZipToBase64 instead returns one independently compressed chunk per call and reports the
 * next offset, so a caller loops until it returns null. That method also replaces the buffer with
 * one of readSize bytes, which later calls on the same instance keep using.
 */
package com.zaldetor.core.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpConstants;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


/**
 * 将输入数据流中的数据转换为Base64字符串格式.
 * <ul>
 * 	<li>数据读取时，先转成ZIP压缩. {@link #StreamZipToBase64(InputStream, int)}</li>
 * 	<li>数据读取时,不转成ZIP压缩.{@link #StreamToBase64(InputStream)}</li>
 *	<li>提供将字符串数据转为Base64,及ZIP压缩后转为HEX的方法.{@link #strZipToBase64(String)}, {@link #strZipToHex(String)}</li>
 *  <li>数据解码方法: {@link #strUnZipToByte}, {@link #strUnBASE64ToByte}, {@link #strUnZip}</li> 
 * </ul>
 * <p>
 * 分段读取大数据的方法: {@link #StreamFixZipToBase64(InputStream, int, int, int, RefParaValue)},
 * readSize 表示每次读取的字节数，也是一次调用返回数据的最大值.
 * </p>
 */
public class StreamToSoapTran
{
	private final Log logger = LogFactory.getLog(StreamToSoapTran.class);
	
	/**
	 * Default read chunk of 20480 bytes, used only to size the initial buffer.
	 */
	private int size = 1024 * 20; // Byte
	
	private byte[] buffer = new byte[size];
	
	/**
	 * Only MIME Base64-encodes the string's bytes in the platform default charset; nothing is
	 * compressed, so strUnZip cannot decode this output.
	 */
	public String strZipToBase64(String srcStr) throws IOException
	{
		java.util.Base64.Encoder vBASE64Enc = java.util.Base64.getMimeEncoder();
		return vBASE64Enc.encodeToString(srcStr.getBytes());
	}
	
	/**
	 * 字符串用Zip压缩,并转为HEX格式，用于传统输入串中.
	 */
	public String strZipToHex(String srcStr) throws IOException
	{
		try
		{
			// Level 9 is the highest compression; the input bytes use the platform default
			// charset.
			Deflater compresser = new Deflater(9);
			compresser.setInput((srcStr).getBytes());
			compresser.finish();
			byte[] zipdata = new byte[1024];
			
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// 循环取出全部压缩数据，避免输出超过缓冲区时被截断
			while (!compresser.finished())
			{
				int ziplen = compresser.deflate(zipdata);
				output.write(zipdata, 0, ziplen);
			}
			// Frees the Deflater's native resources once every compressed byte has been drained.
			compresser.end();
			
			return EncryptUtil.byte2hexString(output.toByteArray());
		}
		catch (Exception e)
		{
			logger.error("strZipToHex(),压缩并转为16进制串.", e);
			// Any failure, including one from EncryptUtil, is logged in full and then rethrown as
			// an IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * 字符串被Base64编码后,需要解制，这里为解码方法,重要:这里不处理超长字符串的现象 数据流,返回
	 */
	public byte[] strUnZipToByte(String srcStr, RefParaValue outResultLen)
			throws IOException, Exception
	{
		// Base64 that the MIME decoder cannot accept raises IllegalArgumentException before
		// inflation starts.
		java.util.Base64.Decoder vBASE64Dec = java.util.Base64.getMimeDecoder();
		// Decodes Base64, then inflates. When outResultLen is given, it receives the inflated byte count.
		byte[] unBases;
		try (InflaterInputStream unzip = new InflaterInputStream(new ByteArrayInputStream(vBASE64Dec.decode(srcStr))))
		{
			// The whole inflated result is held in memory; corrupt zlib data surfaces as a
			// ZipException, which is an IOException.
			unBases = unzip.readAllBytes();
		}
		if (outResultLen != null)
		{
			outResultLen.setIntValue(unBases.length);
		}
		return unBases;
	}
	
	/**
	 * 字符串被Base64编码后,需要解制，这里为解码方法,重要:这里不处理超长字符串的现象.
	 * 与strUnZipToByte相比,这里只解码BASE64. 获取数据流.
	 */
	public byte[] strUnBASE64ToByte(String srcStr, RefParaValue outResultLen)
			throws IOException, Exception
	{
		java.util.Base64.Decoder vBASE64Dec = java.util.Base64.getMimeDecoder();
		// Unlike strUnZipToByte, the decoded bytes are returned without inflating, so the stored
		// length is the decoded size.
		byte[] unBases = vBASE64Dec.decode(srcStr);
		if (outResultLen != null)
		{
			outResultLen.setIntValue(unBases.length);
		}
		return unBases;
	}
	
	/**
	 * 字符串被Base64编码后,需要解制，这里为解码方法,
	 * 重要:这里不处理超长字符串的现象.
	 */
	public String strUnZip(String srcStr) throws IOException, Exception
	{
		if (srcStr == null)
		{
			return null;
		}
		
		RefParaValue refUnziplen = new RefParaValue();
		byte[] unzipdata = strUnZipToByte(srcStr, refUnziplen);
		
		// The reported length equals the array length, so the whole inflated array becomes text in
		// the platform default charset.
		int resultLength = refUnziplen.getIntValue();
		
		return new String(unzipdata, 0, resultLength);
	}
	
	/**
	 * 将读出的数据转成Base64字符串.
	 * 
	 */
	public String StreamToBase64(InputStream stream) throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		java.util.Base64.Encoder vBASE64Enc = java.util.Base64.getMimeEncoder();
		while (true)
		{
			// Reads until the end of the stream, so the entire input is buffered before encoding;
			// the input stream is left open for the caller.
			int len = stream.read(buffer);
			if (len == -1)
			{
				break;
			}
			output.write(buffer, 0, len);
			if (logger.isDebugEnabled())
			{
				logger.debug("成功读入字节数:" + len);
			}
		}
		String basestr = vBASE64Enc.encodeToString(output.toByteArray());
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder(String.valueOf(output.size())).append("个字节,成功转为Base64.").append(
					basestr.length()).toString());
		}
		output.close();
		return basestr;
	}
	
	/**
	 * 将读出的读据转成ZIP压缩,并对生成的数据转成Base64字符串.
	 * @param level 未使用,固定使用最高压缩级别(9)
	 */
	public String StreamZipToBase64(InputStream stream, int level)
			throws IOException
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int datalen = 0;
		// BEST_COMPRESSION is level 9; the level argument plays no part.
		Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
		DeflaterOutputStream zos = new DeflaterOutputStream(output, compresser);
		
		if (logger.isDebugEnabled())
		{
			logger.debug("*----开始数据压缩及Base64编码-------*");
		}
		while (true)
		{
			int len = stream.read(buffer);
			if (len == -1)
			{
				break;
			}
			datalen += len;
			zos.write(buffer, 0, len);
			if (logger.isDebugEnabled())
			{
				logger.debug("成功读入字节数:" + len);
			}
		}
		// finish() writes the remaining compressed data and the zlib trailer; without it the
		// output would be truncated and could not be inflated.
		zos.finish();
		zos.flush();
		// DeflaterOutputStream does not end a Deflater it was given, so it is ended here to free
		// native memory.
		compresser.end();
		int ziplen = output.size();
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder(String.valueOf(datalen))
					.append("字节,压缩后字节数:").append(ziplen).toString());
		}
		java.util.Base64.Encoder vBASE64Enc = java.util.Base64.getMimeEncoder();
		String basestr = vBASE64Enc.encodeToString(output.toByteArray());
		if (logger.isDebugEnabled())
		{
			logger.debug("成功转为Base64." + basestr.length());
		}
		output.close();
		return basestr;
		
	}
	
	/**
	 * 从指定偏移处读取一段数据,转成ZIP压缩,并对生成的数据转成Base64字符串. 到达数据尾部时返回NULL.
	 * @param level 未使用,固定使用最高压缩级别(9)
	 * @param offset 表示数据从那个位置开起读起，通过前次读取所结果refOutFofset取得
	 * @param readSize 每次读取数据字节数，读取字节数>0;
	 * @param refOutFofset 返回新的偏移位置,如果为NULL,只记录警告,不能返回偏移值.
	 * 
	 */
	public String StreamFixZipToBase64(InputStream stream, int level, int offset, int readSize, RefParaValue refOutFofset)
			throws IOException
	{
		// Replaces the shared buffer, so one read returns at most readSize bytes, and later calls
		// on this instance also read in readSize chunks.
		this.buffer = new byte[readSize];
		// Starts at 1 so that offset 0, which skips nothing, passes the end check below.
		long roffset = 1;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int datalen = 0;
		Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION);
		DeflaterOutputStream zos = new DeflaterOutputStream(output, compresser);
		if (offset > 0)
		{
			// Skipping is relative to the stream's current position, so chaining offsets from
			// refOutFofset assumes each call gets the stream from its start; only a skip of 0 or
			// less ends the call.
			roffset = stream.skip(offset);
			if (logger.isDebugEnabled())
			{
				logger.debug("文件偏移到:" + roffset);
			}
		}
		if (roffset <= 0)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("偏移时文件到尾部.");
			}
			compresser.end();
			return null;
		}
		
		// Only one read is made, so a chunk can be shorter than readSize when the stream delivers
		// fewer bytes.
		int len = stream.read(buffer);
		if (len == -1)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("读取时文件到尾部.");
			}
			compresser.end();
			return null;
		}
		else
		{
			if (refOutFofset != null)
			{
				// Example: offset 8192 and a read of 4096 bytes store 12288, the offset for the
				// next call.
				refOutFofset.setLongValue(offset + len);
			}
			else
			{
				logger.warn("返回新的偏移位置的对象(refOutFofset)为NULL,将不能正确返回偏移值!");
			}
			datalen += len;
			zos.write(buffer, 0, len);
			if (logger.isDebugEnabled())
			{
				logger.debug("成功读入字节数:" + len);
			}
		}
		// Each chunk is a complete zlib stream, so every returned string can be decoded on its own
		// with strUnZipToByte.
		zos.finish();
		zos.flush();
		compresser.end();
		int ziplen = output.size();
		if (logger.isDebugEnabled())
		{
			logger.debug(new StringBuilder(String.valueOf(datalen))
					.append("字节,压缩后字节数:").append(ziplen).toString());
		}
		java.util.Base64.Encoder vBASE64Enc = java.util.Base64.getMimeEncoder();
		String basestr = vBASE64Enc.encodeToString(output.toByteArray());
		if (logger.isDebugEnabled())
		{
			logger.debug("成功转为Base64." + basestr.length());
		}
		output.close();
		return basestr;
		
	}
	
	/**
	 * 当前串是否是BASE64格式的串。
	 * @param str
	 * @return true表示当前字符串验证于BASE64一至
	 */
	public static boolean isBase64Str(String str)
	{
		// Uses the commons-codec Base64 imported at the top, not java.util.Base64, to test the
		// string's ASCII bytes against the Base64 alphabet.
		byte[] arrayByte = HttpConstants.getAsciiBytes(str);
		return Base64.isArrayByteBase64(arrayByte);
	}
	
}
