/*
 * Subcomponent in FragmentScoped scope that uses MessageModule to inject a MessageActivity;
 * instances are obtained through ConfigPersistentComponent.plus.
 */
package com.weltenia.smarthome.injection.component;

import com.weltenia.smarthome.activity.MessageActivity;
import com.weltenia.smarthome.injection.FragmentScoped;
import com.weltenia.smarthome.injection.module.MessageModule;

import dagger.Subcomponent;

@FragmentScoped
@Subcomponent(modules = MessageModule.class)

public interface MessageComponent {
    void inject(MessageActivity messageActivity);
}
