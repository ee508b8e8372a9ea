/*
 * Runtime-retained scope annotation; ConfigPersistentComponent carries it, so bindings with this
 * scope live as long as that component.
 */
package com.weltenia.smarthome.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

@Scope
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigPersistent {
}
