/*
 * Runs audio-effect work inside a catch block that turns failures into a false result, and tears
 * down an AudioEffect while swallowing anything it throws. It also records failures in default
 * shared preferences. runSafely passes each caught throwable to logException, which keeps only the
 * most recent timestamped stack trace under a single key.
 */
package com.lanrario;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.preference.PreferenceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EffectUtils 
{
    /**
     * Returns true only when run() returns normally. NoClassDefFoundError, UnsatisfiedLinkError,
     * ExceptionInInitializerError and any Exception are logged and give false. Other Error types,
     * such as OutOfMemoryError, are not caught and reach the caller.
     */
    public static boolean runSafely(Runnable runnable)
    {
        boolean success = false;
        
        try
        {
            runnable.run();
            success = true;
        }
        catch (NoClassDefFoundError ex)
        {
            logException( ContextHolder.getInstance().getContext(), ex );
        }
        catch (UnsatisfiedLinkError ex)
        {
            logException( ContextHolder.getInstance().getContext(), ex );
        }
        catch (ExceptionInInitializerError ex) 
        {
            logException( ContextHolder.getInstance().getContext(), ex );
        }
        catch (RuntimeException ex)
        {
            logException( ContextHolder.getInstance().getContext(), ex );
        }
        catch (Exception ex)
        {
            logException( ContextHolder.getInstance().getContext(), ex );
        }
        
        return success;
    }
    
    @TargetApi(9)
    public static void releaseEffect(AudioEffect audioEffect)
    {
        if (audioEffect != null) {
            // Each step has its own try, so a failure while clearing the listener still lets
            // release() run.
            try { audioEffect.setControlStatusListener(null); } catch(Throwable e) {}
        }
        
        if (audioEffect != null) {
            try { audioEffect.release();  } catch(Throwable e) {}
        }
    }
    
    @SuppressLint("SimpleDateFormat") public static void logException(Context context, Throwable e)
    {
        // Does nothing when either argument is null, so a caller passing ContextHolder's context
        // loses the log whenever that context is null.
        if (context == null || e == null) 
            return;
        
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter( writer );

        // The first line is a local-time timestamp with milliseconds, followed by the full stack
        // trace.
        printWriter.print( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format(new Date()) );
        printWriter.println();        
        e.printStackTrace( printWriter );

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously and replaces the previous entry under this key, so only
        // the last exception survives.
        prefs.edit().putString("Equalizer exception log", writer.toString()).commit();
        
        StreamUtils.closeQuietly(writer);
        StreamUtils.closeQuietly(printWriter);
        e.printStackTrace();
    }
}
