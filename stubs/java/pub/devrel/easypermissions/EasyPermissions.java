// Stand-in for pub.devrel.easypermissions.EasyPermissions (EasyPermissions; only the AndroidX
// 3.0.0 build is served, which cannot take a support-library Fragment): not the real library. It
// does the real work for support-library fragments, the members this app calls only.
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: checks, asks (with a rationale dialog when Android says one should
 * be shown), and routes the result to PermissionCallbacks and @AfterPermissionGranted methods.
 */
public class EasyPermissions {

    private static final String TAG = "EasyPermissions";

    private EasyPermissions() {
    }

    /**
     * Told of the outcome of a request by onRequestPermissionsResult; both lists are never empty
     * when called.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * True when every one of perms is granted (also for none).
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... perms) {
        if (context == null) {
            throw new IllegalArgumentException("Can't check permissions for null context");
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for perms on behalf of host. When all are granted already, host is told at once as if
     * the request had succeeded. Otherwise, if Android says a rationale should be shown for any of
     * them, rationale is shown first and OK asks; else the system dialog is asked for directly.
     * The answer arrives in host.onRequestPermissionsResult.
     */
    public static void requestPermissions(@NonNull final Fragment host, @NonNull String rationale,
                                          final int requestCode, @NonNull final String... perms) {
        Context context = host.getContext();
        if (context != null && hasPermissions(context, perms)) {
            notifyAlreadyHasPermissions(host, requestCode, perms);
            return;
        }

        if (shouldShowRationale(host, perms) && context != null) {
            // A plain AlertDialog here, where the real library shows a DialogFragment that
            // outlives a configuration change.
            new AlertDialog.Builder(context)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            host.requestPermissions(perms, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user declined the rationale: report every permission denied.
                            int[] grantResults = new int[perms.length];
                            for (int i = 0; i < grantResults.length; i++) {
                                grantResults[i] = PackageManager.PERMISSION_DENIED;
                            }
                            onRequestPermissionsResult(requestCode, perms, grantResults, host);
                        }
                    })
                    .show();
        } else {
            host.requestPermissions(perms, requestCode);
        }
    }

    /**
     * Splits the result into granted and denied permissions, tells every receiver that implements
     * PermissionCallbacks, and when all were granted runs each receiver's method annotated with
     * {@code @AfterPermissionGranted(requestCode)}.
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults,
                                                  @NonNull Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            // A result missing from a shorter grantResults counts as denied here; the real library
            // indexes it directly and throws.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }

        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(requestCode, receivers);
        }
    }

    private static boolean shouldShowRationale(@NonNull Fragment host, @NonNull String... perms) {
        for (String perm : perms) {
            if (host.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    private static void notifyAlreadyHasPermissions(@NonNull Fragment host, int requestCode,
                                                    @NonNull String... perms) {
        int[] grantResults = new int[perms.length];
        for (int i = 0; i < grantResults.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }
        onRequestPermissionsResult(requestCode, perms, grantResults, host);
    }

    /**
     * Invokes, on each receiver, every no-argument method of its class or superclasses annotated
     * with {@code @AfterPermissionGranted(requestCode)}, private ones included.
     */
    private static void runAnnotatedMethods(int requestCode, @NonNull Object... receivers) {
        for (Object receiver : receivers) {
            if (receiver == null) {
                continue;
            }
            Class<?> clazz = receiver.getClass();
            while (clazz != null && clazz != Object.class
                    && !clazz.getName().startsWith("android.")) {
                for (Method method : clazz.getDeclaredMethods()) {
                    AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                    if (ann == null || ann.value() != requestCode) {
                        continue;
                    }
                    if (method.getParameterTypes().length > 0) {
                        throw new RuntimeException("Cannot execute method " + method.getName()
                                + " because it is non-void method and/or has input parameters.");
                    }
                    try {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        method.invoke(receiver);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runAnnotatedMethods", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runAnnotatedMethods", e);
                    }
                }
                clazz = clazz.getSuperclass();
            }
        }
    }
}
