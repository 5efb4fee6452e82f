package com.android.rufan.listen.decoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import com.android.rufan.listen.WebrtcProcessor;
import com.android.rufan.listen.util.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Single shared recorder. Status goes NO_READY, then READY after createAudio, START on the writer
 * thread, STOP in stopRecord, and back to NO_READY when cancel runs at the end of release.
 */
public class AudioRecorder {
	
	private final static int AUDIO_INPUT = MediaRecorder.AudioSource.MIC;//录音的声音来源：麦克风
	private final static int AUDIO_ENCODING=AudioFormat.ENCODING_PCM_16BIT;
	private final static int AUDIO_CHANNEL= AudioFormat.CHANNEL_IN_MONO;  
	private static AudioRecorder audioRecorder;
	private AudioRecord audioRecord;
	
	/** 录音缓冲区域大小  */
	private int bufferSizeInBytes = 0;
	
	/** 录制结束后文件的名字  */
	private String fileName;
	
	/** 录音状态  */
	private volatile Status status ;

	/** The thread that writes the recording to fileName. */
	private Thread writer;
	
	/** 文件名  */
	private List<String> filesName;
	
	/** 采样率 */
	private int sampleRateInHz = 44100;

	private WebrtcProcessor webrtcProcessor;
	
	
	private AudioRecorder() {
		this.filesName = new ArrayList<String>();
		//默认为未开始状态
		this.status = Status.STATUS_NO_READY;
	}
	
	//对外提供访问此单例对象的方法
	public static AudioRecorder getInstance() {
		if (audioRecorder == null) {
			audioRecorder = new AudioRecorder();
		}
		return audioRecorder;
	}
	
	/**
	 * 根据给定的录音文件名和录音参数，创建音频录制的音频设备
	 * @param fileName 录音文件的路径+文件名称
	 * @param audioSource 声音来源
	 * @param sampleRateInHz 采样频率
	 * @param channelConfig 声道
	 * @param audioFormat 编码格式
	 */
	public void createAudio(String fileName, int audioSource, int sampleRateInHz, int channelConfig, int audioFormat) {
		//获取最小需要的音频缓存大小
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		//实例化音频录制对象
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
		this.fileName = fileName;
		this.sampleRateInHz = sampleRateInHz;
		webrtcProcessor = new WebrtcProcessor();
		webrtcProcessor.init(sampleRateInHz);
		status = Status.STATUS_READY;
	}
	
	/**
	 * 开始录音
	 */
	public void startRecord() {
		// cancel clears fileName and sets NO_READY, so createAudio must be called again before
		// each new recording.
		if (status == Status.STATUS_NO_READY || TextUtils.isEmpty(fileName)) {
			throw new IllegalStateException("录音尚未初始化，请检查是否禁止了录音权限");
		}
		if (status == Status.STATUS_START) {
			throw new IllegalStateException("正在录音");
		}
		// Status becomes START only on the writer thread. Until that thread runs, status is still
		// READY, and a stopRecord in that window only logs.
		audioRecord.startRecording();
		writer = new Thread(new Runnable() {
			public void run() {
				writeDataToFile();
			}
		});
		writer.start();
	}
	
	/**
	 * 停止录音
	 */
	public void stopRecord() {
		Log.d("AudioRecorder","=====stopRecord=====");
		if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
			LogUtils.showLogD("录音尚未开始");
		} else {
			// Setting STOP ends the writer loop. Once the writer has closed the PCM file, release
			// converts it and tears everything down.
			audioRecord.stop();
			status = Status.STATUS_STOP;
			try {
				writer.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			release();
		}
	}
	
	/**
	 * 取消录音
	 */
	public void cancel() {
		this.filesName.clear();
		this.fileName = null;
		if(audioRecord != null){
			audioRecord.release();
			audioRecord = null;
		}
		if (webrtcProcessor != null) {
			webrtcProcessor.release();
		}
		status = Status.STATUS_NO_READY;
	}
	
