/*
 * Consumer thread that takes audio buffers from a shared queue, feeds them to a JucEngine and
 * reports commands whose score beats WakeUpConfig.benchmark. run first builds the command string
 * and initializes the engine; unless that succeeds and WakeUpConfig.engineReady is set, it reports
 * -1005 and exits. The loop polls with a 200 ms timeout so requestStop takes effect even when no
 * audio arrives, and on exit it stops the engine and clears the queue. When
 * WakeUpConfig.recordingDataDir is set, every buffer and every engine result line is also written
 * to files.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.WakeUpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class RecognitionThread extends Thread
{

    private RecognitionListener callback;
    /**
     * Volatile because requestStop runs on other threads and the loop must see the change on its
     * next check.
     */
    private volatile boolean stopRequested;
    private JucEngine engine;
    private byte lastBuffer[];
    boolean saveOutput;
    /**
     * Shared with the audio producer, either WakeUpRecordingThread or a queue the caller supplied
     * through setRecordingQueue.
     */
    private BlockingQueue queue;

    public RecognitionThread(Context context, JucEngine engine, BlockingQueue queue)
    {
        callback = null;
        stopRequested = false;
        this.engine = null;
        saveOutput = false;
        this.queue = null;
        this.engine = engine;
        this.queue = queue;
        RecognitionState.started = true;
        // Read once here, so a recording folder set after this thread is built does not affect it.
        saveOutput = !TextUtils.isEmpty(WakeUpConfig.recordingDataDir);
    }

    /**
     * Opens a file under a name from WakeUpConfig.newFileName(), writes this one buffer, flushes
     * and closes it.
     */
    private void writePcm(byte buffer[], int offset, int length)
    {
        String name = WakeUpConfig.newFileName();
        FileOutputStream pcmWriter = WakeUpConfig.openRecordFile(name, ".pcm", true);
        LogUtil.d("WakeUpRecognitionThread", (new StringBuilder()).append("writePCM:").append(WakeUpConfig.recordingDataDir).append(File.separator).append(name).append(".pcm").toString());
        try
        {
            pcmWriter.write(buffer, offset, length);
            pcmWriter.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (pcmWriter != null)
            {
                try
                {
                    pcmWriter.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeResult(byte arr[], int offset, int length)
    {
        // Every result line goes to the same Recognition_result.txt, opened and closed for each
        // line.
        FileOutputStream ro = WakeUpConfig.openRecordFile("Recognition_result", ".txt", true);
        try
        {
            ro.write(arr, offset, length);
            ro.flush();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
        	try
            {
                ro.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
       
    }

    /**
     * Joins the commands with a trailing '#', e.g. ["hello","hi"] gives "hello#hi#"; a null or
     * empty list gives "". Returns true only when engine.init returns 0.
     */
    private boolean initRecognizer()
    {
        boolean ok = false;
        
        String command = "";
        if(WakeUpConfig.commandList != null && WakeUpConfig.commandList.size() > 0){
            for (int i = 0; i < WakeUpConfig.commandList.size(); i++) {
            	command += WakeUpConfig.commandList.get(i) + "#";
            }
        }
        
        
        // Initialize the recognizer
        int error = engine.init("", command, "");
        LogUtil.d("WakeUpRecognitionThread", "Wakeup Command:" + command);
        if (error == 0)
        {
            LogUtil.d("WakeUpRecognitionThread", "init RECOGNIZER_OK");
            ok = true;
        }
        else
        {

            LogUtil.e("WakeUpRecognitionThread", (new StringBuilder()).append("recogniton -> start error=").append(error).toString());
        }
        return ok;
    }

    // Request the thread to stop
    public void requestStop()
    {
        stopRequested = true;
    }

    public void setCallback(RecognitionListener cb)
    {
        callback = cb;
    }

    /**
     * Clears the callback so no more results are delivered, but does not wait for the thread to
     * leave its loop.
     */
    public void release()
    {
        requestStop();
        callback = null;
    }

    public byte[] getLastBuffer()
    {
        return lastBuffer;
    }

    @Override
    public void run()
    {
        // A null engine short-circuits, so initRecognizer is skipped and ready is false.
        boolean ready = engine != null && initRecognizer();
        LogUtil.i("WakeUpRecognitionThread", (new StringBuilder()).append("--WakeUpRecognitionThread-run-").append(WakeUpConfig.engineReady).append(" ").append(ready).append(" ").append(stopRequested).toString());
        // engineReady is set by ModelInitRunnable, so starting before init has finished ends here
        // with -1005.
        if (WakeUpConfig.engineReady && ready)
        {
            try
            {
                // Read from the queue while stop requested has not been set
                while (!stopRequested)
                {
                    // Get an audio buffer from the queue
                    byte buffer[] = (byte[])queue.poll(200L, TimeUnit.MILLISECONDS);

                    // Null means the 200 ms poll timed out; continuing rechecks stopRequested.
                    if (buffer == null)
                        continue;

                    if (saveOutput)
                        writePcm(buffer, 0, buffer.length);

                    if (engine != null)
                    {
                        // The result is read after every buffer, whatever code recognize returned.
                        int recognizeCode = engine.recognize(buffer, buffer.length);

                        String commandResult = engine.getResult();
                        String label = (new StringBuilder()).append(WakeUpConfig.getTimeStamp()).append(":Juc recognize recognizeCode : ").append(recognizeCode).append(" ;mCommResult : ").append(commandResult).append("\n").toString();
                        if (WakeUpConfig.debugLog)
                            LogUtil.d("WakeUpRecognitionThread", label);
                        if (saveOutput)
                            try
                            {
                                writeResult(label.getBytes("UTF-8"), 0, label.getBytes("UTF-8").length);
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                e.printStackTrace();
                            }
    
                        // A negative code is only logged and the buffer is dropped.
                        if (recognizeCode >= 0)
                        {
                            if (TextUtils.isEmpty(commandResult))
                                continue;
    
                            // The result must be "command,score", e.g. "hello,0.82" with benchmark
                            // 0.5 calls onSuccess("hello"), while a score of 0.5 or 0.4 is
                            // skipped. A score that is not a number makes parseFloat throw
                            // NumberFormatException, which is not caught here and ends the thread.
                            String result[] = commandResult.split(",");
                            if (result != null && result.length == 2)
                            {
                                // Read once so the null check and the call see the same callback
                                // even if release clears the field in between.
                                RecognitionListener cb = callback;
                                if (TextUtils.isEmpty(result[1]) || Float.parseFloat(result[1]) <= WakeUpConfig.benchmark || cb == null)
                                    continue;
    
                                cb.onSuccess(result[0]);
                            }
                        }
                        else
                        {
                            LogUtil.d("WakeUpRecognitionThread", label);
                        }
                    }
                    else if (callback != null)
                    {
                        LogUtil.e("WakeUpRecognitionThread", "Juc null!");
                        callback.onError(-1006);
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt reports -1006 and then falls through to the same cleanup as a
                // normal stop.
                LogUtil.e("WakeUpRecognitionThread", e.getMessage());
                if (callback != null)
                    callback.onError(-1006);

            }
            LogUtil.i("WakeUpRecognitionThread", "Break out of recognition loop.");
            // The queue object is shared with WakeUpRecognizer, so clearing it also drops unread
            // audio for the next thread; the field is then nulled so this thread holds no
            // reference.
            if (engine != null)
            {
                engine.stop();
                engine = null;
            }
            queue.clear();
            queue = null;
        }
        else if (callback != null)
        {
            // On this path the engine is neither stopped nor released by this thread.
            callback.onError(-1005);
        }
    }
}
