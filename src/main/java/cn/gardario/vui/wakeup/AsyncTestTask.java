/*
 * Runs a batch wake-word test in the background: each name that FileViewer.getAllFileName returns
 * for a fixed external-storage directory is opened as raw audio and fed in 1200-byte chunks
 * through a JucEngine stored on the shared recognizer. Progress goes out as broadcasts in a fixed
 * order: teststart, testfilesize, then per file testfilename and any testresult, and finally
 * testend. Each file gets its own ".txt" output in the recognizer's fosTxt, which is closed and
 * cleared before the next file. Setting the recognizer's mIsStoped flag ends feeding of the
 * current file.
 */
package cn.gardario.vui.wakeup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.WakeUpConfig;
import cn.gardario.vui.wakeup.test.FileViewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class AsyncTestTask extends AsyncTask<String, Integer, String> {

	/** Debug tag */
	private static final String TAG = "WakeUpRecognizer";

	final WakeUpRecognizer recognizer;

	AsyncTestTask(WakeUpRecognizer recognizer) {
		this.recognizer = recognizer;
	}

	protected String doInBackground(String... param) {
		// Grows with every accepted hit; each testresult broadcast carries this whole list so far,
		// not only the newest line.
		String rsltAll = "";
		String textDirPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/test/data/wakeup/test_pcm/";
		int nResult = -1;
		String commResult = "";

		// The engine is created once per task, but init and start run again for every file below.
		recognizer.juc = new JucEngine();
		String grammar = WakeUpConfig.grammar;
		if (recognizer.juc != null) {
			List<String> filenames = FileViewer
					.getAllFileName(textDirPath);
			int filenameSize = 0;
			// The size is captured inside the condition; with no files nothing is broadcast at
			// all, not even teststart or testend.
			if (filenames != null && (filenameSize = filenames.size()) > 0) {
				// start test
				Intent openIntent = new Intent();
				openIntent.setAction("cn.gardario.wakeup.teststart");
				if (recognizer.mContext != null) {
					recognizer.mContext.sendBroadcast(openIntent);
				}

				Intent size = new Intent();
				size.setAction("cn.gardario.wakeup.testfilesize");
				// The count is sent as a String extra, so receivers must read it as a string.
				String filenamesize = "" + filenameSize;
				size.putExtra("fileSize", filenamesize);
				if (recognizer.mContext != null) {
					recognizer.mContext.sendBroadcast(size);
				}

				if (WakeUpConfig.grammarNames != null && WakeUpConfig.grammarNames.size() > 0) {
					String grammarName = "";
					for (int k = 0; k < WakeUpConfig.grammarNames.size(); k++) {
						grammarName += WakeUpConfig.grammarNames.get(k) + "#";
					}
				}

				// numbers the reported results across all files
				int i = 1;
				for (int j = 0; j < filenameSize; j++) {
					recognizer.fosTxt = WakeUpConfig.openOutputFile(
							textDirPath, filenames.get(j), ".txt", false);
					// A non-zero start code is only logged and followed by stop; the file is still
					// read and fed to the engine.
					recognizer.juc.init(grammar, (short) 0);
					nResult = recognizer.juc.start("",
							"你好魔方", "");
					if (nResult != 0) {
						LogUtil.d(TAG, "recogniton -> start error="
								+ nResult);
						recognizer.juc.stop();
					}
					InputStream fis = null;
					try {
						Intent textname = new Intent();
						textname.setAction("cn.gardario.wakeup.testfilename");
						textname.putExtra("fileName", filenames.get(j));
						if (recognizer.mContext != null) {
							recognizer.mContext.sendBroadcast(textname);
						}

						String voicefilename = filenames.get(j);
						fis = new FileInputStream(new File(textDirPath
								+ voicefilename));
						byte[] buf = new byte[1200];
						int len = 0;
						while (!recognizer.mIsStoped) {
							// A return of 0 or -1 at end of file takes the else branch and ends
							// this file.
							len = fis.read(buf, 0, buf.length);
							if (len > 0) {
								nResult = recognizer.juc.recognize(buf, len);
								// A negative code means no result for this chunk, so reading moves
								// on to the next chunk.
								if (nResult < 0) {
									continue;
								}
								commResult = recognizer.juc.getResult();
								LogUtil.d(TAG, "commResult : " + commResult);

								// The score is taken from the second comma-separated field; for
								// example "x,0.8" passes a threshold of 0.5, and results with no
								// comma are ignored.
								String result[] = commResult
										.split(",");
								if (result != null && result.length > 1) {
									if (!TextUtils.isEmpty(result[1])) {
										if (Float.parseFloat(result[1]) > WakeUpConfig.scoreThreshold) {
											Intent txt = new Intent();
											txt.setAction("cn.gardario.wakeup.testresult");
											// For example, the second hit overall, found in a.pcm,
											// adds "2.a.pcm\t" plus the result and a newline.
											rsltAll = rsltAll + i + "."
													+ filenames.get(j) + "\t"
													+ commResult + "\n";
											i++;
											txt.putExtra("fileResult", rsltAll);
											if (recognizer.mContext != null) {
												recognizer.mContext
														.sendBroadcast(txt);
											}
											// The newline is added only for the file copy; rsltAll
											// already received its own.
											commResult += "\n";
											recognizer.fosTxt.write(commResult
													.getBytes("UTF-8"));
										}
									}
								}
							} else {
								LogUtil.d(TAG, "AsyncTestTask End");
								break;
							}
						}
						recognizer.juc.stop();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (recognizer.fosTxt != null) {
							try {
								recognizer.fosTxt.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// Cleared so the next iteration opens a new output.
						recognizer.fosTxt = null;
					}
				}

				Intent endIntent = new Intent();
				endIntent.setAction("cn.gardario.wakeup.testend");
				if (recognizer.mContext != null) {
					recognizer.mContext.sendBroadcast(endIntent);
				}
			}
		}

		// Results leave only through broadcasts and the per-file outputs.
		return null;
	}
}