	/**
	 * 释放录音设备
	 */
	public void release() {
		Log.d("AudioRecorder","=====release=====");
		try {
			// The recorded PCM is always converted to this fixed path and then kept. The minimum
			// record buffer size is reused as the copy buffer.
			makePCMFileToWAVFile(fileName,"/sdcard/test1.wav", false,sampleRateInHz,bufferSizeInBytes);
			Log.d("AudioRecorder","=====PCM2WAV Success=====");
		} catch (IllegalStateException e) {
			throw new IllegalStateException(e.getMessage());
		}
		// Releases the AudioRecord and the processor and clears the file names, so this instance
		// needs createAudio again.
		cancel();
	}

	/**
	 * 将音频数据写入文件
	 */
	private void writeDataToFile() {
		// One read is exactly the minimum buffer size from createAudio.
		byte[] audioData = new byte[bufferSizeInBytes];
		FileOutputStream fos = null;
		int readSize = 0;
		
		try {
			File file = new File(fileName);
			// An old file with this name is removed, so each recording starts empty.
			if(file.exists()){
				file.delete();
			}
			fos = new FileOutputStream(file);// 建立一个可存取字节的文件
		} catch (FileNotFoundException e) {
			Log.e(AudioRecorder.class.getSimpleName(),e.getMessage());
		}
		// The loop runs until another thread changes status. If the file could not be opened,
		// audio is still read but dropped.
		status = Status.STATUS_START;
		while (status == Status.STATUS_START) {
			readSize = audioRecord.read(audioData, 0, bufferSizeInBytes);
			
			// Only the bytes a read returns are written, so errors and empty reads write nothing.
			if(readSize > 0 && fos != null){
				try {
					if (webrtcProcessor != null) {
						webrtcProcessor.processNoise(audioData);
					}
					fos.write(audioData, 0, readSize);
				} catch (IOException e) {
					Log.e("AudioRecorder: record", e.getMessage());
				}
			} 
		}
		try {
			if (fos != null){
				fos.close();
			}// 关闭写入流
		} catch (IOException e) {
			Log.e("AudioRecorder: close", e.getMessage());
		}
		
	}

