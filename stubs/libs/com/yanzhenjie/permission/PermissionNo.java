// Stand-in for AndPermission (com.yanzhenjie.permission): marks the callback method called when a permission is refused.
package com.yanzhenjie.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionNo {
    /** The request code the method answers. */
    int value();
}
