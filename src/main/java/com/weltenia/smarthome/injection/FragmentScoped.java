/*
 * Runtime-retained, documented scope annotation; MessageComponent carries it, so bindings with
 * this scope exist once per MessageComponent instance.
 */
package com.weltenia.smarthome.injection;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface FragmentScoped {
}
