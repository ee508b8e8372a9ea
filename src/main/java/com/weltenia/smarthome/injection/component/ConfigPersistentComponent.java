/*
 * Dagger component that depends on ApplicationComponent; plus creates a MessageComponent
 * subcomponent from a given MessageModule, and that subcomponent also sees this component's
 * bindings.
 */
package com.weltenia.smarthome.injection.component;

import com.weltenia.smarthome.injection.ConfigPersistent;
import com.weltenia.smarthome.injection.module.MessageModule;

import dagger.Component;

/**
 * ConfigPersistent-lived 注入器
 */
@ConfigPersistent
@Component(dependencies = ApplicationComponent.class)

public interface ConfigPersistentComponent {
    MessageComponent plus(MessageModule messageModule);
}
