/*
 * Runs on the thread started by WakeUpRecognizer.initModel: prepares the model files, then creates
 * and initializes a new JucEngine in the recognizer. Either failure posts MSG_INIT_ERROR with
 * -1004; success sets WakeUpConfig.engineReady and posts MSG_INIT_DONE, and the recognition thread
 * refuses audio until that flag is set.
 */
package cn.gardario.vui.wakeup;

import cn.gardario.preference.WakeUpConfig;

class ModelInitRunnable
    implements Runnable
{

    final WakeUpRecognizer recognizer;

    ModelInitRunnable(WakeUpRecognizer recognizer)
    {
        this.recognizer = recognizer;
    }

    @Override
    public void run()
    {
        String fileDir = WakeUpConfig.modelDir;
        if (ModelData.getInstance().initModel(recognizer.mContext, recognizer.mFarFeild))
        {
            recognizer.juc = new JucEngine();
            if (recognizer.juc.init(fileDir, (short)0) == -1)
            {
                recognizer.sendMessage(WakeUpRecognizer.MSG_INIT_ERROR, Integer.valueOf(-1004));
            }
            else
            {
                WakeUpConfig.engineReady = true;
                recognizer.sendMessage(WakeUpRecognizer.MSG_INIT_DONE);
            }
        }
        else
        {
            recognizer.sendMessage(WakeUpRecognizer.MSG_INIT_ERROR, Integer.valueOf(-1004));
        }
    }
}
