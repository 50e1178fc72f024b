/*
 * Supplies an InAppMessageManager by resolving its dependencies from seven instance providers on
 * each get call. Every call builds a new manager, and since the manager's constructor subscribes
 * to event streams, each call also starts a new subscription.
 */
package app.inapp;

import inject.InstanceProvider;

import installations.InstallationsApi;

import messaging.AccountStore;
import messaging.MessageClient;
import messaging.MessageEvents;
import messaging.MessageSettings;
import messaging.MessageStorage;

import java.util.concurrent.Executor;

/**
 * Providers are kept rather than values, so dependencies are resolved lazily at get time, not when
 * the factory is built.
 */
public final class InAppManagerFactory implements InstanceProvider {
    public final InstanceProvider<AccountStore> appProvider;
    public final InstanceProvider<MessageStorage> storageProvider;
    public final InstanceProvider<MessageEvents> eventProvider;
    public final InstanceProvider<InstallationsApi> installationsProvider;
    public final InstanceProvider<MessageSettings> settingsProvider;
    public final InstanceProvider<MessageClient> clientProvider;
    public final InstanceProvider<Executor> executorProvider;

    public InAppManagerFactory(
            InstanceProvider<AccountStore> appProvider,
            InstanceProvider<MessageStorage> storageProvider,
            InstanceProvider<MessageEvents> eventProvider,
            InstanceProvider<InstallationsApi> installationsProvider,
            InstanceProvider<MessageSettings> settingsProvider,
            InstanceProvider<MessageClient> clientProvider,
            InstanceProvider<Executor> executorProvider) {
        this.appProvider = appProvider;
        this.storageProvider = storageProvider;
        this.eventProvider = eventProvider;
        this.installationsProvider = installationsProvider;
        this.settingsProvider = settingsProvider;
        this.clientProvider = clientProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // Providers are queried in this fixed order, which matters if any of them has side effects
        // on first use.
        final AccountStore app = appProvider.get();
        // Storage and events are resolved but not passed on to the manager.
        final MessageStorage storage = storageProvider.get();
        final MessageEvents events = eventProvider.get();
        final InstallationsApi installations = installationsProvider.get();
        final MessageSettings settings = settingsProvider.get();
        final MessageClient client = clientProvider.get();
        final Executor executor = executorProvider.get();
        // The resolved app, installations, settings, client and executor are passed in the
        // constructor's parameter order.
        return new InAppMessageManager(app, installations, settings, client, executor);
    }
}
