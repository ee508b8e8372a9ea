/*
 * Dagger factory for MessagesContract.View. Each get asks the module given at construction for its
 * stored view and returns it after a null check.
 */
package com.weltenia.smarthome.injection.module;

import com.weltenia.smarthome.contract.MessagesContract;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MessageModule_ProvideMessageContractViewFactory implements Factory<MessagesContract.View> {

  private final MessageModule module;

  public MessageModule_ProvideMessageContractViewFactory(MessageModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MessagesContract.View get() {
    // A module built with a null view makes this throw a NullPointerException with the given
    // message.
    return Preconditions.checkNotNull(
        module.provideMessageContractView(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MessagesContract.View> create(MessageModule module) {
    return new MessageModule_ProvideMessageContractViewFactory(module);
  }
}
