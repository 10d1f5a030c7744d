/*
 * Installs a downloaded database by renaming it to the .smp name in the app's files directory,
 * then asks the native scanner to reload. Before that, the current .smp file is moved aside to the
 * .tmp name. close() deletes .smp and renames .tmp back, which puts the previous database in place
 * again.
 */
package com.quanorix.emsw.update.download;

import android.content.Context;

import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.update.action.ActionExecutionException;

import java.io.File;

/*
 * this is the last step in update process
 */
public class ReplaceDbAction extends UpdateAction {
    private Context context;

    public ReplaceDbAction(Context context) {
        super();
        this.context = context;
    }

    private void reloadDb() {
        Native.ScanReloadDb();
    }

    @Override
    public Object execute(Object argv) throws ActionExecutionException {
        return replaceDb((File) argv);
    }

    @Override
    public void close() {
        File renamed = new File(context.getFilesDir(), "esetav_ad.tmp");
        context.deleteFile("esetav_ad.smp");
        renamed.renameTo(new File(context.getFilesDir(), "esetav_ad.smp"));
    }

    /**
     * File represents db file
     *
     * @param file
     */
    public Boolean replaceDb(File file) throws ActionExecutionException {
        // A null file means no download happened. It is reported as success without touching any
        // file.
        Boolean result = false;
        if (file == null) {
            result = true;
        } else {
            LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                    "ActionReplaceDB.execute() += entering method ...");

            try {
                File srcfile = new File(context.getFilesDir(), "esetav_ad.smp");
                File dstfile = new File(context.getFilesDir(), "esetav_ad.tmp");
                srcfile.renameTo(dstfile);
                // deleteFile removes any .smp still present after the rename, so the name is free
                // for the new file.
                context.deleteFile("esetav_ad.smp");

                LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                        "ActionReplaceDB.execute() == renaming and replacing the old db with new one");

                // rename generated db file into their new names
                if (!file.renameTo(new File(context.getFilesDir(), "esetav_ad.smp"))) {
                    // On failure the backup is renamed back to .smp before throwing, so the old
                    // database stays in place.
                    dstfile.renameTo(srcfile);
                    throw new ActionExecutionException(this);
                }
                reloadDb();

                result = true;
            } catch (Exception e) {
                // This also catches the exception thrown above and rethrows a new one for the same
                // action. errorCode is never set in this class, so callers see the base default of
                // -99.
                throw new ActionExecutionException(this);
            }

            LogHelper.getInstance().logEvent(16, LogConstants.categoryGeneral, LogConstants.flagScan,
                    "ActionReplaceDB.execute() -= leaving method ...");
        }
        return result;
    }
}
