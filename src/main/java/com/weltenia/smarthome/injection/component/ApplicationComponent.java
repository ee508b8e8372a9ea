/*
 * Singleton Dagger component built from ApplicationModule; it exposes the qualified Context, the
 * Application and HttpService so that dependent components such as ConfigPersistentComponent can
 * use them.
 */
package com.weltenia.smarthome.injection.component;

import android.app.Application;
import android.content.Context;

import com.weltenia.smarthome.data.remote.HttpService;
import com.weltenia.smarthome.injection.ApplicationContext;
import com.weltenia.smarthome.injection.module.ApplicationModule;

import dagger.Component;

import javax.inject.Singleton;

/**
 * Application范围提供的注入器
 */
@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    /**
     * The qualifier separates this Context from any other Context binding.
     */
    @ApplicationContext
    Context context();

    Application application();

    HttpService httpService();
}
