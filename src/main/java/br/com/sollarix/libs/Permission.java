/*
 * Requests Android runtime permissions for an activity and, once the result arrives, offers to ask
 * again for any still refused. allowPermissions stores the permissions not yet granted in
 * permissionsToRequest and requests them. The activity is expected to pass the request code on to
 * defaultResult, which rechecks that same list. allowPermissions must therefore run before
 * defaultResult.
 */
package br.com.sollarix.libs;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /**
     * Request code sent with requestPermissions and matched in defaultResult; any other code is
     * ignored there.
     */
    private static final int ALL_PERMISSIONS_RESULT = 107;
    private static final String REQUIRED_PERMISSION = "Estas permissões são obrigatórias para o aplicativo. Por favor permita o acesso.";
    private final AppCompatActivity context;
    private final List<String> permissions;
    private final List<String> permissionsRejected = new ArrayList<>();
    private List<String> permissionsToRequest;

    public Permission(AppCompatActivity context, List<String> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    public void allowPermissions()
    {
        permissionsToRequest = findUnAskedPermissions(permissions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsToRequest.size() > 0) {
            context.requestPermissions(permissionsToRequest.toArray(new String[0]), ALL_PERMISSIONS_RESULT);
        }
    }

    private List<String> findUnAskedPermissions(List<String> wanted) {
        List<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * True from API 23 upward, the same threshold as Build.VERSION_CODES.M.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Below API 23 every permission counts as granted, so nothing is requested there. From API 23
     * on, the answer comes from the activity's checkSelfPermission.
     */
    private boolean hasPermission(String permission) {
        return (!canMakeSmores() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED));
    }

    private void showConfirmationMessage(String message, String btnPositive, String btnNegative, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(btnPositive, positive)
                .setNegativeButton(btnNegative, negative)
                .create().show();
    }

    /**
     * Only the rationale for the first refused permission decides whether the dialog appears; when
     * it is false, nothing is shown. Choosing "SIM" requests all refused permissions again with
     * the same code, which leads back here. "NÃO" has no listener and just closes the dialog.
     */
    public void defaultResult(int requestCode) {
        switch (requestCode) {
            case ALL_PERMISSIONS_RESULT:
                permissionsRejected.clear();
                for (String perm : permissionsToRequest) {
                    if (!hasPermission(perm)) {
                        permissionsRejected.add(perm);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissionsRejected.get(0))) {
                            showConfirmationMessage(REQUIRED_PERMISSION, "SIM", "NÃO", (dialog, which) -> {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    context.requestPermissions(permissionsRejected.toArray(new String[0]), ALL_PERMISSIONS_RESULT);
                                }
                            }, null);
                        }
                    }
                }
                break;
        }
    }
}
