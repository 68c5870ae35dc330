package cn.gardario.vui.recognizer;

import cn.gardario.vui.grammar.IGrammarListener;
import cn.gardario.vui.grammar.IGrammarOperate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grammar operations handed to callers. Each call forwards to the owning RecognizerTalk.
 */
class RecognizerTalk$10
    implements IGrammarOperate
{
    final RecognizerTalk this$0;

    RecognizerTalk$10(RecognizerTalk talk)
    {
        this$0 = talk;
    }
    
    public ArrayList getAllTags()
    {
        // Returns null, not an empty list, while mGrammarStruct is null.
        return this$0.mGrammarStruct != null ? this$0.mGrammarStruct.getTags() : null;
    }
    
    public void resetModel(String firstModel, String secondModel)
    {
        this$0.resetGrammarModel(firstModel, secondModel);
    }
    
    public void setCustomUserData(boolean enabled, HashMap userData)
    {
        this$0.setCustomUserData2(enabled, userData);
    }
    
    public void setGrammarListener(Object listener)
    {
        // The cast throws ClassCastException for any other listener type. A null listener is
        // stored as null.
        this$0.mGrammarListener = (IGrammarListener)listener;
    }
    
    public void setModel(ArrayList models)
    {
        this$0.setGrammarModel(models);
    }
}
