/*
 * Maps each WakeUpRecognizer message code to a call on the recognizer's listener. Error and
 * recording-stop codes first stop recognition, so the engine is idle before the listener hears of
 * it; init, recording-start and result codes only forward. Every branch checks the listener for
 * null, since it may be unset at any time. msg.obj carries an Integer error code for init and
 * recognition errors and the command String for results.
 */
package cn.gardario.vui.wakeup;

import android.os.Message;

import cn.gardario.common.util.LogUtil;

/**
 * Runs on the handler's thread and turns WakeUpRecognizer messages into listener calls.
 */
class MessageDispatcher
    implements MessageListener
{

    final WakeUpRecognizer recognizer;

    MessageDispatcher(WakeUpRecognizer recognizer)
    {
        this.recognizer = recognizer;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case WakeUpRecognizer.MSG_INIT_DONE:
                LogUtil.d("WakeUpRecognizer", "onWakeUpInitDone");
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpInitDone();
                break;

            case WakeUpRecognizer.MSG_RECORDING_START:
                // Report record start event
                LogUtil.d("WakeUpRecognizer", "onWakeUpRecordingStart");
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpRecordingStart();
                break;

            case WakeUpRecognizer.MSG_RECORDING_STOP:
                // Report record stop event
                LogUtil.d("WakeUpRecognizer", "onWakeUpRecordingStop");
                // stopRecognition joins the recognition thread, so this handler can block for the
                // current buffer plus up to one 200 ms poll before the stop is reported; it also
                // posts MSG_RECOGNIZE_STOP, handled later.
                recognizer.stopRecognition();
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpRecordingStop();
                break;

            // msg.obj must be an Integer here; ModelInitRunnable posts -1004 when model files or
            // engine init fail, and a null obj would throw on unboxing.
            case WakeUpRecognizer.MSG_INIT_ERROR:
                LogUtil.d("WakeUpRecognizer", (new StringBuilder()).append("onWakeUpError:error: ").append((Integer)msg.obj).toString());
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpError(WakeUpErrors.fromCode(((Integer)msg.obj).intValue()));
                break;

            case WakeUpRecognizer.MSG_RECORDING_ERROR:
                // A recording error reports the fixed code -1002 instead of reading msg.obj.
                recognizer.stopRecognition();
                LogUtil.d("WakeUpRecognizer", "onWakeUpError:error: -1002");
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpError(WakeUpErrors.fromCode(-1002));
                break;

            case WakeUpRecognizer.MSG_RECOGNITION_EXCEPTION:
                // Handled the same as a recording error, with the same fixed code -1002.
                recognizer.stopRecognition();
                LogUtil.d("WakeUpRecognizer", "onWakeUpError:error: -1002");
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpError(WakeUpErrors.fromCode(-1002));

                break;

            case WakeUpRecognizer.MSG_RECOGNITION_ERROR:
                // The Integer comes from RecognitionCallbackAdapter.onError, e.g. -1005 when the
                // recognition thread could not start or -1006 when its loop was interrupted.
                recognizer.stopRecognition();
                LogUtil.d("WakeUpRecognizer", "onWakeUpError:error: " + (Integer)msg.obj);
                if (recognizer.listener != null)
                    recognizer.listener.onWakeUpError(WakeUpErrors.fromCode(((Integer)msg.obj).intValue()));
                break;

            case WakeUpRecognizer.MSG_RECOGNIZE_STOP:
                // Forwarded only when the caller supplies audio (isUseSelfRecording false); with
                // built-in recording this stop is logged nowhere and not reported.
                if (recognizer.listener != null && !recognizer.isUseSelfRecording)
                {
                    LogUtil.d("WakeUpRecognizer", "onWakeUpRecognizeStop");

                    recognizer.listener.onWakeUpRecognizeStop();
                }
                break;

            case WakeUpRecognizer.MSG_RECOGNITION_RESULT:
                // The command is the part before the comma in the engine result, sent only after
                // its score passed the benchmark check in RecognitionThread.
                String cmdResult = (String)msg.obj;
                LogUtil.d("WakeUpRecognizer", (new StringBuilder()).append("onWakeUpSuccess : ").append(cmdResult).toString());
                if (recognizer.listener != null)
                {
                    recognizer.listener.onWakeUpSuccess(cmdResult);
                }
                break;
        }
    }
}
