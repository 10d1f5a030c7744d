package com.quanorix.emsw.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;

/**
 * Worker that waits on its own monitor and, once notified, polls the MMS store until MMS filtering
 * is no longer requested or the poll budget runs out. Other threads drive it by setting the public
 * fields and calling notify on this object.
 */
public class AntispamThread extends Thread {
    private boolean debugLog = false;

    //control variables for synchronus filtering of received MMS messages
    //used when new MMS is received
    public boolean running = true;   //if false, the main cycle ends and the thread is ended

    /**
     * Bit 0x2 asks for MMS filtering. It is cleared only after a pass that deleted something
     * brings pendingMms to zero while counter is above zero.
     */
    public int flags = 0;            //  0x2     -> MMS

    public ContentResolver resolver = null;
    public Context context = null;

    /**
     * Each pass subtracts its number of deleted messages, clamped at zero, e.g. 2 pending minus 3
     * deleted gives 0.
     */
    public int pendingMms;                  //number of MMS messages to be filtered
    int counter;

    // Waits until notified and then filters the newly received MMS messages.
    @Override
    public void run(){

        if(debugLog)
            Log.i("Ems", "+AntispamThread: run");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamThread.run() += entering method ...");
        // main loop, runs until running is cleared
        pendingMms = 0;
        do{

            try{
                int iDelMms;
                // wait until notified
                if(debugLog)
                    Log.i("Ems", " AntispamThread: run: wait enter");
                LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                    "AntispamThread.run() == wait enter");
                synchronized(this){
                    // The wait is skipped while MMS filtering is still requested, so a notify sent
                    // while the thread is polling is not lost. Callers set flags and
                    // pendingMms before they notify.
                    while(running && (flags & 0x2) == 0)
                        wait();
                }
                if(debugLog)
                    Log.i("Ems", " AntispamThread: run: wait release");
                LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
                    "AntispamThread.run() == wait release");
                // everything ends if running was cleared
                if(!running){
                    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                        "AntispamThread.run() == !bRunAntispamThread");
                    break;
                }
                // there is new MMS(es), let's filter them
                counter = 0;
                do{
                    // and now filter MMS messages
                    if((flags & 0x2) > 0){
                        iDelMms = AntispamFilter.processReceivedMms(resolver, context);
                        if(iDelMms >= 1){
                            if(debugLog)
                                Log.i("Ems", " AntispamThread: run: MMS found and processed iDelMms="+iDelMms);
                            LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                                "AntispamThread.run() == iDelMms = "+iDelMms);
                            synchronized(this){
                            // some more MMS messages to filter?
                            if(pendingMms > 0){
                                pendingMms = pendingMms - iDelMms;
                                if(pendingMms < 0)
                                    pendingMms = 0;
                                // Restarts the poll budget after messages were deleted, and makes
                                // counter non-zero so the flag can be cleared below.
                                counter = 1;
                            }
                            // no more pending MMS messages?
                            //  then MMS are filtered, it is not necessary
                            //  to filter MMS anymore (until new is received)
                            if((pendingMms == 0) && (counter > 0)){
                                flags = flags & (~0x2);
                            }
                            }
                        }
                    }
                    // nothing left to filter -> stop; otherwise wait a moment and try again
                    if(flags == 0){
                        break;
                    }
                    if(running){
						// Rounds 0 to 399 sleep 30 ms, about 12 s. Rounds 400 to 1000 sleep 70 ms,
						// about 42 s more. That gives roughly 54 s before the budget ends, unless
						// a deletion resets counter to 1.
						if(counter < 400)
						   sleep(30);
						else
							sleep(70);
                        if(!running)
                            break;
                        if(counter++ >= 1000){
                          break;
                        }
                    }
                }while(running);
                //  we waited long enough and there are not
                //  any MMS to be filtered - so let's rescan all MMS
                //  again - it can happen that they have changed
                if(counter >= 1000){
                    if(debugLog)
                        Log.i("Ems", " AntispamThread: run: iCnt >= 1000");
                    AntispamFilter.readActualMmsFromDb(resolver, context);
                    LogHelper.getInstance().logEvent(2, LogConstants.levelDefault, LogConstants.flagAntispam,
                        "AntispamThread.run() == iCnt > 400");
					flags = 0;
					pendingMms = 0;
                }

            }
            catch(Exception e){
                // we will catch exceptions if there are some (but there should not be hopefully...)
                synchronized(this){
                    flags = flags & (~0x2);
                }
                if(debugLog){
                    // Any exception ends only the current wake cycle. The outer loop waits again
                    // unless running was cleared.
                    Log.e("Ems", " AntispamThread run catch");


                    e.printStackTrace();

                }
            }
            // if we should end -> end
            if(!running)
                break;
        }while(true);

        if(debugLog)
            Log.i("Ems", "-AntispamThread: run");
        LogHelper.getInstance().logEvent(2, LogConstants.categoryGeneral, LogConstants.flagAntispam,
            "AntispamThread.run() -= leaving method");

    }

}
