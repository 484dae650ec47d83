/*
 * Looks up items in the shared RContent image list and broadcasts the name of each match, and
 * sends broadcasts that ask another component to speak text or to stop speaking. runOnSubprocess
 * reads state held by MyApplication. The static helpers need only a Context and keep no state.
 */
package cc.xiaoxi.voicereader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class WatchDog extends Subprocess {

    /**
     * Reads "lanType" from the private "config" preferences, giving "zh" when the key has never
     * been stored.
     */
    private String getLanType()
    {
        SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        return sp.getString("lanType", "zh");
    }




    @Override
    public void runOnSubprocess(String name) {
        RContent rContent= MyApplication.getrContent();
        ArrayList<RContent.ImageItem> images=rContent.images;
        for (RContent.ImageItem im:images){
            if(im.name.equals(name)) {
                Log.i("xqq", "WatchDog-----name==" + name);
                Log.i("xqq", "WatchDog-----content1==" + im.content1);
                Log.i("xqq", "WatchDog-----content2==" + im.content2);
                Log.i("xqq", "WatchDog-----audio1==" + im.audio1);
                Log.i("xqq", "WatchDog-----audio2==" + im.audio2);
                MyApplication.getAppContext().sendBroadcast(new Intent("ccc.xiaoxi.voicereader.C_Result").putExtra("name", im.name));
            }
        }
    }



   public static void sendVoiceBroadcast(Context context,String text){
            context.sendBroadcast(new Intent("com.xiaoxi.xiaoxifloatview.play.voice").putExtra("text",text));
   }

   /**
    * Same play intent as the two-argument form, plus an "isEn" extra that receivers can use to
    * choose the language.
    */
   public static void sendVoiceBroadcast(Context context,String text,boolean isEn){
       context.sendBroadcast(new Intent("com.xiaoxi.xiaoxifloatview.play.voice").putExtra("text",text).putExtra("isEn",isEn));
   }

   public static void sendStopVoiceBroadcast(Context context){
       context.sendBroadcast(new Intent("com.xiaoxi.xiaoxifloatview.stop.voice"));
   }
}