	/**
	 * Mixes two raw 16-bit mono little-endian PCM files into a WAV file in chunks of delay bytes.
	 * Each chunk adds the previous mixed chunk, scaled by decay percent, as an echo. For example,
	 * delay 8820 at 44100 Hz is 4410 samples, an echo of 0.1 s. A delay of 0 reads nothing, so
	 * the mix is left empty.
	 */
	public static void saveMixedFile(final String recordPath, final String BGMPath, final String destPath,final boolean isDeletePcmFile, final int sampleRate,final int delay,final int decay){


		short [] lastEncodeBytes = null;//上一次编码数据;
		// decay 30 gives a factor of 0.3.
		double reverbNum = decay*1.0/100 ;

		Log.d("save Mixed","sampleRate: "+sampleRate+" delay: "+delay+" decay: "+decay);

		try {
			RandomAccessFile bgmF =  new RandomAccessFile(BGMPath,"r");
			RandomAccessFile recordF =  new RandomAccessFile(recordPath,"r");
			DataOutputStream wavFile = new DataOutputStream(new FileOutputStream(destPath));
			long totalSize=0L;
			writeHeader(wavFile, sampleRate);

			recordF.seek(0);
			bgmF.seek(0);

			byte[] data =new byte[delay];
			byte[] bgmData =new byte[delay];

			short newData[];
			short newBGM[];
			// Starts as zeros, so the first chunk gets no echo. Its size covers newDataLength,
			// which is the byte count rounded up to whole samples.
			lastEncodeBytes = new short[data.length/2+1];//修改这个值也可以提高性能

			// Stops at the end of whichever file runs out first; a last short chunk writes only the
			// bytes both files still gave.
			int len, bgmLen;
			while((len = recordF.read(data)) > 0 && (bgmLen = bgmF.read(bgmData)) > 0) {
				int newDataLength = bgmData.length / 2;
				// With an odd delay, the last sample takes only a low byte, and its high byte is
				// 0.
				if (bgmData.length % 2 == 1) {
					newDataLength++;
				}

				newData = new short[newDataLength];
				newBGM = new short[newDataLength];

				for (int i = 0; i < newDataLength; i++) {
					//高低位拼接为音频数据
					byte firstByte = 0;
					byte secondByte = 0;
					byte secondBGM = 0;
					byte firstBGM = 0;
					if (i * 2 < data.length)
						firstByte = data[i * 2];
					if (i * 2 + 1 < data.length)
						secondByte = data[i * 2 + 1];
					if (i * 2 < bgmData.length)
						firstBGM = bgmData[i * 2];
					if (i * 2 + 1 < bgmData.length)
						secondBGM = bgmData[i * 2 + 1];

					// Samples are little-endian: low byte first. Masking with 0xff stops the sign
					// of the low byte from spreading. For example, bytes 0x34, 0x12 give 0x1234.
					newData[i] = (short) ((0xff00 & (secondByte << 8)) | (0xff & firstByte));
					newBGM[i] = (short) ((0xff00 & (secondBGM << 8)) | (0xff & firstBGM));
				}

				/**
				 * 线性叠加处理混响
				 */
				if (lastEncodeBytes.length != 0) {
					for (int i = 0; i < newData.length; ++i) {
						int sample_fx = lastEncodeBytes[i];
						// Echo of the sample at the same index in the previous output chunk,
						// rounded to the nearest integer.
						int s = newData[i] + (int) (sample_fx * reverbNum + 0.5);//实现混响
						//变换成short输出
						if (s > Short.MAX_VALUE) {
							s = Short.MAX_VALUE;
						} else if (s < Short.MIN_VALUE) {
							s = Short.MIN_VALUE;
						}
						// Halving both inputs keeps their sum in range. For example, 20000 and
						// 10000 give 15000.
						s = (s >> 1) + (newBGM[i] >> 1);// 降低音量，同时与背景音做混音处理
						newData[i] = (short) s;
					}
				}

				// Writes the mixed samples back into data as little-endian bytes.
				for (int i = 0; i < newDataLength; i++) {
					if (i * 2 < data.length)
						data[i * 2] = (byte) (newData[i] & 0x00ff);
					if (i * 2 + 1 < data.length)
						data[i * 2 + 1] = (byte) (newData[i] >> 8 & 0xff);
				}
				// The output, including the background track, is fed back as the next chunk's echo
				// source.
				lastEncodeBytes = newData.clone() ;

				wavFile.write(data, 0, Math.min(len, bgmLen));
				totalSize += Math.min(len, bgmLen);
			}
			writeDataSize(wavFile,destPath,totalSize);
			wavFile.close();
			recordF.close();
			bgmF.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}


		// The input files are deleted only when mixing ended without an exception.
		if(isDeletePcmFile){
			File f = new File(recordPath);
			f.delete();
			f = new File(BGMPath);
			f.delete();
		}
		LogUtils.showLogD("save finished");

	}
	
