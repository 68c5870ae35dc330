/*
 * Moves RecognitionThread callbacks onto the recognizer's message handler, boxing error codes as
 * Integer and passing the command string through, so MessageDispatcher rather than the recognition
 * thread calls the listener.
 */
package cn.gardario.vui.wakeup;

class RecognitionCallbackAdapter
    implements RecognitionListener
{

    final WakeUpRecognizer recognizer;

    RecognitionCallbackAdapter(WakeUpRecognizer recognizer)
    {
        this.recognizer = recognizer;
    }

    @Override
    public void onError(int code)
    {
        recognizer.sendMessage(WakeUpRecognizer.MSG_RECOGNITION_ERROR, Integer.valueOf(code));
    }

    @Override
    public void onSuccess(String cmd)
    {
        recognizer.sendMessage(WakeUpRecognizer.MSG_RECOGNITION_RESULT, cmd);
    }
}
