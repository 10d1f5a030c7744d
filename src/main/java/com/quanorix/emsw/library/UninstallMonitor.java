package com.quanorix.emsw.library;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.main.UninstallWizard;

import java.io.IOException;
import java.io.InputStream;

public class UninstallMonitor extends Thread implements Runnable {
    private int bufferSize = 2;
    private static boolean skipUninstallPrompt = false;

    Context context = null;

    public UninstallMonitor(Context context) {
        super.setName("UninMonitoring");
        this.context = context;
        }

    public static void setSkipUninstallPrompt(boolean skipPrompt){
        skipUninstallPrompt = skipPrompt;
    }

    public void run() {
        InputStream in=null;
        try {
            Process process;
            
            if (Integer.parseInt(Build.VERSION.SDK) > 10) {
                process = Runtime.getRuntime().exec("logcat -v raw *:I");
            }else{
                process = Runtime.getRuntime().exec("logcat -v raw ActivityManager:I");
            }

            long timeToWait;

            if (process != null) {
                byte[] ba = new byte[bufferSize];
                in = process.getInputStream();
                // Watch the log for a delete request of this package; matches within the first second are ignored.
                byte[] key = ("Starting activity: Intent { act=android.intent.action.DELETE dat=package:" +
                        context.getApplicationContext().getPackageName()+" ").getBytes();

                int key_pos = 0;
                boolean timedOutMsgSpotted = false;
                timeToWait = System.currentTimeMillis()+1000;

                while (in.read(ba, 0, 1) > 0) {
                    if (key[key_pos] == ba[0]){
                        key_pos++;
                        if (key_pos >= key.length) {
                            if(timedOutMsgSpotted) {
                                if(!skipUninstallPrompt) {
                                   Intent uninNotif = new Intent(context, UninstallWizard.class);
                                   uninNotif.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                   context.startActivity(uninNotif);
                                }
                                if(skipUninstallPrompt) {
                                    skipUninstallPrompt = false;
                                }
                            }
                            key_pos=0;
                        }
                    }
                    else{
                        key_pos=0;
                        continue;
                    }

                    if (!timedOutMsgSpotted && System.currentTimeMillis() > timeToWait) {
                        timedOutMsgSpotted = true;
                    }
                }

            }

        }catch (IOException iore) {
            if (LogFile.debugLogging) {
                iore.printStackTrace();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    if (LogFile.debugLogging) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
