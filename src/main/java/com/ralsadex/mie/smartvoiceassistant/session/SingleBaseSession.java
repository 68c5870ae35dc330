/*
 * Base for sessions that show a single result: it hides the session title. Instead of building
 * views, it posts question text, answer text and help hints to the session manager handler as
 * messages 2003, 2002 and 2004, with the text in obj.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class SingleBaseSession extends BaseSession {

	public SingleBaseSession(Context context, Handler handler) {
		super(context, handler);
		
		setSessionTitleGone(true);
	}

    @Override
    protected void addQuestionViewText(String text) {
        Message msg = new Message();
        msg.what = 2003;
        msg.obj = text;
        mSessionManagerHandler.sendMessage(msg);
    }
    
    @Override
    protected void addAnswerViewText(String text) {
        Message msg = new Message();
        msg.what = 2002;
        msg.obj = text;
        mSessionManagerHandler.sendMessage(msg);
    }
    
    /*
     * 添加帮助提示界面
     */
    public void addHelpHintView(String text) {
        Message msg = new Message();
        msg.what = 2004;
        msg.obj = text;
        mSessionManagerHandler.sendMessage(msg);
    }
}
