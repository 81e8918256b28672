// Stand-in for pub.devrel.easypermissions.AfterPermissionGranted (EasyPermissions; only the
// AndroidX 3.0.0 build is served): not the real library, same contract.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-argument method that EasyPermissions invokes once every permission of the request
 * with this code was granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
