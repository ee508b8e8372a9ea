/*
 * Gives Dagger the application-wide bindings. The Application object is offered both as itself
 * and, under the ApplicationContext qualifier, as a Context, and one REST service is offered per
 * component.
 */
package com.weltenia.smarthome.injection.module;

import android.app.Application;
import android.content.Context;

import com.weltenia.smarthome.data.remote.HttpService;
import com.weltenia.smarthome.injection.ApplicationContext;

import javax.inject.Singleton;

import dagger.Provides;

/**
 * Application-wide dependencies: the Application, its Context and the REST service.
 */
@dagger.Module
public class ApplicationModule {

    protected final Application mApplication;

    public ApplicationModule(Application application) {
        mApplication = application;
    }

    @Provides
    Application provideApplication() {
        return mApplication;
    }

    @Provides
    @ApplicationContext
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @Singleton
    HttpService provideHttpService() {
        return HttpService.Creator.newHttpService();
    }
}
