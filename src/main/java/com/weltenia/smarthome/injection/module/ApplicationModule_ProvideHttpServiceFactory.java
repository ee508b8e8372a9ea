/*
 * Dagger factory that supplies HttpService. Each get calls provideHttpService on the module given
 * at construction, so the module decides whether the same instance comes back.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.data.remote.HttpService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationModule_ProvideHttpServiceFactory implements Factory<HttpService> {
  private final ApplicationModule module;

  public ApplicationModule_ProvideHttpServiceFactory(ApplicationModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HttpService get() {  
    // If provideHttpService returns null, checkNotNull throws a NullPointerException with this
    // message instead of passing the null on.
    return Preconditions.checkNotNull(
        module.provideHttpService(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HttpService> create(ApplicationModule module) {  
    return new ApplicationModule_ProvideHttpServiceFactory(module);
  }
}
