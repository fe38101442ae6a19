/*
 * Records the microphone into one file, with calls in this order: create, setOutputPath, prepare,
 * start, stop, then release. In the PCM mode, prepare empties the file and writes a 44-byte header
 * whose sizes are still zero. start launches a reader thread that appends every buffer read and
 * counts the bytes. stop ends that loop through the shared state, waits for the thread, then
 * rewrites the header with the final sizes. In the compressed mode, each of these steps is passed
 * straight to MediaRecorder.
 */
package com.solmerel.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into the output path: as a WAV file of 16-bit mono PCM at 44100 Hz through
 * AudioRecord, read on its own thread, or, when created compressed, through MediaRecorder.
 */
public class Recorder {

	public enum RecorderState {INITIALIZING, READY, RECORDING, STOPPED, ERROR};

	private static final int SAMPLE_RATE = 44100;
	private static final int HEADER_SIZE = 44;

	private final boolean compressed;
	private AudioRecord audioRecord;
	private MediaRecorder mediaRecorder;
	private byte[] buffer;
	private String outputPath;
	private RandomAccessFile output;
	/**
	 * This is the count of PCM bytes written after the header. Only the reader thread adds to it,
	 * and stop reads it only after join, so the count it reads is final.
	 */
	private int dataSize;
	private Thread readThread;
	/**
	 * The field is volatile because the reader thread polls it. When stop writes STOPPED, the loop
	 * in readAudio sees it and ends after its current read.
	 */
	private volatile RecorderState state = RecorderState.INITIALIZING;

	public static Recorder create(boolean compressed) {
		return new Recorder(compressed);
	}

	private Recorder(boolean compressed) {
		this.compressed = compressed;
		if (compressed) {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			buffer = new byte[bufferSize];
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}
	}

	public RecorderState getState() {
		return state;
	}

	public void setOutputPath(String path) {
		outputPath = path;
		if (compressed)
			mediaRecorder.setOutputFile(path);
	}

	/**
	 * Call this after setOutputPath. On an IOException the state becomes ERROR, and start then
	 * does nothing, because start requires READY.
	 */
	public void prepare() {
		try {
			if (compressed) {
				mediaRecorder.prepare();
			} else {
				output = new RandomAccessFile(outputPath, "rw");
				output.setLength(0);
				// The sizes stay 0 until stop writes the header again.
				writeHeader();
			}
			state = RecorderState.READY;
		} catch (IOException e) {
			e.printStackTrace();
			state = RecorderState.ERROR;
		}
	}

	/**
	 * Only READY starts a recording, so a second call, or a call after stop, is ignored unless
	 * prepare runs again.
	 */
	public void start() {
		if (state != RecorderState.READY)
			return;
		// The state is set before the thread starts, so the first loop test in readAudio sees
		// RECORDING.
		state = RecorderState.RECORDING;
		if (compressed) {
			mediaRecorder.start();
			return;
		}
		audioRecord.startRecording();
		readThread = new Thread(new Runnable() {
			@Override
			public void run() {
				readAudio();
			}
		});
		readThread.start();
	}

	private void readAudio() {
		try {
			while (state == RecorderState.RECORDING) {
				int count = audioRecord.read(buffer, 0, buffer.length);
				// A zero or negative return from read writes nothing. An IOException ends the loop
				// and leaves dataSize at the bytes written so far.
				if (count > 0) {
					output.write(buffer, 0, count);
					dataSize += count;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * STOPPED is set first so that the reader leaves its loop. join then waits until the reader
	 * has finished. Only after that does writeHeader seek to zero, because a seek during the
	 * reader's writes would move where they land. From any state other than RECORDING, the method
	 * only marks the state STOPPED.
	 */
	public void stop() {
		boolean recording = state == RecorderState.RECORDING;
		state = RecorderState.STOPPED;
		if (!recording)
			return;
		if (compressed) {
			mediaRecorder.stop();
			return;
		}
		try {
			readThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		try {
			writeHeader();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * release stops first so that a PCM take gets its header and is closed before the recorders
	 * are freed. A second call finds both fields null and frees nothing.
	 */
	public void release() {
		stop();
		if (audioRecord != null)
			audioRecord.release();
		if (mediaRecorder != null)
			mediaRecorder.release();
		audioRecord = null;
		mediaRecorder = null;
	}

	/**
	 * For example, four samples give dataSize 8. The RIFF size is then 44 - 8 + 8 = 44, the byte
	 * rate is 44100 * 2 = 88200, the block align is 2, the bit depth is 16 and the data size is 8.
	 */
	private void writeHeader() throws IOException {
		ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(HEADER_SIZE - 8 + dataSize).put("WAVEfmt ".getBytes())
				.putInt(16).putShort((short) 1).putShort((short) 1)
				.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(dataSize);
		output.seek(0);
		output.write(header.array());
	}
}
