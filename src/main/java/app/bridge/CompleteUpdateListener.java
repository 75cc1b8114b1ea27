/*
 * Dialog button handler that installs a downloaded update through AppInfo's shared update manager,
 * when one exists.
 */
package app.bridge;

import android.content.DialogInterface;

public class CompleteUpdateListener implements DialogInterface.OnClickListener  {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppInfo.getAppUpdateManager() != null) {
            AppInfo.getAppUpdateManager().completeUpdate();
        }
    }
}