	/**
	 * 这里提供一个API，将录音得到的原始PCM文件生成为WAV格式的音频文件。
	 * @param sourcePath 带生成音频的的路径+文件名称，如：“/sdcard/test.pcm”
	 * @param destinationPath 生成音频的的路径+文件名称，如：“/sdcard/test.wav”
	 * @param isDeletePcmFile 在生成音频成功后，是否需要删除原始的PCM文件。true代表删除，false代表不删除。
	 */
	public static void makePCMFileToWAVFile(String sourcePath, String destinationPath, boolean isDeletePcmFile,int sampleRateInHz, int bufferSizeInBytes) {
		FileInputStream fis = null;
		DataOutputStream wavFile = null;
		long totalAudioLen=0L;//不包含header的音频数据总长度
		// Any old destination file is removed first.
		File f = new File(destinationPath);
		if(f.exists()){
			f.delete();
		}
		try {
			
			fis = new FileInputStream(sourcePath);//创建一个原始音频输入流
			wavFile = new DataOutputStream(new FileOutputStream(destinationPath));//创建一个新的wav的音频输出流
			writeHeader(wavFile, sampleRateInHz);
			// A buffer size of 0 falls back to 1024 bytes.
			byte[] buf = new byte[bufferSizeInBytes==0?1024:bufferSizeInBytes];
			int len;
			while((len = fis.read(buf)) != -1){
				wavFile.write(buf, 0, len);
				totalAudioLen += len;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(wavFile != null){
				// Runs in finally, so the sizes are patched to the bytes actually copied even
				// after a read error.
				writeDataSize(wavFile,destinationPath,totalAudioLen);
				try {
					wavFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The source file is deleted whether or not the copy succeeded.
		if(isDeletePcmFile){
			f = new File(sourcePath);
			f.delete();
		}
	}
	
	/**
	 * 这里提示下：
	 * 		在Android中，向文件输出音频PCM数据是利用的 DataOutputStream(fis),里面写入的是字节流，即8位的字节，即byte；
	 * 而我们在读取和保存时用的是16位44100hz的单声道，因此，一般我们采用两个 byte[]数组转换为一个short[]数组来处理；
	 * 一般在计算音量大小时会使用short[]，而在读写文件时使用byte[],这是具体的原因，也是." & 0xff"的原因，这个与语言特性有关。
	 * @param  wavFile 写入的 WAV 输出流
	 * @param  sampleRateInHz 采样率
	 */
	private static void writeHeader(DataOutputStream wavFile,int sampleRateInHz) {
		if(wavFile != null){
			// The header is always 16-bit mono. Both size fields are written as 0 here and patched
			// by writeDataSize.
			WavFileHeader header = new WavFileHeader(sampleRateInHz,16,1);
			try {
				// writeBytes writes one byte per char, so each tag takes 4 bytes. The field order
				// gives the 44-byte layout that WavFileHeader's offsets assume.
				wavFile.writeBytes(header.mChunkID);
				wavFile.write(intToByteArray(header.mChunkSize), 0, 4);
				wavFile.writeBytes(header.mFormat);
				wavFile.writeBytes(header.mSubChunk1ID);
				wavFile.write(intToByteArray(header.mSubChunk1Size), 0, 4);
				wavFile.write(shortToByteArray(header.mAudioFormat), 0, 2);
				wavFile.write(shortToByteArray(header.mNumChannel), 0, 2);
				wavFile.write(intToByteArray(header.mSampleRate), 0, 4);
				wavFile.write(intToByteArray(header.mByteRate), 0, 4);
				wavFile.write(shortToByteArray(header.mBlockAlign), 0, 2);
				wavFile.write(shortToByteArray(header.mBitsPerSample), 0, 2);
				wavFile.writeBytes(header.mSubChunk2ID);
				wavFile.write(intToByteArray(header.mSubChunk2Size), 0, 4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/*
	 * 任何一种文件在头部添加相应的头文件才能够确定的表示这种文件的格式， 这个函数是在 PCM 音频数据的前面添加 wav 的头文件；
	 */
	private static class WavFileHeader{
		/**
		 * Size fields sit at offset 4 (RIFF) and offset 40 (data). 36 is 44 minus the 8 bytes of
		 * "RIFF" and its size field.
		 */
		public static final int WAV_FILE_HEADER_SIZE = 44;//头文件大小定义
		public static final int WAV_CHUNKSIZE_OFFSET = 4;
		public static final int WAV_CHUNKSIZE_EXCLUDE_DATA = 36;
		public static final int WAV_SUB_CHUNKSIZE1_OFFSET = 16;
		public static final int WAV_SUB_CHUNKSIZE2_OFFSET = 40;

		public String mChunkID = "RIFF";//内容为“RIFF”，指 WAV 文件的标志；
		public int mChunkSize = 0;//从下一个地址到文件结束的总字节数，即除 RIFF 标志和文件长度本身以外所有内容的总字节。
		public String mFormat = "WAVE";//一个 WAV 文件可能含有多种音频格式，“WAVE” 表示 音频格式为 “WAVE”；
		public String mSubChunk1ID = "fmt ";//表示音频格式的相关信息，注意，这里一定会有一个空格的；
		public int mSubChunk1Size = 16;// 表示该 subchunk1 子块的大小，数值为 16；这里表示 fmt_之后的内容所占的字节数，满足如下：
					// mSubChunk1Size= 2+2+4+4+2+2；如果除了这4个参数还有其它参数时，mSubChunk1Size大于16，否则等于16；
					
		public short mAudioFormat = 1;//表示 PCM 编码时设为 1，并且是小端编码；而非 1 则是某种压缩格式；
		public short mNumChannel = 1;//表示声道数，例如 1 = 单声道；2 = 双声道；
		public int mSampleRate = 8000;//表示每秒的采样频率，例如，采样率为 8000，就是 8 KHZ
		public int mByteRate = 0;//表示每秒传输的数据量，bytepersec = 采样率 * 通道数 * 量化位数（比特）/8
		public short mBlockAlign = 0;//表示一个采样点数据量的数据量大小，blockAlign = 通道数 * 量化位数（比特）/ 8；
		public short mBitsPerSample = 8;//表示一个采样值的信息量的大小；
		public String mSubChunk2ID = "data";//表示实际音频数据的相关信息；
		public int mSubChunk2Size = 0;//表示音频数据所占的字节数；
		/**
		 * For 44100 Hz, 16 bits and 1 channel, byteRate is 88200 and blockAlign is 2.
		 */
		public WavFileHeader(int sampleRateInHz,int bitsPerSample,int channelNum){
			this.mSampleRate = sampleRateInHz;//采样率
			this.mBitsPerSample =(short) bitsPerSample;//量化位数
			this.mNumChannel = (short)channelNum;
			Log.d("WavFileHeader","channel="+mNumChannel);
			//根据采样率，量化位数、通道数计算出byteRate
			this.mByteRate = this.mSampleRate * this.mNumChannel * this.mBitsPerSample / 8;
			// 计算 blockAlign
			this.mBlockAlign = (short) (this.mNumChannel * this.mBitsPerSample / 8);
		}
	}


	// an int to an array of 4 bytes, little endian
	private static byte[] intToByteArray(int data) {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data).array();
	}
	// a short to an array of 2 bytes, little endian
	private static byte[] shortToByteArray(short data) {
		return ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(data).array();
	}
	/**
	 * 当音频数据写入完毕之后，向WAV文件的头部填写当前的音频数据的总大小（因为在开始写文件时，我们并不知道总共写入的音频数据总长度）。
	 * @param wavFile WAV 输出流，为 null 时不做处理
	 * @param filePath WAV 文件路径
	 * @param totalAudioLen 不包含header的音频数据总长度
	 */
	private static void writeDataSize(DataOutputStream wavFile,String filePath,long totalAudioLen) {
		if(wavFile != null){
			RandomAccessFile wavRaf;
			try {
				// A second handle on the file. FileOutputStream does not buffer, so the header
				// bytes are already on disk. Writing at offsets 4 and 40 does not change the file
				// length.
				wavRaf = new RandomAccessFile(filePath,"rw");
				//1、修改从下一个地址到文件结束的总字节数
				wavRaf.seek(WavFileHeader.WAV_CHUNKSIZE_OFFSET);//将文件指针移动到 RIFF 标志之后的第4个字节位置
				// For 88200 data bytes, the RIFF size is 88236.
				wavRaf.write(intToByteArray((int)(totalAudioLen + WavFileHeader.WAV_CHUNKSIZE_EXCLUDE_DATA)),0,4);
				Log.d("AudioRecorder","=====writeDataSize totalSize=====" + totalAudioLen);
				//2、修改音频数据区的头文件大小
				wavRaf.seek(WavFileHeader.WAV_SUB_CHUNKSIZE2_OFFSET);//将文件指针移动到第40个字节位置
				wavRaf.write(intToByteArray((int)(totalAudioLen)),0,4);
				wavRaf.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

}
